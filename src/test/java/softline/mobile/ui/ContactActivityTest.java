/*
 * Opens ContactActivity under Robolectric with a chosen telephony phone type and checks the texts
 * on its three tabs. Phone numbers are links on a device with a phone and plain text without one.
 * The e-mail texts open a mail chooser or show a toast, and the app tab shows the current year. No
 * StubServer is started.
 */
package softline.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import softline.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    ContactActivity open(int phoneType) {
        // Set before the activity is built, so the link checks right after setup already reflect
        // this phone type.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(phoneType);
        // Each call builds a new activity; the second call in the first test leaves the first
        // activity as it was.
        return Robolectric.buildActivity(ContactActivity.class).setup().get();
    }

    static void showTab(ContactActivity activity, int tab) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        // Moving the looper clock by a second lets delayed posts, such as the tab's slide-in, run
        // before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static TextView text(ContactActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    static boolean isLink(TextView view) {
        // A link needs spanned text, at least one URLSpan in it, and LinkMovementMethod, without
        // which the spans are not clickable.
        return view.getText() instanceof Spanned
                && ((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class).length > 0
                && view.getMovementMethod() instanceof LinkMovementMethod;
    }

    @Test
    public void tabsShowContactsWithPhoneLinksOnlyWithTelephony() {
        ContactActivity activity = open(TelephonyManager.PHONE_TYPE_GSM);
        TextView phone = text(activity, R.id.contactSoftPhone1TextView);
        // The visible text is the same with or without telephony; only the spans and the movement
        // method differ.
        assertEquals("+7 (000) 000-00-02", phone.getText().toString());
        assertTrue(isLink(phone));
        assertTrue(isLink(text(activity, R.id.contactSoftPhone2TextView)));
        assertEquals("sales@example.com", text(activity, R.id.contactSoftEmailTextView).getText().toString());

        showTab(activity, 1);
        assertTrue(isLink(text(activity, R.id.contactEventsPhoneTextView)));
        assertEquals("events@example.com", text(activity, R.id.contactEventsEmailTextView).getText().toString());

        showTab(activity, 2);
        // Taken from the system calendar, so the test holds in any year.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(text(activity, R.id.contactAppContent2TextView).getText().toString().contains(year));

        // A tablet without telephony: the same numbers as plain text.
        activity = open(TelephonyManager.PHONE_TYPE_NONE);
        phone = text(activity, R.id.contactSoftPhone1TextView);
        assertEquals("+7 (000) 000-00-02", phone.getText().toString());
        assertTrue(!isLink(phone) && !isLink(text(activity, R.id.contactSoftPhone2TextView)));
        showTab(activity, 1);
        assertTrue(!isLink(text(activity, R.id.contactEventsPhoneTextView)));
    }

    @Test
    public void tappedEmailOpensAMailChooserOrSaysNoMailAppIsInstalled() {
        // Starting what no installed activity resolves throws, as on a device; nothing resolves a chooser yet.
        shadowOf(app).checkActivities(true);
        ContactActivity activity = open(TelephonyManager.PHONE_TYPE_GSM);
        text(activity, R.id.contactSoftEmailTextView).performClick();
        // Nothing was started, so the toast is the only result of the tap.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.email_clients_not_installed), ShadowToast.getTextOfLatestToast());

        // With the system's chooser installed, the tap opens it with a mail to the address.
        ComponentName chooserActivity = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // Registered together with an ACTION_CHOOSER filter in the default category, which
        // implicit startActivity resolution requires.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooserActivity);
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooserActivity, choose);
        showTab(activity, 2);
        // On the app tab, the first text carries the app's e-mail address.
        text(activity, R.id.contactAppContent1TextView).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as EXTRA_INTENT, and its recipients are in
        // the EXTRA_EMAIL array.
        Intent mailIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mailIntent.getAction());
        assertEquals("mobile@example.com", mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
