/*
 * Robolectric tests of the seminar and webinar lists on SeminarsActivity, covering sync and
 * listing by month, opening an event's detail, the offline warning and empty state, and grouping
 * events into month periods. The static helpers are shared with the filter tests. expected() turns
 * (day, hour, title) triples into the rows a list should show, with month headers. spinnerShown()
 * walks a view tree looking for a visible progress bar. The grouping test sets the default time
 * zone to Moscow and restores it afterwards, so month boundaries match those computed by
 * expected().
 */
package softline.mobile.ui.event;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import softline.Harness;
import softline.mobile.R;
import softline.mobile.ui.base.EventItem;
import softline.mobile.util.DateFormatter;

/** The seminar and webinar lists of SeminarsActivity. */
@RunWith(RobolectricTestRunner.class)
public class SeminarsActivityTest extends EventScreens {

    static String month(long time) {
        // Builds a month header row as the tests compare it: "# " followed by the month's name in
        // upper case, using Russian rules.
        return "# " + DateFormatter.monthName(time).toUpperCase(DateFormatter.RUSSIAN_LOCALE);
    }

    /** The rows expected for events the stand-in dates {day, hour} from today in Moscow, in order. */
    static List<String> expected(Object... dayHourTitle) {
        List<String> rows = new ArrayList<>();
        // Reads the arguments three at a time. Each event time is today's Moscow midnight plus the
        // given days and hours. A month header is added only the first time its month is seen, so
        // expected(3, 10, "A", 42, 10, "B") gives two headers when the months differ and [header,
        // "A", "B"] when they are the same.
        for (int i = 0; i < dayHourTitle.length; i += 3) {
            String header = month(ZonedDateTime.now(ZoneId.of("Europe/Moscow")).truncatedTo(ChronoUnit.DAYS)
                    .plusDays((Integer) dayHourTitle[i]).plusHours((Integer) dayHourTitle[i + 1]).toInstant().toEpochMilli());
            if (!rows.contains(header)) {
                rows.add(header);
            }
            rows.add((String) dayHourTitle[i + 2]);
        }
        return rows;
    }

    static boolean spinnerShown(View view) {
        // True when this view, or any view nested inside it through ViewGroups, is a ProgressBar
        // that is currently shown.
        boolean shown = view instanceof ProgressBar && view.isShown();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown |= spinnerShown(((ViewGroup) view).getChildAt(i));
        }
        return shown;
    }

    @Test
    public void dueEventsSyncAndListByMonthAndATapOpensDetail() {
        SeminarsActivity activity = start();
        List<String> seminars = expected(3, 10, "Переход на Windows 11 в компании", 42, 10, "Серверы и хранение данных");
        // Tab 0 holds the seminars; the wait is longer here because the sync runs inside this
        // test.
        assertTrue(Harness.pump(() -> rows(activity, 0).equals(seminars), 10000));
        // By the time the seminars are shown, tab 1 already lists the four webinars, grouped under
        // their months.
        assertEquals(expected(8, 11, "Защита рабочих мест от новых угроз", 16, 15, "Новое в Creative Cloud",
                35, 12, "Лицензирование Microsoft 365", 64, 11, "Резервное копирование виртуальных сред"), rows(activity, 1));

        // The list is complete: its footer row, laid out below the last event, shows no spinner.
        ListView list = (ListView) activity.fragmentHolder.vendorFragment.getView().findViewById(R.id.seminarsList);
        // The last visible position being the last index means the footer row is laid out.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        assertFalse(spinnerShown(list));

        // Position 0 is the list's header view, 1 the first month, 2 its first event.
        list.performItemClick(null, 2, 0);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The event id is passed as a string. The default of true means in_webinar must actually
        // be sent as false for a row on tab 0.
        assertEquals("1", detail.getStringExtra("event_item"));
        assertFalse(detail.getBooleanExtra("in_webinar", true));

        // A list whose view is gone, as on the back stack, still lets the screen save its state.
        activity.getSupportFragmentManager().beginTransaction().detach(activity.fragmentHolder.vendorFragment).commit();
        // Running the pending detach at once destroys the fragment's view before the state is
        // saved. The test passes if saving the state does not throw.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onSaveInstanceState(new Bundle());
    }

    @Test
    public void offlineWithDueEventsWarnsOnceADayAndShowsTheEmptyStateWithContacts() {
        // Going offline before the screen starts triggers the warning that the stored events are
        // out of date.
        Harness.setOnline(false);
        SeminarsActivity activity = start();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The date placeholder of the warning is filled with formatDateTime(0).
        assertEquals(String.format(app.getString(R.string.no_internet_warning_message_for_expired_events),
                DateFormatter.formatDateTime(0)), shadowOf(warning).getMessage().toString());

        View seminars = activity.fragmentHolder.vendorFragment.getView();
        assertEquals("Ближайших семинаров не запланировано", text(seminars, R.id.eventsEmptyTitleTextView));
        assertEquals("Ближайших вебинаров не запланировано", text(activity.fragmentHolder.webinarFragment.getView(), R.id.eventsEmptyTitleTextView));
        // The empty state text includes the contact phone number.
        assertTrue(text(seminars, R.id.eventsEmptyContentTextView).contains("+7 (000) 000-00-01"));
        // Tapping the email address starts a chooser that wraps a mail intent addressed to the
        // events mailbox.
        seminars.findViewById(R.id.eventsEmptyEmailTextView).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("events@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        warning.dismiss();
        // Resetting clears the latest dialog, so the null result below shows that a second start
        // on the same day gives no warning.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eventsGroupIntoMonthPeriodsAndThoseBeyondThreeMonthsAreLeftOut() {
        TimeZone zone = TimeZone.getDefault();
        // Month ends are computed in the default zone, so it is set to Moscow to match month().
        // The finally block restores it for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        try {
            long now = System.currentTimeMillis();
            long endOfThisMonth = DateFormatter.endOfMonth(now);
            // Two milliseconds past the end of this month falls in the next month, so this is the
            // end of next month.
            long endOfNextMonth = DateFormatter.endOfMonth(endOfThisMonth + 2);
            MatrixCursor cursor = new MatrixCursor(new String[]{"event_id", "header", "start_date", "end_date"});
            // Nothing in the next month; the last event lies beyond the lists' three months.
            long[] starts = {endOfThisMonth, endOfNextMonth + 1000, endOfNextMonth + 2000, now + 100L * 86400000};
            for (int i = 0; i < starts.length; i++) {
                // Row i gets id i+1, title "e"+(i+1) and a one-hour duration.
                cursor.addRow(new Object[]{i + 1, "e" + (i + 1), starts[i], starts[i] + 3600000});
            }
            // The second pass reads the cursor as a loader redelivers it, left past its last row.
            for (int pass = 0; pass < 2; pass++) {
                // e1 falls in this month, and e2 and e3 fall in the month after next; next month
                // has no section. e4, 100 days ahead, is left out. The last list holds one item
                // per period, titled with that period's month name, hence the two names without "#
                // ".
                List<List<EventItem>> sections = new VendorListFragment().groupEventsByPeriod(cursor);
                List<String> grouped = new ArrayList<>();
                for (List<EventItem> section : sections) {
                    StringBuilder titles = new StringBuilder();
                    for (EventItem item : section) {
                        titles.append(item.getTitle()).append(' ');
                    }
                    grouped.add(titles.toString().trim());
                }
                // Both passes must give the same result. Grouping therefore cannot rely on the
                // cursor's starting position.
                assertEquals(asList("e1", "e2 e3", (month(starts[0]) + " " + month(starts[1])).replace("# ", "")), grouped);
            }
        } finally {
            // Restored even when an assertion fails, so the changed zone cannot leak into other
            // tests.
            TimeZone.setDefault(zone);
        }
    }
}
