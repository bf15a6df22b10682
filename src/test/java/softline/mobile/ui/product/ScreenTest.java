/*
 * Base class for the catalogue screen tests. It adds steps they share: filling categories and
 * vendors, opening an activity through its full start-up, taking the next started activity, and
 * collecting visible texts.
 */
package softline.mobile.ui.product;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import softline.Harness;
import softline.ServerTest;
import softline.mobile.db.contentProvider.CatalogContentProvider;
import softline.mobile.db.contentProvider.VendorContentProvider;
import softline.mobile.util.CategorySync;
import softline.mobile.util.VendorSync;

/** The server stand-in around each test, and the steps the catalogue's screens share. */
public abstract class ScreenTest extends ServerTest {
    /** Categories and top vendors, as the launch syncs store them. */
    void syncCatalog() {
        // Both syncs run with a null second argument. The wait then allows up to 20 s until both
        // the catalogue and vendor providers hold rows.
        new CategorySync(app, null).sync();
        new VendorSync(app, null).sync();
        assertTrue(Harness.pump(() -> count(CatalogContentProvider.catalogUri, null) > 0
                && count(VendorContentProvider.vendorsUri, null) > 0, 20000));
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity has
        // its views laid out and its options menu built.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    Intent nextActivity() {
        // A one-element array lets the lambda store the intent it found. The pump's result is
        // ignored, so null comes back if nothing starts within 10 s.
        Intent[] next = new Intent[1];
        Harness.pump(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    /** The visible texts under view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // An INVISIBLE or GONE view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // TextView is tested before ViewGroup. Buttons and edit fields are TextViews, so their
        // text is collected too.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
