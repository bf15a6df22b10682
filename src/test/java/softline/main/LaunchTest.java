/*
 * Runs the launcher against StubServer and checks what it leaves behind. That covers the
 * MainActivity intent it starts, rows in each content provider, and the dialogs for no network and
 * no server. It also covers skipped syncs when the stored update times are recent, and the OAuth
 * request and access token chain. Every wait goes through Harness.pump, so looper work and started
 * services both run.
 */
package softline.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import softline.Harness;
import softline.ServerTest;
import softline.mobile.db.contentProvider.CatalogContentProvider;
import softline.mobile.db.contentProvider.EventContentProvider;
import softline.mobile.db.contentProvider.ProductContentProvider;
import softline.mobile.db.contentProvider.RegionContentProvider;
import softline.mobile.db.contentProvider.VendorContentProvider;
import softline.mobile.CustomApplication;
import softline.mobile.R;
import softline.mobile.ui.MainActivity;
import softline.mobile.util.LoadCallback;
import softline.mobile.util.OAuthManager;

public class LaunchTest extends ServerTest {
    @Test
    public void launchSyncsEveryTableAndOpensMain() {
        // Only built; the test watches the intent the activity starts, not the activity object.
        Robolectric.buildActivity(SoftlineMobileActivity.class).setup();
        final Intent[] next = new Intent[1];
        // Gives the splash up to 20 s to sync and start the next screen.
        assertTrue(Harness.pump(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 20000));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // Each table must hold at least one row, showing that every sync wrote data.
        assertTrue(count(CatalogContentProvider.catalogUri, null) > 0);
        assertTrue(count(VendorContentProvider.vendorsUri, null) > 0);
        assertTrue(count(EventContentProvider.eventsUri, null) > 0);
        assertTrue(count(RegionContentProvider.regionUri, null) > 0);
        assertTrue(count(ProductContentProvider.productsUri, null) > 0);
    }

    /**
     * Unlike the first test, this does not assert on timeout; a null result fails at the caller's
     * getComponent call.
     */
    Intent awaitNextActivity() {
        final Intent[] next = new Intent[1];
        Harness.pump(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 20000);
        return next[0];
    }

    @Test
    public void offlineWithoutTokenShowsNoInternetAndRepeatRestarts() {
        // Set before the activity is built, so the first network check already sees no network.
        Harness.setOnline(false);
        Robolectric.buildActivity(SoftlineMobileActivity.class).setup();
        AlertDialog dialog = awaitDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.no_internet_warning_message), message(dialog));

        // Back online, Repeat loads again and the app goes on to the main screen.
        Harness.setOnline(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), awaitNextActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsServerError() {
        // Stopped before launch, so every request finds nothing listening on the port.
        server.stop();
        SoftlineMobileActivity activity = Robolectric.buildActivity(SoftlineMobileActivity.class).setup().get();
        AlertDialog dialog = awaitDialog();
        assertEquals(app.getString(R.string.server_error_message), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button ends the splash; the test waits up to 2 s for isFinishing.
        assertTrue(Harness.pump(activity::isFinishing, 2000));
    }

    @Test
    public void syncsThatAreNotDueAreSkippedAndCounted() {
        long now = System.currentTimeMillis();
        // Every update key is set to now, so no sync is due. The launch still reaches the main
        // screen, and the catalog table stays empty.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("category_last_update", now)
                .putLong("vendor_last_update", now).putLong("events_update", now)
                .putLong("region_last_update", now).putLong("vip_products_last_update", now).commit();
        Robolectric.buildActivity(SoftlineMobileActivity.class).setup();
        assertEquals(MainActivity.class.getName(), awaitNextActivity().getComponent().getClassName());
        assertEquals(0, count(CatalogContentProvider.catalogUri, null));
    }

    @Test
    public void requestTokenChainsIntoAccessToken() {
        // Uses the app-wide manager directly, with no activity.
        OAuthManager manager = CustomApplication.getSyncManager();
        // done[0] marks success and done[1] failure; they are array elements so the anonymous
        // callback can set them.
        final boolean[] done = new boolean[2];
        manager.setCallback(new LoadCallback() {
            public void onAuthorized() { done[0] = true; }
            public void onAuthorizationFailed() { done[1] = true; }
        });
        manager.startRequestToken();
        // Waits for either outcome, then requires success with both tokens stored.
        assertTrue(Harness.pump(() -> done[0] || done[1], 20000));
        assertTrue(done[0]);
        assertTrue(manager.hasRequestToken() && manager.hasAccessToken());
    }
}
