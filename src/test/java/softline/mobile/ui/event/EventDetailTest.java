/*
 * Drives the event detail screen under Robolectric against the server that ServerTest runs. setUp
 * syncs the event list and waits until event 1's header is stored. Each test then opens
 * EventDetailActivity with the same extras the lists send, and pumps until the scroll view shows.
 * Static helpers read rows from the content provider, tab titles and text views; RegistrationTest
 * reuses them and opens the form through open. The tests check the fields bound at once, the
 * sections that arrive later and rebind the tabs, the swap to the registration fragment and back,
 * webinar labelling, and offline behaviour.
 */
package softline.mobile.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import softline.Harness;
import softline.ServerTest;
import softline.mobile.R;
import softline.mobile.db.contentProvider.EventContentProvider;
import softline.mobile.util.EventSync;
import softline.mobile.util.EventsSync;

/** The event detail screen, its sections fetched and rebound, and its register button. */
public class EventDetailTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // Rows from the list sync land asynchronously, so the next line pumps until event 1's
        // header is in the provider. The test fails if that takes longer than 20000 ms.
        new EventsSync(app, null).sync();
        assertTrue(Harness.pump(() -> stored(1, "header") != null, 20000));
    }

    /**
     * Queries a single column of the row whose event_id matches. It returns null when no such row
     * exists, so callers can poll until a sync has written the row or one of its sections.
     */
    static String stored(int eventId, String column) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(EventContentProvider.eventsUri, new String[]{column},
                "event_id = ?", new String[]{String.valueOf(eventId)}, null);
        // moveToFirst is false when the query matched nothing, which yields null. The cursor is
        // closed on both paths.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /** Opens the detail as the event lists do. */
    static EventDetailActivity open(int eventId, boolean webinar) {
        Application app = RuntimeEnvironment.getApplication();
        // event_item travels as a String, not an int. event_name takes index 1 of
        // title_activity_seminar_detail for a webinar and index 0 otherwise, and the tests later
        // expect that same text as the action bar title.
        Intent i = new Intent(app, EventDetailActivity.class).putExtra("event_item", String.valueOf(eventId))
                .putExtra("event_name", app.getResources().getStringArray(R.array.title_activity_seminar_detail)[webinar ? 1 : 0])
                .putExtra("in_webinar", webinar);
        // setup() takes the activity through create, start and resume, so its fragment is attached
        // before polling starts.
        EventDetailActivity a = Robolectric.buildActivity(EventDetailActivity.class, i).setup().get();
        // The detail binds asynchronously, so this waits up to 10000 ms for the scroll view to
        // exist and be VISIBLE before any test reads it.
        assertTrue(Harness.pump(() -> a.findViewById(R.id.eventDetailScrollView) != null
                && a.findViewById(R.id.eventDetailScrollView).getVisibility() == View.VISIBLE, 10000));
        return a;
    }

    static boolean tabsShown(EventDetailActivity a) {
        // The tab host is shown only once sections are bound, so its visibility is the signal the
        // tests poll on.
        return a.findViewById(R.id.tabHost).getVisibility() == View.VISIBLE;
    }

    static String text(EventDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String tabTitle(EventDetailActivity a, int index) {
        // android.R.id.tabs is the platform TabWidget inside the TabHost. Each tab's indicator
        // view carries its own R.id.tabTextView.
        TabWidget tabs = a.findViewById(android.R.id.tabs);
        return ((TextView) tabs.getChildTabViewAt(index).findViewById(R.id.tabTextView)).getText().toString();
    }

    @Test
    public void detailFetchesSectionsShowsTabsAndOpensRegistration() {
        // The body is still null here, which proves the sections shown later come from the fetch
        // the detail starts, not from setUp's list sync.
        assertNull(stored(1, "body"));
        EventDetailActivity a = open(1, false);
        assertEquals("Переход на Windows 11 в компании", text(a, R.id.eventDetailTitleNameTextView));
        // Only the suffix is checked, so any prefix the screen puts before the vendor name does
        // not matter.
        assertTrue(text(a, R.id.eventDetailTitleSubcategoryTextView).endsWith("Microsoft"));
        assertTrue(text(a, R.id.eventDateStartTextView).contains("10:00 - 17:00"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.eventPlaceContainer).getVisibility());
        assertEquals("Москва, ул. Губкина, 3, конференц-зал", text(a, R.id.eventPlaceTextView));

        // EventSync fetches the sections, RefillDbService stores them and its broadcast rebinds the tabs.
        assertTrue(Harness.pump(() -> tabsShown(a), 10000));
        assertTrue(stored(1, "body").contains("Windows 11"));
        // Event 1 has about, committee and program sections, giving three tabs; compare the two
        // tabs of event 10.
        assertEquals(3, ((TabWidget) a.findViewById(android.R.id.tabs)).getTabCount());
        assertEquals("О семинаре", tabTitle(a, 0));
        assertTrue(text(a, R.id.eventAboutTextView).startsWith("Семинар о планировании"));
        assertTrue(text(a, R.id.eventCommitteeTextView).contains("Анна Смирнова"));
        ViewGroup program = a.findViewById(R.id.eventProgramListView);
        // The program list holds three entries. The third has no description, so its description
        // view must be GONE rather than empty.
        assertEquals(3, program.getChildCount());
        View lunch = program.getChildAt(2);
        assertEquals("Обед", ((TextView) lunch.findViewById(R.id.eventListItemTitleTextView)).getText().toString());
        assertEquals(View.GONE, lunch.findViewById(R.id.eventListItemDescTextView).getVisibility());
        // A successful online fetch leaves the no-internet text hidden.
        assertEquals(View.GONE, a.findViewById(R.id.eventNoInternetTextView).getVisibility());

        // Register opens the form under its own title; Back returns to the detail and its title.
        a.findViewById(R.id.confirmGoImageButton).performClick();
        // The wait's result is not asserted; the fragment check on the next line catches a form
        // that never opened.
        Harness.pump(() -> a.findViewById(R.id.submitEventRegFormButton) != null, 2000);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.mainEventContainer) instanceof EventRegistrationFragment);
        // The action bar switches to the form's title, while the header view underneath still
        // shows the event name.
        assertEquals("Регистрация на семинар", a.getActionBar().getTitle().toString());
        assertEquals("Переход на Windows 11 в компании", text(a, R.id.eventDetailTitleNameTextView));
        // Back pops the form, and the title returns to the event_name extra passed by open.
        a.onBackPressed();
        Harness.pump(() -> a.findViewById(R.id.confirmGoImageButton) != null, 2000);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.mainEventContainer) instanceof EventDetailFragment);
        assertEquals("Семинар", a.getActionBar().getTitle().toString());

        // A load that runs after the detail has left its screen still reads the event.
        EventDetailFragment detail = (EventDetailFragment) a.getSupportFragmentManager().findFragmentById(R.id.mainEventContainer);
        // executePendingTransactions applies the removal at once, so the detail is already off
        // screen when loadEvent runs.
        a.getSupportFragmentManager().beginTransaction().remove(detail).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        // loadEvent returns a map keyed by column name; reading "header" shows it still reaches
        // the provider without a view.
        assertEquals("Переход на Windows 11 в компании", new EventDetailLoadTask(detail).loadEvent("1").get("header"));
    }

    @Test
    public void sectionsArrivingWhileTheFormIsOpenShowAfterBack() {
        // Event 3's sections were never fetched in setUp. The form opens at once, so the fetch
        // finishes while the form, not the detail, is in the container.
        EventDetailActivity a = open(3, false);
        a.findViewById(R.id.confirmGoImageButton).performClick();
        assertTrue(Harness.pump(() -> stored(3, "body") != null, 10000));
        // The extra 200 ms lets the rebind broadcast be delivered while the form is still on top.
        Harness.pump(200);
        // The arriving sections must not push the form out of the container.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.mainEventContainer) instanceof EventRegistrationFragment);
        a.onBackPressed();
        // After Back the detail's view is made again, so the poll waits for tabHost to exist
        // before reading its visibility.
        assertTrue(Harness.pump(() -> a.findViewById(R.id.tabHost) != null && tabsShown(a), 5000));
        assertTrue(text(a, R.id.eventAboutTextView).startsWith("Практический семинар"));
    }

    @Test
    public void webinarHidesPlaceAndRenamesAboutAndEmptySectionsAreLeftOut() {
        // Event 10 is a webinar without a committee.
        EventDetailActivity a = open(10, true);
        // A webinar hides the place container from the start, before any sections arrive.
        assertEquals(View.GONE, a.findViewById(R.id.eventPlaceContainer).getVisibility());
        assertTrue(Harness.pump(() -> tabsShown(a), 10000));
        // Event 10 has no committee, so only two tabs are built and the empty section is left out.
        assertEquals(2, ((TabWidget) a.findViewById(android.R.id.tabs)).getTabCount());
        assertEquals("О вебинаре", tabTitle(a, 0));
        // The second tab keeps its title from event_detail_title_tabs; only the first tab is
        // renamed for a webinar.
        assertEquals(app.getResources().getStringArray(R.array.event_detail_title_tabs)[1], tabTitle(a, 1));
        assertEquals("Вебинар", a.getActionBar().getTitle().toString());
    }

    @Test
    public void offlineShowsStoredSectionsOrTheNoInternetTextAndRegisterWarns() {
        // Fetches event 1's sections while still online, so they are stored before the network
        // goes off.
        new EventSync(app, null, 1).sync();
        assertTrue(Harness.pump(() -> stored(1, "body") != null, 10000));
        Harness.setOnline(false);

        // This local shares its name with stored(); Java keeps methods and variables apart, so
        // stored(2, "body") below still calls the helper.
        EventDetailActivity stored = open(1, false);
        // Offline, the tabs are built from the body already in the provider.
        assertTrue(Harness.pump(() -> tabsShown(stored), 2000));
        assertEquals(3, ((TabWidget) stored.findViewById(android.R.id.tabs)).getTabCount());

        EventDetailActivity a = open(2, true);
        // A fixed wait is used because nothing positive appears to poll for; the screen should
        // stay without tabs.
        Harness.pump(500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.eventNoInternetTextView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tabHost).getVisibility());
        // Confirms no sections were stored for event 2, so the no-internet text is the only
        // possible outcome.
        assertNull(stored(2, "body"));

        // Offline, the register button shows a warning dialog instead of opening the form.
        a.findViewById(R.id.confirmGoImageButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.no_internet_warning_message_for_registration), shadowOf(dialog).getMessage().toString());
        Harness.pump(200);
        // After 200 ms the detail still holds the container, so no form was opened behind the
        // dialog.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.mainEventContainer) instanceof EventDetailFragment);
    }
}
