/*
 * Static helpers for views that load Roboto typefaces from assets and apply them to a view tree.
 * Others render HTML string resources with or without clickable links, highlight words, open an
 * email chooser and show a tagged dialog. The rest hide the keyboard, scroll a tab strip, and
 * format numbers and time offsets. Each method works only on its arguments and keeps no state.
 */
package softline.mobile.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import softline.mobile.R;

public abstract class ViewUtils {

    public static Typeface regularTypeface(Context context) {

        // Each call loads the font file again and returns a new Typeface.
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    public static Typeface boldTypeface(Context context) {

        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
    }

    public static void highlightText(String strText, String[] words, String hexColor, TextView view) {

        Context context = view.getContext();
        String htmlText = strText;

        for (int i = 0; i < words.length; i++) {

            // Words of one character or fewer are skipped. Each word and its replacement are
            // taken as plain text, so "+", "(" or "$" in a word stay as typed.
            if(words[i].length() > 1) {
                // The colored_text resource is a format string that takes the color and then the
                // word.
                htmlText = htmlText.replace(words[i], String.format(context.getString(R.string.colored_text), hexColor, words[i]));
            }
        }

        view.setText(Html.fromHtml(htmlText));
    }

    public static String colorToHex(Context context, int colorResourceId) {

        // Masking drops the alpha byte, e.g. 0x80336699 becomes "#336699"; %06X keeps leading
        // zeros, so 0xFF0000FF gives "#0000FF".
        return String.format("#%06X", (0xFFFFFF & context.getResources().getColor(colorResourceId)));
    }

    public static void applyTypeface(ViewGroup layout, Typeface typeface) {

        int count = layout.getChildCount();

        View child;

        for (int i = 0; i < count; i++) {
            child = layout.getChildAt(i);
            if(child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof  ViewGroup) {
                // Nested groups are walked recursively; a TextView subclass such as Button is
                // matched by the first branch.
                applyTypeface((ViewGroup) child, typeface);
            }
        }
    }

    public static void setHtmlText(int resId, TextView view, boolean hasTelephony) {

        Context context = view.getContext();

        if(hasTelephony) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setText(Html.fromHtml(context.getString(resId)));
        } else {
            // Without telephony the HTML is reduced to plain text, so links and styling are
            // dropped.
            view.setText(Html.fromHtml(context.getString(resId)).toString());
        }
    }

    public static void setHtmlTextOrLink(int htmlResId, TextView view, boolean hasTelephony, int textResId) {

        Context context = view.getContext();

        if(hasTelephony) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setText(Html.fromHtml(context.getString(htmlResId)));
        } else {
            // Without telephony a separate resource, textResId, is shown, and its links are not
            // clickable.
            view.setLinksClickable(false);
            view.setText(Html.fromHtml(context.getString(textResId)));
        }
    }

    public static void setHtmlTextById(int htmlResId, View parentView, int textViewId, int textResId) {

        Context context = parentView.getContext();
        // The TextView is looked up by id under parentView and cast; telephony support decides
        // between htmlResId and textResId.
        setHtmlTextOrLink(htmlResId, (TextView) parentView.findViewById(textViewId), NetworkChecker.hasTelephony(context), textResId);
    }

    public static void sendEmail(Activity activity, String address) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email, and the address
        // goes in as a one-element array.
        intent.setType("message/rfc822");
        final String[] mailTo = {address};
        intent.putExtra(Intent.EXTRA_EMAIL, mailTo);

        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.try_send_email)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, activity.getString(R.string.email_clients_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    public static long plusThreeMonths(long time) {

        // Adds a fixed 7 889 231 490 ms, a quarter of an average year; the double sum is truncated
        // back to long.
        return (long)(time + (7.88923149 * Math.pow(10, 9)));
    }

    public static void showDialog(FragmentManager fragmentManager, String tag, DialogFragment dialog) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(tag);

        // Removing an existing fragment with the same tag in the same transaction keeps a second
        // call from leaving two dialogs.
        if(prev != null) {
            transaction.remove(prev);
        }

        dialog.show(transaction, tag);
    }

    public static void hideKeyboard(TextView view, Context context) {

        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void scrollToCurrentTab(TabHost tabHost, HorizontalScrollView scrollView) {

        int selectedTab = tabHost.getCurrentTab();
        View selectedTabView = tabHost.getTabWidget().getChildTabViewAt(selectedTab);
        // Scrolls so the selected tab starts a quarter of its width from the left edge, e.g. left
        // 400 and width 200 scroll to 350.
        int quarterWidth = selectedTabView.getWidth() / 4;
        scrollView.scrollTo(selectedTabView.getLeft() - quarterWidth, 0);
    }

    @SuppressLint("InflateParams")
    public static View createTabTitle(String title, LayoutInflater inflater) {

        // Inflating with a null root returns the layout's own root view unattached, and the lint
        // warning about this is suppressed.
        View tabTitle = inflater.inflate(R.layout.tab_title, null);
        TextView tab_text = (TextView) tabTitle.findViewById(R.id.tabTextView);
        tab_text.setText(title);

        return tabTitle;
    }

    public static String formatNumber(String number) {

        Double num = Double.valueOf(number);

        // Example with comma grouping: "1234567.6" rounds to 1234568, formats as "1,234,568" and
        // becomes "1 234 568"; zero or negative input gives an empty string.
        return (num > 0) ?  new DecimalFormat("#,###,###").format(Math.round(num)).replace(",", " ") : "";
    }
}
