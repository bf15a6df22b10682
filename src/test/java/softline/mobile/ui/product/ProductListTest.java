/*
 * Robolectric tests of the product list screens. They cover VendorProductsActivity paging from the
 * test server into the local store and reading back from it, and ProductActivity rows opening
 * other screens. Each test opens a screen through ScreenTest.open and waits with Harness.pump
 * until the ListView holds the expected number of data rows. It then checks the store through
 * LoadedDao and the products provider, the dialogs shown, or the next started activity. The loaded
 * row for vendor 1 and type 6 holds the page count and creation time that the tests change to
 * steer paging, offline reading and the expiry warning.
 */
package softline.mobile.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import softline.Harness;
import softline.mobile.R;
import softline.mobile.db.contentProvider.ProductContentProvider;
import softline.mobile.db.dao.LoadedDao;
import softline.mobile.util.DateFormatter;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest extends ScreenTest {

    /** Microsoft: 21 products, two pages of the stand-in. */
    Intent microsoft() {
        // Vendor id 1 pairs with the "1" passed to getLoaded and with "vendor_id = 1" in the row
        // counts, so every paging test reads and writes the same stored list.
        return new Intent(app, VendorProductsActivity.class).putExtra(VendorProductsActivity.vendorIdKey, 1)
                .putExtra(VendorProductsActivity.vendorNameKey, "Microsoft");
    }

    ListView list(Activity screen) {
        return screen.findViewById(R.id.productListView);
    }

    /** The rows' values of column, the header left out. */
    static List<String> column(ListView list, String column) {
        List<String> out = new ArrayList<>();
        // Adapter positions include header and footer views, so the loop skips both ends. For
        // example, one header, 21 rows and no footer give getCount 22, and i runs from 1 to 21.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            // The item is the adapter's cursor moved to row i, so its value is read before the
            // next position moves it again.
            Cursor row = (Cursor) list.getItemAtPosition(i);
            out.add(row.getString(row.getColumnIndex(column)));
        }
        return out;
    }

    static boolean shows(ListView list, int rows) {
        // Counts data rows only. For example, while a page loads, one header, 20 rows and one
        // footer give 22 items, and shows(list, 20) holds.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
    }

    /**
     * Scrolls as a finger does, down to the last row. Each step is laid out at once, as a device's
     * next frame is before a page asked for can arrive: the layout sees the loading footer.
     */
    static void scrollToEnd(ListView list) {
        // At most 20 half-height steps, so a list that never reaches its last position cannot loop
        // forever.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
            // Measuring and laying out again at the list's own current size keeps its bounds while
            // it rebuilds children for the new scroll offset. This updates getLastVisiblePosition,
            // which the loop test reads, and lets the scroll reach the adapter's paging check.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        // The pump after the last step lets a page request made by the scroll be answered before
        // callers check the rows.
        Harness.pump(1000);
    }

    Map loaded() {
        // "1" and "6" are the vendor id and type used in the product counts. Only the first loaded
        // row is returned, and null when nothing is stored, so callers calling get on it then
        // throw NullPointerException.
        List rows = new LoadedDao(app).getLoaded("1", "6");
        return rows.isEmpty() ? null : (Map) rows.get(0);
    }

    @Test
    public void pagesComeFromServerIntoStoreAndStopAtTheLast() {
        ListView list = list(open(VendorProductsActivity.class, microsoft()));
        assertTrue(Harness.pump(() -> shows(list, 20), 10000));
        // The page count of 2 is already stored after the first page, which is what later lets
        // paging stop without asking the server.
        assertEquals("2", loaded().get("pages").toString());
        // Only the first page's 20 products are stored at this point.
        assertEquals(20, count(ProductContentProvider.productsUri, "vendor_id = 1 and type = 6"));

        scrollToEnd(list);
        assertTrue(Harness.pump(() -> shows(list, 21), 10000));
        List<String> ids = column(list, "product_id");
        // All 21 ids are distinct, so the second page was appended rather than repeating the
        // first.
        assertEquals(21, ids.stream().distinct().count());
        assertEquals("122", ids.get(20));
        // The second page was short: the last, no loading footer left.
        assertEquals(0, list.getFooterViewsCount());

        // Opened again, the list is read back from the store, both pages, with no server.
        server.stop();
        // The same intent opens a new activity instance, which must read the stored rows because
        // the server is stopped.
        ListView again = list(open(VendorProductsActivity.class, microsoft()));
        assertTrue(Harness.pump(() -> shows(again, 20), 10000));
        scrollToEnd(again);
        assertTrue(Harness.pump(() -> shows(again, 21), 10000));
        // The rows read from the store come back in the same order as those fetched from the
        // server.
        assertEquals(ids, column(again, "product_id"));
    }

    @Test
    public void storedPageCountEndsPagingWithoutAsking() {
        ListView list = list(open(VendorProductsActivity.class, microsoft()));
        assertTrue(Harness.pump(() -> shows(list, 20), 10000));
        // Setting pages to 1 for every loaded row makes the store say that one page exists, while
        // 20 of the 21 products are stored.
        new LoadedDao(app).getWritableDatabase().execSQL("update loaded set pages = 1");
        // A request now would fail and show the error dialog.
        server.stop();
        ListView stored = list(open(VendorProductsActivity.class, microsoft()));
        assertTrue(Harness.pump(() -> shows(stored, 20), 10000));
        scrollToEnd(stored);
        // Still 20 rows after scrollToEnd's one-second pump, so no page was asked for.
        assertTrue(shows(stored, 20));
        assertEquals(0, stored.getFooterViewsCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void expiredListIsKeptWithWarningOfflineAndFetchedAgainOnline() {
        ListView list = list(open(VendorProductsActivity.class, microsoft()));
        assertTrue(Harness.pump(() -> shows(list, 20), 10000));
        // The stored list ages past its lifetime; its first row is marked.
        long aged = System.currentTimeMillis() - 2 * 86400000L;
        new LoadedDao(app).getWritableDatabase().execSQL("update loaded set created_at = ?", new Object[]{aged});
        // Renaming product 101, the first row, lets the test tell a stored row from a fetched one.
        new LoadedDao(app).getWritableDatabase().execSQL("update products set name = 'old' where product_id = 101");
        Harness.setOnline(false);
        ListView offline = list(open(VendorProductsActivity.class, microsoft()));
        // The warning's text embeds the stored creation time formatted by DateFormatter, so it
        // must match the aged value exactly.
        AlertDialog warning = awaitDialog();
        assertEquals(String.format(app.getString(R.string.no_internet_warning_message_for_expired_products),
                DateFormatter.formatDateTime(aged)), message(warning));
        assertTrue(Harness.pump(() -> shows(offline, 20), 5000));
        assertEquals("old", column(offline, "name").get(0));

        Harness.setOnline(true);
        ListView online = list(open(VendorProductsActivity.class, microsoft()));
        // Online, the expired list is fetched again. The first name changes back from "old", and
        // the count stays at 20, so rows were replaced rather than added.
        assertTrue(Harness.pump(() -> shows(online, 20) && column(online, "name").get(0).equals("Windows 11 Pro"), 10000));
        assertEquals(20, count(ProductContentProvider.productsUri, "vendor_id = 1 and type = 6"));
        // A fresh creation time lies about two days after aged, so it clears aged plus one day.
        // The old value would not.
        assertTrue(Long.parseLong(loaded().get("created_at").toString()) > aged + 86400000L);
    }

    @Test
    public void offlineWithNothingStoredOrServerErrorCloseTheScreen() {
        Harness.setOnline(false);
        Activity offline = open(VendorProductsActivity.class, microsoft());
        AlertDialog dialog = awaitDialog();
        assertEquals(app.getString(R.string.no_internet_warning_message_for_products), message(dialog));
        // Only the neutral button is pressed; the screen is expected to finish as a result.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(Harness.pump(offline::isFinishing, 2000));

        Harness.setOnline(true);
        server.stop();
        // Clearing the recorded dialogs keeps awaitDialog from returning the offline dialog of the
        // first screen.
        ShadowAlertDialog.reset();
        Activity failed = open(VendorProductsActivity.class, microsoft());
        AlertDialog error = awaitDialog();
        assertEquals(app.getString(R.string.server_error_message), message(error));
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(Harness.pump(failed::isFinishing, 2000));
    }

    @Test
    public void tappingTheLoadingFooterOpensNothing() throws Exception {
        server.stop();
        // The try block closes the silent socket after the test, so the held request never gets an
        // answer.
        try (ServerSocket silent = Harness.silentServer()) {
            ListView list = list(open(VendorProductsActivity.class, microsoft()));
            // The first page is asked for and held: the header row, then the loading footer.
            Harness.pump(500);
            assertEquals(1, list.getFooterViewsCount());
            // With the first page held, the last child laid out is the loading footer.
            View footer = list.getChildAt(list.getChildCount() - 1);
            // The tap point is the middle of the footer in the list's coordinates: half its width,
            // and its top plus half its height.
            float x = footer.getWidth() / 2f, y = footer.getTop() + footer.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point 50 ms apart form a tap. ListView handles the
            // click later on the main looper, so idleFor runs that queue for one second before the
            // check.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    Intent click(ListView list, int position) {
        // The view is null and the id 0. Positions count the header as 0, so position 1 is the
        // first data row.
        list.performItemClick(null, position, 0);
        return nextActivity();
    }

    @Test
    public void rowsOpenVendorProductsSubCategoriesOrProductDetail() {
        // Graphics and design: four products, then the Adobe vendor row.
        ListView design = list(open(ProductActivity.class, new Intent().putExtra(ProductActivity.categoryIdKey, 14)));
        // Five data rows: four products at positions 1 to 4 and the vendor row at 5.
        assertTrue(Harness.pump(() -> shows(design, 5), 10000));
        Intent vendor = click(design, 5);
        assertEquals(VendorProductsActivity.class.getName(), vendor.getComponent().getClassName());
        assertEquals(2, vendor.getIntExtra(VendorProductsActivity.vendorIdKey, 0));
        assertEquals("Adobe", vendor.getStringExtra(VendorProductsActivity.vendorNameKey));
        Intent product = click(design, 1);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // The product is passed as a serialized Map under "product_item", with product_id as a
        // string.
        assertEquals("201", ((Map) product.getSerializableExtra("product_item")).get("product_id"));

        // Servers: a product, then the row of the cloud services category.
        ListView servers = list(open(ProductActivity.class, new Intent().putExtra(ProductActivity.categoryIdKey, 41)));
        assertTrue(Harness.pump(() -> shows(servers, 2), 10000));
        // Position 2 is the second data row, the cloud services category.
        Intent category = click(servers, 2);
        assertEquals(SubCategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(2, category.getIntExtra("parent_id", 0));
    }
}
