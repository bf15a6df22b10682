/*
 * Robolectric tests of the filter popup on SeminarsActivity, checking which countries, cities and
 * vendors it offers and with what counts, and which seminars or webinars remain once it closes.
 * Before each test the events and regions are synced and stored. The test then starts the screen
 * through the EventScreens helpers (start, popup, press, pick, shown, rows, dialog, text) and
 * drives it as a user would. Preferences written before start() decide the starting city. The
 * analytics labels recorded by the application's tracker are compared as one ordered sequence. The
 * last test checks that the SQL selections of the list and the vendor dialog have as many
 * arguments as placeholders, in clause order.
 */
package softline.mobile.ui.event;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static softline.mobile.ui.event.SeminarsActivityTest.expected;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import softline.Harness;
import softline.mobile.CustomApplication;
import softline.mobile.R;
import softline.mobile.db.contentProvider.EventContentProvider;
import softline.mobile.db.contentProvider.RegionContentProvider;
import softline.mobile.util.EventsSync;
import softline.mobile.util.FilterPreferences;
import softline.mobile.util.RegionSync;

/** The filter popup of SeminarsActivity and its country, city and vendor dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SeminarFiltersTest extends EventScreens {

    /** The events and regions are stored, as the main screen's sync leaves them. */
    @Before
    public void syncEventsAndRegions() {
        new EventsSync(app, null).sync();
        new RegionSync(app, null).sync();
        // The test treats the presence of both preference keys as the sign that both syncs have
        // finished. It waits up to 10 seconds for them, so every screen starts with the data
        // already stored.
        assertTrue(Harness.pump(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("events_update")
                && PreferenceManager.getDefaultSharedPreferences(app).contains("region_last_update"), 10000));
    }

    List<String> analyticsLabels() {
        // Holds the "label" value of every event the tracker recorded, in recording order.
        // Comparing the whole list also checks which filter screens were opened and in what
        // sequence.
        List<String> labels = new ArrayList<>();
        for (Map<String, String> event : ((CustomApplication) app).getTracker().events) {
            labels.add(event.get("label"));
        }
        return labels;
    }

    @Test
    public void popupNarrowsSeminarsByCountryCityAndVendorWhenClosed() {
        SeminarsActivity activity = start();
        // Moscow has two seminars, 3 and 42 days from today at 10:00. expected() puts a month
        // header before each one when their months differ.
        List<String> moscow = expected(3, 10, "Переход на Windows 11 в компании", 42, 10, "Серверы и хранение данных");
        // The list loads asynchronously, so the test waits up to 5 seconds for tab 0 to match.
        assertTrue(Harness.pump(() -> rows(activity, 0).equals(moscow), 5000));
        // The first visit opens the popup by itself, on the detected city (here the default).
        View popup = popup(activity);
        assertEquals(asList("Россия", "Москва", "Все вендоры"), asList(text(popup, R.id.countryFilterTextView),
                text(popup, R.id.cityFilterTextView), text(popup, R.id.vendorFilterTextView)));

        // Choosing a country selects its first city with seminars; cities without any are disabled.
        ListView countries = press(activity, R.id.countryFilterTextView, "country_filter");
        // The numbers in brackets are seminars per country, and the names are in alphabetical
        // order.
        assertEquals(asList("Беларусь (1)", "Казахстан (1)", "Россия (4)"), shown(countries));
        pick(countries, "Казахстан (1)");
        assertEquals("Алматы", text(popup, R.id.cityFilterTextView));
        // The city dialog opens under the same "country_filter" tag. In the text returned by
        // shown(), a leading "-" marks a city that is listed but disabled because it has 0
        // seminars.
        assertEquals(asList("Алматы (1)", "-Астана (0)"), shown(press(activity, R.id.cityFilterTextView, "country_filter")));
        // The city dialog is closed without a choice, so the country dialog can be looked up again
        // under the shared tag.
        dialog(activity, "country_filter").dismiss();
        pick(press(activity, R.id.countryFilterTextView, "country_filter"), "Россия (4)");
        assertEquals("Москва", text(popup, R.id.cityFilterTextView));

        ListView cities = press(activity, R.id.cityFilterTextView, "country_filter");
        assertEquals(asList("Москва (2)", "Новосибирск (1)", "Санкт-Петербург (1)", "-Екатеринбург (0)"), shown(cities));
        pick(cities, "Санкт-Петербург (1)");
        ListView vendors = press(activity, R.id.vendorFilterTextView, "vendor_filter");
        assertEquals(asList("Все вендоры", "VMware (1)", "Veeam (1)"), shown(vendors));
        pick(vendors, "VMware (1)");
        assertEquals(asList("Россия", "Санкт-Петербург", "VMware"), asList(text(popup, R.id.countryFilterTextView),
                text(popup, R.id.cityFilterTextView), text(popup, R.id.vendorFilterTextView)));
        // Choices made in the popup do not reload the list; tab 0 still shows Moscow until the
        // popup closes.
        assertEquals(moscow, rows(activity, 0));

        popup.findViewById(R.id.seminarFilterCancelButton).performClick();
        // Closing applies Saint Petersburg with VMware, which leaves the single seminar 12 days
        // ahead.
        assertTrue(Harness.pump(() -> rows(activity, 0).equals(expected(12, 10, "Виртуализация и резервное копирование")), 5000));
        // One label is recorded per screen opened: the popup first, then each dialog in the order
        // it was pressed. The city dialog that was dismissed without a choice still counts.
        assertEquals(asList("Seminars filter", "Seminars country filter", "Seminars city filter", "Seminars country filter",
                "Seminars city filter", "Seminars vendor filter"), analyticsLabels());

        // Asked for all its columns, the countries query counts the events of each country's cities.
        Cursor all = app.getContentResolver().query(RegionContentProvider.countriesUri, null, null, null, "name");
        List<String> counted = new ArrayList<>();
        while (all.moveToNext()) {
            // events_count is only present because the projection is null, meaning all columns
            // were requested.
            counted.add(all.getString(all.getColumnIndex("name")) + " " + all.getInt(all.getColumnIndex("events_count")));
        }
        all.close();
        // The totals match the counts in the dialog; for example, Russia's 4 is Moscow 2 +
        // Novosibirsk 1 + Saint Petersburg 1.
        assertEquals(asList("Беларусь 1", "Казахстан 1", "Россия 4"), counted);
    }

    @Test
    public void webinarPopupOffersOnlyTheVendorsOfWebinars() {
        SeminarsActivity activity = start();
        // The popup that opens by itself on the first visit is cancelled first, and the pump gives
        // it time to close before the tab is switched.
        dialog(activity, "FilterPopupDialogFragment").getDialog().cancel();
        Harness.pump(500);
        ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        // On the webinars tab, the filter menu item opens the popup again, this time for webinars.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_filter));
        Harness.pump(1000);
        View popup = popup(activity);
        // Webinars have no country or city, so both rows of the popup are hidden.
        assertEquals(View.GONE, popup.findViewById(R.id.countryFilterTextView).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.cityFilterTextView).getVisibility());
        ListView vendors = press(activity, R.id.vendorFilterTextView, "vendor_filter");
        // Only vendors that have webinars are offered, each followed by its webinar count.
        assertEquals(asList("Все вендоры", "Adobe (1)", "Microsoft (1)", "VMware (1)", "Veeam (1)", "Лаборатория Касперского (1)"),
                shown(vendors));
        pick(vendors, "Adobe (1)");
        assertEquals("Adobe", text(popup, R.id.vendorFilterTextView));

        // Back closes the popup and applies the choice, as its close button does.
        dialog(activity, "FilterPopupDialogFragment").getDialog().cancel();
        // Cancelling applies Adobe, which leaves the Creative Cloud webinar 16 days ahead at 15:00
        // on tab 1.
        assertTrue(Harness.pump(() -> rows(activity, 1).equals(expected(16, 15, "Новое в Creative Cloud")), 5000));
        // The first label comes from the popup that opened by itself on tab 0.
        assertEquals(asList("Seminars filter", "Webinars filter", "Webinars vendor filter"), analyticsLabels());
    }

    @Test
    public void cityStartsFromTheStoredOrDetectedCityAndThePopupOpensByItselfOnlyOnce() {
        FilterPreferences preferences = new FilterPreferences(app);
        preferences.setAutodetectCityName("Санкт-Петербург");
        SeminarsActivity activity = start();
        // With the detected city set to Saint Petersburg, its single seminar is already listed,
        // without any waiting.
        assertEquals(expected(12, 10, "Виртуализация и резервное копирование"), rows(activity, 0));
        // The popup still opens by itself on this first visit, and it shows the detected city's
        // country.
        assertEquals("Россия", text(popup(activity), R.id.countryFilterTextView));

        // A detected city without seminars falls back to Moscow.
        preferences.setAutodetectCityName("Екатеринбург");
        activity = start();
        // On the second start no popup appears, and the city with no seminars gives way to
        // Moscow's two.
        assertNull(dialog(activity, "FilterPopupDialogFragment"));
        assertEquals(expected(3, 10, "Переход на Windows 11 в компании", 42, 10, "Серверы и хранение данных"), rows(activity, 0));

        // A city the user chose before wins over the detected one.
        preferences.setCityId(16);
        // The stored city id 16, together with its name, decides the list: Novosibirsk's seminar
        // 22 days ahead.
        preferences.setCityName("Новосибирск");
        assertEquals(expected(22, 10, "Удалённые рабочие места"), rows(start(), 0));
    }

    @Test
    public void defaultCityWithoutSeminarsFallsBackToTheFirstCityWithSeminarsInRussia() {
        // Deleting the events of regions 14 and 15 leaves the default city with no seminars. The
        // screen then moves to the next Russian city that has some, which is Novosibirsk.
        app.getContentResolver().delete(EventContentProvider.eventsUri, "region_id = ? or region_id = ?", new String[]{"14", "15"});
        SeminarsActivity activity = start();
        assertEquals(expected(22, 10, "Удалённые рабочие места"), rows(activity, 0));
        assertEquals(asList("Россия", "Новосибирск"), asList(text(popup(activity), R.id.countryFilterTextView),
                text(popup(activity), R.id.cityFilterTextView)));
    }

    @Test
    public void listSelectionsTakeOneArgumentPerPlaceholderInClauseOrder() {
        // Each case is {first filter value, second filter value, expected arguments after the
        // first two}. "false" always comes first, and a value of 0 adds neither a clause nor an
        // argument; for example, {7, 3} gives "false", "7", "3".
        Object[][] cases = {{0, 0, "false"}, {7, 0, "false", "7"}, {0, 3, "false", "3"}, {7, 3, "false", "7", "3"}};
        for (Object[] c : cases) {
            VendorListFragment seminars = new VendorListFragment();
            seminars.applyFilter((Integer) c[0], (Integer) c[1]);
            // Looks only at the selection and its arguments, which applyFilter sets without the
            // fragment being attached.
            assertArguments(seminars.getSelection(), seminars.getSelectionArgs(), asList(c).subList(2, c.length));
            // Only a positive first value adds a region_id clause.
            assertEquals((Integer) c[0] > 0, seminars.getSelection().contains("region_id"));
        }
        // The vendor dialog of webinars asks for region 0 whatever region it is given.
        VendorFilterFragment vendors = VendorFilterFragment.newInstance(true, 1, 2, 15, 0);
        // onCreate is called directly so the selection arguments are built without showing the
        // dialog.
        vendors.onCreate(null);
        assertEquals(asList("false", "true", "0"), asList(vendors.getSelectionArgs()));
        // When the first flag is false, the region 15 is passed through as the last argument, and
        // "false" replaces "true".
        vendors = VendorFilterFragment.newInstance(false, 1, 2, 15, 0);
        vendors.onCreate(null);
        assertEquals(asList("false", "false", "15"), asList(vendors.getSelectionArgs()));
    }

    /** Three date arguments come first; the rest follow the clauses in order. */
    static void assertArguments(String selection, String[] args, List<Object> tail) {
        // Counts the placeholders as the length lost when every "?" is removed; for example, "a =
        // ? and b = ?" gives 2, which must equal the argument count.
        assertEquals(selection.length() - selection.replace("?", "").length(), args.length);
        // Skips the first two arguments and compares the rest, in order, with the expected tail.
        assertEquals(tail, new ArrayList<Object>(asList(args).subList(2, args.length)));
    }
}
