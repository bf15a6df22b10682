/*
 * Tests MainActivity against StubServer. It covers the VIP products and closest events tabs after
 * a real launch, the app menu from the home button, and the empty views with the refill broadcast.
 * It also covers the once-a-day offline warnings, saved tab state, syncs that fail after the
 * activity is gone, and storing the detected city. Sync timing is steered through the last-update
 * preference keys. Rows go straight into the events provider when a test needs a known set. settle
 * pairs pumping with moving the looper clock.
 */
package softline.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import softline.Harness;
import softline.ServerTest;
import softline.main.SoftlineMobileActivity;
import softline.mobile.R;
import softline.mobile.db.contentProvider.EventContentProvider;
import softline.mobile.ui.event.EventDetailActivity;
import softline.mobile.ui.event.SeminarsActivity;
import softline.mobile.ui.product.CatalogActivity;
import softline.mobile.ui.product.ProductDetailActivity;
import softline.mobile.util.FilterPreferences;

public class MainActivityTest extends ServerTest {
    /** Runs the app's work, then lets the looper clock pass delayed posts (image batches, animations). */
    static void settle() {
        // 300 ms of pumping runs ready work and started services; idleFor then moves the clock a
        // second, so posts delayed by up to that much run.
        Harness.pump(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    Intent nextActivity() {
        // Takes the oldest started activity not yet read, so calls have to follow the clicks in
        // order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    String next() {
        return nextActivity().getComponent().getClassName();
    }

    ViewGroup group(MainActivity activity, int id) {
        return (ViewGroup) activity.findViewById(id);
    }

    /**
     * Times in milliseconds since the epoch: 1 makes a sync due, and the current time makes it not
     * due.
     */
    void markSynced(long vip, long events) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("vip_products_last_update", vip)
                .putLong("events_update", events).commit();
    }

    void insertEvent(int id, boolean webinar) {
        // Only the columns the home tabs read are filled; is_webinar is stored as the text true or
        // false.
        ContentValues values = new ContentValues();
        values.put("event_id", id);
        values.put("header", "Event " + id);
        values.put("is_webinar", String.valueOf(webinar));
        // Starts id days from now, so a higher id is later: id 2 starts 172800000 ms ahead, and
        // each event lasts 3600000 ms.
        values.put("start_date", System.currentTimeMillis() + 86400000L * id);
        values.put("end_date", System.currentTimeMillis() + 86400000L * id + 3600000L);
        values.put("region_id", 0);
        app.getContentResolver().bulkInsert(EventContentProvider.eventsUri, new ContentValues[]{values});
    }

    @Test
    public void homeTabsShowSyncedDataAndOpenTheirScreens() {
        // From the splash, as a user gets there: every table synced, then the home screen.
        Robolectric.buildActivity(SoftlineMobileActivity.class).setup();
        Intent[] main = new Intent[1];
        // The splash syncs every table before it starts the main screen; its intent is kept to
        // build MainActivity.
        assertTrue(Harness.pump(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null, 20000));
        // Both home syncs due again: SyncFragment runs them on start and the tabs follow the refills.
        markSynced(1, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
        // Both stored times above 1 show that both refills have finished and written new update
        // times.
        assertTrue(Harness.pump(() -> PreferenceManager.getDefaultSharedPreferences(app).getLong("vip_products_last_update", 0) > 1
                && PreferenceManager.getDefaultSharedPreferences(app).getLong("events_update", 0) > 1, 10000));
        ViewGroup table = group(activity, R.id.mainRecommendedProductsTable);
        // Then waits for both tabs to fill from the refilled rows.
        assertTrue(Harness.pump(() -> table.getChildCount() > 0 && group(activity, R.id.mainEventsContainer).getChildCount() > 0, 10000));
        // Lets delayed image deliveries run, so the image views have drawables.
        settle();

        // Six VIP products, two to a row, with formatted prices and images from the stand-in.
        assertEquals(3, table.getChildCount());
        // Each grid cell wraps the item view, so the product view is the cell's first child.
        View first = ((ViewGroup) table.getChildAt(0).findViewById(R.id.firstGridElement)).getChildAt(0);
        assertNotNull(table.getChildAt(0).findViewById(R.id.secondGridElement).findViewById(R.id.vipProductNameTextView));
        assertEquals("Windows 11 Pro", ((TextView) first.findViewById(R.id.vipProductNameTextView)).getText().toString());
        // Compared as exact text, so any change in digit grouping or currency wording fails here.
        assertEquals("от 15 990 руб.", ((TextView) first.findViewById(R.id.vipProductPriceTextView)).getText().toString());
        assertNotNull(((NetworkImageView) first.findViewById(R.id.vipProductImageView)).getDrawable());
        first.performClick();
        Intent detail = nextActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The click passes the product name as the product_name extra.
        assertEquals("Windows 11 Pro", detail.getStringExtra("product_name"));
        activity.findViewById(R.id.goToCatalogButton).performClick();
        assertEquals(CatalogActivity.class.getName(), next());

        // Closest events: six of the ten to come, earliest first, region and date on a seminar.
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        // Index 1 is the events tab, and its container shows only after the switch.
        tabs.setCurrentTab(1);
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabMainDataContainer2).getVisibility());
        ViewGroup events = group(activity, R.id.mainEventsContainer);
        assertEquals(6, events.getChildCount());
        String place = ((TextView) events.getChildAt(0).findViewById(R.id.closestEventDescrTextView)).getText().toString();
        // The actual description is the assertion message, so a failure shows what the row held.
        assertTrue(place, place.startsWith("Москва\n"));
        events.getChildAt(1).performClick();
        Intent event = nextActivity();
        assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
        // The event id travels as a string extra and the webinar flag as a boolean.
        assertEquals("2", event.getStringExtra("event_item"));
        assertTrue(event.getBooleanExtra("in_webinar", false));
        activity.findViewById(R.id.goToAllEventsButton).performClick();
        assertEquals(SeminarsActivity.class.getName(), next());

        // The two menu items above the tabs.
        activity.findViewById(R.id.main_menu_item_1).performClick();
        assertEquals(CatalogActivity.class.getName(), next());
        activity.findViewById(R.id.main_menu_item_2).performClick();
        assertEquals(SeminarsActivity.class.getName(), next());
    }

    @Test
    public void homeButtonOpensTheAppMenu() {
        // Both syncs are marked recent, so the screen starts without requests and the test needs
        // no waiting.
        markSynced(System.currentTimeMillis(), System.currentTimeMillis());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Acts as if the action bar home item was chosen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The menu dialog is shown within that call, with no pumping.
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(menu.isShowing());
        String[] titles = app.getResources().getStringArray(R.array.main_menu_titles);
        // Two entries; row 1 shows the second title with an icon at index 0, the left side.
        assertEquals(2, menu.getListView().getAdapter().getCount());
        TextView row = (TextView) menu.getListView().getAdapter().getView(1, null, menu.getListView());
        assertEquals(titles[1], row.getText().toString());
        assertNotNull(row.getCompoundDrawables()[0]);

        // Choosing row 1 opens the seminars screen and closes the menu.
        menu.getListView().performItemClick(row, 1, 0);
        assertEquals(SeminarsActivity.class.getName(), next());
        assertFalse(menu.isShowing());
    }

    @Test
    public void fewerThanTwoRowsShowTheEmptyViewUntilARefillBringsMore() {
        // Recent times keep any refill from replacing the single event inserted next.
        markSynced(System.currentTimeMillis(), System.currentTimeMillis());
        // One event is fewer than the two rows the tab needs, so its empty text shows; no products
        // are stored either.
        insertEvent(1, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainVipProductsEmptyTextView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainClosestEventsEmptyTextView).getVisibility());
        assertEquals(0, group(activity, R.id.mainEventsContainer).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.goToAllEventsButton).getVisibility());
        // Such a load closes its cursor, as it is not kept.
        CursorFragment events = (CursorFragment) activity.getSupportFragmentManager().findFragmentByTag(ClosestEventsFragment.TAG);
        Cursor[] loaded = new Cursor[1];
        // The subclass keeps the cursor that queryClosestEvents returns, so the test can see it
        // closed after the task hands it over.
        new ClosestEventsLoadTask(app, events) {
            @Override
            protected Cursor queryClosestEvents(Void... params) {
                return loaded[0] = super.queryClosestEvents(params);
            }
        }.execute(new Void[0]);
        // Waits up to 5 s for the cursor to be both returned and closed.
        assertTrue(Harness.pump(() -> loaded[0] != null && loaded[0].isClosed(), 5000));

        // A second event and the refill broadcast: the events tab reloads and lists both.
        insertEvent(2, true);
        // This action with the default category is what makes the events tab reload here.
        app.sendBroadcast(new Intent("softline.mobile.service.db.action.eventsRefill").addCategory(Intent.CATEGORY_DEFAULT));
        settle();
        assertEquals(2, group(activity, R.id.mainEventsContainer).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.mainClosestEventsEmptyTextView).getVisibility());
        // With two rows, the all-events button shows again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.goToAllEventsButton).getVisibility());
    }

    @Test
    public void offlineWithDueDataWarnsAtMostOnceADay() {
        Harness.setOnline(false);
        // Two days back makes both syncs due, and they cannot run offline.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
        markSynced(twoDaysAgo, twoDaysAgo);
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertTrue(shadowOf(warning).getMessage().toString().startsWith("Нет подключения к интернету. Показаны продукты"));
        // Only one dialog is shown, the products warning, even though both syncs are due.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

        // The same day, a new start warns no more, though both syncs are still due.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // Still one: the warning time stored on the first start blocks a second warning the same
        // day.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

        // A day later, with only the events due, the events warning shows.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("open_expired_events_warning_dialog_main", System.currentTimeMillis() - 86400001L).commit();
        // The stored warning time has just been moved back 86400001 ms, past a day. Products are
        // now marked recent while events stay two days old, so only the events warning can show.
        markSynced(System.currentTimeMillis(), twoDaysAgo);
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // getShownDialogs keeps every dialog from the test, so the count goes from 1 to 2.
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
        warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(warning).getMessage().toString().startsWith("Нет подключения к интернету. Показаны мероприятия"));
    }

    @Test
    public void stateSavedBeforeTheFirstSyncsAnswerKeepsTheFirstTab() {
        // Both syncs are due, so their requests are still unanswered when the state is saved right
        // after setup.
        markSynced(1, 1);
        Bundle state = new Bundle();
        Robolectric.buildActivity(MainActivity.class).setup().saveInstanceState(state);
        // A default of -1 makes an absent key fail rather than pass as tab 0.
        assertEquals(0, state.getInt("tab_pos", -1));
    }

    @Test
    public void syncsFailingAfterHomeIsLeftAreDropped() throws Exception {
        // Syncs are due, and StubServer is stopped so its port can be taken by the socket that
        // never answers.
        markSynced(1, 1);
        server.stop();
        try (ServerSocket silent = Harness.silentServer()) {
            // The whole lifecycle runs while the socket holds the requests open. Closing it at the
            // end of the try fails them after the activity is destroyed, and the test passes if
            // the pump that follows throws nothing.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // Both held syncs fail now, with no activity left to tell.
        Harness.pump(2000);
    }

    /** The platform geocoder, answering every fix with one address in Novosibirsk. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The coordinates and max are ignored, and every call gets the same one address.
            Address address = new Address(new Locale("ru", "RU"));
            address.setLocality("Новосибирск");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void detectedCityIsStored() {
        // Recent syncs keep the screen off the network, so only the location work runs.
        markSynced(System.currentTimeMillis(), System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Only the network provider is enabled, and it is the provider of the location delivered
        // below.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Robolectric.buildActivity(MainActivity.class).setup();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(55.03);
        fix.setLongitude(82.92);
        fix.setTime(System.currentTimeMillis());
        // Delivered to the listeners registered with the shadow LocationManager; the lookup then
        // goes to CityGeocoder.
        shadowOf(locations).simulateLocation(fix);
        FilterPreferences filter = new FilterPreferences(app);
        // FilterPreferences reads the stored city; the test waits up to 5 s for the lookup to save
        // it.
        assertTrue(Harness.pump(() -> "Новосибирск".equals(filter.getAutodetectCityName()), 5000));
    }
}
