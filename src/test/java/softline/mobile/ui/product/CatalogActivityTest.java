/*
 * Robolectric test of the catalog screens: categories lead to a sub-category screen and from there
 * to products, and the vendors tab leads to a vendor's products. The catalog is synced first.
 * Screens are opened with the ScreenTest helpers, and each tap's intent is read back through
 * nextActivity() before the next screen is opened from it.
 */
package softline.mobile.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import softline.Harness;
import softline.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest extends ScreenTest {

    @Test
    public void categoriesLeadToSubCategoriesAndProductsAndVendorsToTheirProducts() {
        syncCatalog();
        CatalogActivity catalog = open(CatalogActivity.class, new Intent());
        ListView categories = catalog.findViewById(R.id.catalogCategoryListView);
        // The catalog lists four top categories; the wait covers asynchronous loading.
        assertTrue(Harness.pump(() -> categories.getCount() == 4, 5000));

        categories.performItemClick(null, 0, 0);
        Intent sub = nextActivity();
        assertEquals(SubCategoryActivity.class.getName(), sub.getComponent().getClassName());
        // The first category is passed to the sub-category screen as parent_id 1.
        assertEquals(1, sub.getIntExtra("parent_id", 0));
        // The captured intent itself opens the sub-category screen, so its title comes from that
        // intent's data.
        SubCategoryActivity subScreen = open(SubCategoryActivity.class, sub);
        assertEquals("Программное обеспечение", subScreen.getActionBar().getTitle().toString());
        ListView children = subScreen.findViewById(R.id.catalogSubCategoryListView);
        assertTrue(Harness.pump(() -> children.getCount() == 4, 5000));

        children.performItemClick(null, 1, 0);
        Intent products = nextActivity();
        assertEquals(ProductActivity.class.getName(), products.getComponent().getClassName());
        // The second sub-category passes id 12 and its name to the product screen.
        assertEquals(12, products.getIntExtra(ProductActivity.categoryIdKey, 0));
        assertEquals("Офисные приложения", products.getStringExtra(ProductActivity.categoryNameKey));

        // The vendors tab: top vendors only.
        ((TabHost) catalog.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Advancing the main looper by a second lets the tab switch finish and its content be set
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GridView vendors = catalog.findViewById(R.id.catalogVendorGridView);
        // Eight vendors are shown, which are the top vendors only.
        assertTrue(Harness.pump(() -> vendors.getCount() == 8, 5000));
        vendors.performItemClick(null, 0, 0);
        Intent vendor = nextActivity();
        assertEquals(VendorProductsActivity.class.getName(), vendor.getComponent().getClassName());
        assertEquals(1, vendor.getIntExtra(VendorProductsActivity.vendorIdKey, 0));
        assertEquals("Microsoft", vendor.getStringExtra(VendorProductsActivity.vendorNameKey));
    }
}
