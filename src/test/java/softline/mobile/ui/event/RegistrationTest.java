/*
 * Tests the registration form reached from the event detail, against the server that ServerTest
 * runs. setUp syncs the events and starts the OAuth token flow, then waits until there is an
 * access token and event 1's header is stored. The helpers open the form through
 * EventDetailTest.open, type into fields, pick a job from the job dialog and press submit. The
 * assertions read the fields sent to the server through server.registrations(), the tracker's
 * events, the warning text set by the e-mail check, and the alert dialogs shown for offline,
 * refused and unauthorised submits. All tests share one OAuth manager and the oauth_params
 * preferences it reads its token from.
 */
package softline.mobile.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import softline.Harness;
import softline.ServerTest;
import softline.mobile.CustomApplication;
import softline.mobile.R;
import softline.mobile.db.contentProvider.EventContentProvider;
import softline.mobile.util.EventsSync;
import softline.mobile.util.OAuthManager;

/** The registration form, its validators, job list, e-mail check and signed submit. */
public class RegistrationTest extends ServerTest {
    /**
     * The form's field views are found by these ids, which run from 1 to 6 in form order. The
     * validator test relies on labels[id - 1] naming field id.
     */
    static final int NAME = 1, LAST_NAME = 2, COMPANY = 3, JOB = 4, EMAIL = 5, PHONE = 6;
    /**
     * Set in setUp from CustomApplication.getSyncManager. The same manager signs submits, checks
     * e-mails and sends the direct request in the e-mail test.
     */
    OAuthManager oauth;

    @Before
    public void setUp() throws Exception {
        new EventsSync(app, null).sync();
        oauth = CustomApplication.getSyncManager();
        oauth.startRequestToken();
        // The token exchange is asynchronous, so both the token and the synced header are polled
        // for together, failing after 20000 ms.
        assertTrue(Harness.pump(() -> oauth.hasAccessToken() && EventDetailTest.stored(1, "header") != null, 20000));
    }

    /** The detail of the event, then its register button. */
    static EventDetailActivity form(int eventId) {
        // Always opened as a seminar, which is why the tests expect the seminar title after Back.
        EventDetailActivity a = EventDetailTest.open(eventId, false);
        a.findViewById(R.id.confirmGoImageButton).performClick();
        // Fails unless the submit button appears within 2000 ms, which shows the form replaced the
        // detail.
        assertTrue(Harness.pump(() -> a.findViewById(R.id.submitEventRegFormButton) != null, 2000));
        return a;
    }

    static TextView field(EventDetailActivity a, int id) {
        return a.findViewById(id);
    }

    static TextView error(EventDetailActivity a, int id) {
        // The error label is a sibling of the input, found through the input's parent view.
        return ((View) field(a, id).getParent()).findViewById(R.id.formTextFieldErrorTextView);
    }

    /** Types into a field the way a user does: focused, then leaves it. */
    static void type(EventDetailActivity a, int id, String text) {
        // Focus moves here before the text changes, so it leaves the previous field as a user's
        // would. The 100 ms pump lets posted work, such as the e-mail check, start.
        field(a, id).requestFocus();
        field(a, id).setText(text);
        Harness.pump(100);
    }

    static JobListDialogFragment jobDialog(EventDetailActivity a) {
        // Focusing the job field is what opens the job dialog. After 200 ms it is looked up by its
        // tag, "job_list_dialog".
        field(a, JOB).requestFocus();
        Harness.pump(200);
        return (JobListDialogFragment) a.getSupportFragmentManager().findFragmentByTag("job_list_dialog");
    }

    static ListView jobList(JobListDialogFragment dialog) {
        // The list lives in the dialog's window, so it is found through getDialog() rather than
        // the fragment's view.
        return dialog.getDialog().findViewById(R.id.jobFieldFilterListView);
    }

    static void fill(EventDetailActivity a, String email) {
        type(a, NAME, "Иван");
        type(a, LAST_NAME, "Петров");
        type(a, COMPANY, "ООО Ромашка");
        ListView list = jobList(jobDialog(a));
        // Picks position 2 with id 2. The field then shows that row's title, while the submit
        // sends the id "2".
        list.performItemClick(list.getChildAt(2), 2, 2);
        Harness.pump(200);
        type(a, EMAIL, email);
        type(a, PHONE, "+7 (495) 232-00-23");
    }

    static void submit(EventDetailActivity a) {
        a.findViewById(R.id.submitEventRegFormButton).performClick();
    }

    String warning(EventDetailActivity a) {
        return ((TextView) a.findViewById(R.id.registerWarningText)).getText().toString();
    }

    String html(int id) {
        // The string resources hold HTML. fromHtml(...).toString() strips the markup so the result
        // compares equal to the TextView's plain text.
        return android.text.Html.fromHtml(app.getString(id)).toString();
    }

    /** Waits for the warning dialog with this message, then closes it. */
    static void awaitDialog(String message) {
        // Reads the newest alert dialog each time. String.valueOf turns a missing message into
        // "null", so the compare never throws.
        assertTrue(Harness.pump(() -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        }, 10000));
        // Dismissing it means a later wait for the same message can only match a new dialog, not
        // this one still showing.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    @Test
    public void filledFormIsSentSignedStoredThankedAndKept() {
        EventDetailActivity a = form(1);
        fill(a, "ivan@example.com");
        assertEquals("ИТ-директор", field(a, JOB).getText().toString());
        submit(a);
        // The send is asynchronous, so this polls until the server has recorded exactly one
        // registration.
        assertTrue(Harness.pump(() -> server.registrations().size() == 1, 10000));
        Map<String, String> sent = server.registrations().get(0);
        assertEquals("1", sent.get("event_id"));
        assertEquals("Иван", sent.get("first_name"));
        assertEquals("Петров", sent.get("last_name"));
        assertEquals("ООО Ромашка", sent.get("company"));
        // The job goes out as the chosen row's id, not as its shown title.
        assertEquals("2", sent.get("job"));
        assertEquals("ivan@example.com", sent.get("email"));
        assertEquals("+7 (495) 232-00-23", sent.get("phone"));

        // The thanks dialog shows over the detail, which is back with its title.
        assertTrue(Harness.pump(() -> a.getSupportFragmentManager().findFragmentByTag("thanks_dialog") != null, 2000));
        DialogFragment thanks = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("thanks_dialog");
        assertTrue(thanks.getDialog().isShowing());
        // The register button is found again, so the container holds the detail once more behind
        // the thanks dialog.
        assertNotNull(a.findViewById(R.id.confirmGoImageButton));
        assertEquals("Семинар", a.getActionBar().getTitle().toString());

        // Tracker events are checked in order: the press label first, then the success label.
        List<Map<String, String>> events = ((CustomApplication) app).getTracker().events;
        assertEquals(app.getString(R.string.ga_event_registration_press_label), events.get(0).get("label"));
        assertEquals(app.getString(R.string.ga_event_registration_successfully_label), events.get(1).get("label"));

        // A new form starts from the kept values.
        EventDetailActivity again = form(1);
        assertEquals("Иван", field(again, NAME).getText().toString());
        assertEquals("ИТ-директор", field(again, JOB).getText().toString());
        assertEquals("+7 (495) 232-00-23", field(again, PHONE).getText().toString());
        assertEquals("ivan@example.com", field(again, EMAIL).getText().toString());
    }

    @Test
    public void validatorsRejectEmptyAndMalformedValuesAndAcceptGoodOnes() {
        EventDetailActivity a = form(1);
        // An empty submit flags all six fields at once, each with the empty-field message built
        // from its label.
        submit(a);
        String[] labels = app.getResources().getStringArray(R.array.event_registration_form_fields_labels);
        for (int id = NAME; id <= PHONE; id++) {
            assertEquals(View.VISIBLE, error(a, id).getVisibility());
            assertEquals(app.getString(R.string.form_field_empty_error, labels[id - 1]), error(a, id).getText().toString());
        }
        // Focus goes to the first field in error, here NAME.
        assertTrue(field(a, NAME).isFocused());

        type(a, NAME, "Иван");
        assertEquals(View.GONE, error(a, NAME).getVisibility());
        // An address without a dot after the @ part is rejected as invalid, not as empty.
        type(a, EMAIL, "ivan@example");
        assertEquals(View.VISIBLE, error(a, EMAIL).getVisibility());
        assertEquals(app.getString(R.string.form_field_invalid_error, labels[4]), error(a, EMAIL).getText().toString());
        type(a, EMAIL, "ivan@example.com");
        assertEquals(View.GONE, error(a, EMAIL).getVisibility());
        // "12-34" is rejected, while "8 800 200-00-00" below passes, so spaces and dashes are
        // accepted in a phone number.
        type(a, PHONE, "12-34");
        assertEquals(app.getString(R.string.form_field_invalid_error, labels[5]), error(a, PHONE).getText().toString());
        assertEquals(View.VISIBLE, error(a, PHONE).getVisibility());
        type(a, PHONE, "8 800 200-00-00");
        assertEquals(View.GONE, error(a, PHONE).getVisibility());

        // Submit focuses the first field still in error, and sends nothing.
        submit(a);
        // NAME, EMAIL and PHONE are now valid, but LAST_NAME, COMPANY and JOB are still empty, so
        // LAST_NAME is the first field in error and gets focus.
        assertTrue(field(a, LAST_NAME).isFocused());
        // The 300 ms wait gives an unwanted send time to reach the server before checking that
        // none arrived.
        Harness.pump(300);
        assertTrue(server.registrations().isEmpty());
    }

    @Test
    public void jobListMarksTheChosenRowAndTakesFreeTextWithOk() {
        EventDetailActivity a = form(1);
        fill(a, "olga@example.com");
        ListView list = jobList(jobDialog(a));
        TextView row = list.getChildAt(2).findViewById(R.id.filterListItemTextView);
        // Index 2 of getCompoundDrawables is the right-hand drawable. It marks the chosen row 2,
        // and row 1 has none.
        assertNotNull(row.getCompoundDrawables()[2]);
        assertNull(((TextView) list.getChildAt(1).findViewById(R.id.filterListItemTextView)).getCompoundDrawables()[2]);

        // Typing into the footer field drops the row; OK takes the text, which is sent as written.
        JobListDialogFragment dialog = (JobListDialogFragment) a.getSupportFragmentManager().findFragmentByTag("job_list_dialog");
        // otherJobField.editView is the free-text field in the dialog's footer, reached directly.
        TextView other = dialog.otherJobField.editView;
        other.requestFocus();
        other.setText("Архитектор");
        dialog.getDialog().findViewById(R.id.jobFieldFilterOkButton).performClick();
        Harness.pump(200);
        assertEquals("Архитектор", field(a, JOB).getText().toString());
        submit(a);
        assertTrue(Harness.pump(() -> server.registrations().size() == 1, 10000));
        // Free text goes out as written, unlike a picked row, which is sent as its id.
        assertEquals("Архитектор", server.registrations().get(0).get("job"));
    }

    @Test
    public void aFormWhoseViewIsMadeAgainTakesAndSendsItsNewFields() {
        EventDetailActivity a = form(1);
        FragmentManager fm = a.getSupportFragmentManager();
        Fragment registration = fm.findFragmentById(R.id.mainEventContainer);
        // Detaching and attaching again destroys the form's view and builds a new one while
        // keeping the same fragment. The form must then read the new field views, or the values
        // typed below would be lost.
        fm.beginTransaction().detach(registration).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(registration).commit();
        fm.executePendingTransactions();
        fill(a, "ivan@example.com");
        assertEquals("ИТ-директор", field(a, JOB).getText().toString());
        submit(a);
        assertTrue(Harness.pump(() -> server.registrations().size() == 1, 10000));
        assertEquals("2", server.registrations().get(0).get("job"));
    }

    @Test
    public void emailCheckAnswerSetsTheWarningText() {
        EventDetailActivity a = form(1);
        // A new address gets the text for new users. The warning is set only when the check's
        // answer arrives, so the test polls for it.
        type(a, EMAIL, "anna@example.com");
        assertTrue(Harness.pump(() -> warning(a).equals(html(R.string.register_warning_for_new)), 10000));

        // Once the address is registered, the server knows it and the text for returning users shows.
        Map<String, String> params = new HashMap<>();
        params.put("event_id", "2");
        params.put("email", "anna@example.com");
        // Registers this address for event 2 straight through the OAuth manager, outside the form.
        // The empty callbacks ignore the answer.
        oauth.request(app.getString(R.string.url_event_registration_send), params, r -> { }, e -> { });
        assertTrue(Harness.pump(() -> server.registrations().size() == 1, 10000));
        // Typing the same address again runs the check again, and now the server reports it as
        // known.
        type(a, EMAIL, "anna@example.com");
        assertTrue(Harness.pump(() -> warning(a).equals(html(R.string.register_warning_for_old)), 10000));
    }

    @Test
    public void offlineRefusedAndUnauthorisedSubmitsWarnAndStoreNothing() {
        // Offline: the no-internet warning.
        EventDetailActivity a = form(1);
        fill(a, "petr@example.com");
        // Going offline after filling means only the network state can stop the submit.
        Harness.setOnline(false);
        submit(a);
        awaitDialog(app.getString(R.string.no_internet_warning_message_for_registration));
        // Back online, so the next two cases reach the server.
        Harness.setOnline(true);

        // An event the server no longer has is refused: the server-error dialog.
        ContentValues gone = new ContentValues();
        gone.put("event_id", 99);
        gone.put("header", "Прошедший семинар");
        gone.put("is_webinar", "false");
        gone.put("start_date", "1700000000000");
        gone.put("end_date", "1700003600000");
        gone.put("location", "Москва");
        gone.put("body", "<p>Архив</p>");
        app.getContentResolver().bulkInsert(EventContentProvider.eventsUri, new ContentValues[]{gone});
        EventDetailActivity refused = form(99);
        submit(refused);
        awaitDialog(app.getString(R.string.server_error_message));
        // Nothing was recorded, and no thanks dialog was shown.
        assertTrue(server.registrations().isEmpty());
        assertNull(refused.getSupportFragmentManager().findFragmentByTag("thanks_dialog"));
        // A refusal is no success for analytics; an answer without its result is a server error too.
        for (Map<String, String> event : ((CustomApplication) app).getTracker().events) {
            assertFalse(app.getString(R.string.ga_event_registration_successfully_label).equals(event.get("label")));
        }
        EventRegistrationFragment form = (EventRegistrationFragment) refused.getSupportFragmentManager().findFragmentById(R.id.mainEventContainer);
        // Feeds the success listener an empty JSON answer directly. That answer lacks its result
        // and must also show the server-error dialog; it is a new dialog, because the previous one
        // was dismissed.
        new RegistrationSuccessListener(form, new ProgressDialog(refused)).onResponse(new JSONObject());
        awaitDialog(app.getString(R.string.server_error_message));

        // An unknown token: the server-error dialog, and a new token is asked for.
        SharedPreferences tokens = app.getSharedPreferences("oauth_params", 0);
        EventDetailActivity unauthorised = form(1);
        // Lets the form finish its startup before the token is replaced.
        Harness.pump(500);
        // commit() writes synchronously, so the submit below reads the replaced token.
        tokens.edit().putString("access_token", "stale").commit();
        submit(unauthorised);
        awaitDialog(app.getString(R.string.server_error_message));
        // Polls until the manager holds a token that is no longer "stale", which shows it asked
        // for a new one.
        assertTrue(Harness.pump(() -> oauth.hasAccessToken() && !"stale".equals(tokens.getString("access_token", null)), 10000));
        assertTrue(server.registrations().isEmpty());

        // The e-mail check with an unknown token asks for a new one too.
        tokens.edit().putString("access_token", "stale").commit();
        // Typing an address starts the e-mail check, which now runs with the replaced token.
        type(unauthorised, EMAIL, "petr@example.org");
        assertTrue(Harness.pump(() -> oauth.hasAccessToken() && !"stale".equals(tokens.getString("access_token", null)), 10000));
    }
}
