package softline.mobile.ui.product;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;
import softline.Harness;
import softline.mobile.db.contentProvider.CatalogContentProvider;
import softline.mobile.db.contentProvider.VendorContentProvider;
import softline.mobile.util.CategorySync;
import softline.mobile.util.VendorSync;

/** The server stand-in around each test, and the steps the catalogue's screens share. */
public abstract class ScreenTest {
    StubServer server;
    Application app;

    @Before
    public void startServer() throws Exception {
        server = Harness.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    int count(Uri uri, String selection) {
        Cursor c = app.getContentResolver().query(uri, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Categories and top vendors, as the launch syncs store them. */
    void syncCatalog() {
        new CategorySync(app, null).sync();
        new VendorSync(app, null).sync();
        assertTrue(Harness.pump(() -> count(CatalogContentProvider.catalogUri, null) > 0
                && count(VendorContentProvider.vendorsUri, null) > 0, 20000));
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    Intent nextActivity() {
        Intent[] next = new Intent[1];
        Harness.pump(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    AlertDialog awaitDialog() {
        assertTrue(Harness.pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The visible texts under view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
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
