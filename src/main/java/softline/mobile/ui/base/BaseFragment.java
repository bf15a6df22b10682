/*
 * Shared helpers for the app's fragments: preloader toggling on this fragment's view, text and
 * HTML setters for child TextViews, a two-colour title line, and keyboard hiding on scroll.
 * setLoading tolerates a missing view or preloader, while setPreloaderVisible and the text setters
 * need both the view and the id to exist. hideKeyboard is package-level and static so that
 * BaseScrollListener can call it with any view of the window.
 */
package softline.mobile.ui.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import softline.mobile.R;
import softline.mobile.ui.elements.TrackableScrollView;
import softline.mobile.util.ViewUtils;

/**
 * Base of the app's fragments. From ConnectedFragment it has the application context in context
 * (set in onCreate) and isOnline; it adds the preloader and text helpers its screens share.
 */
public abstract class BaseFragment extends ConnectedFragment {

    /**
     * Format of the images kept in the disk caches; PNG keeps transparent backgrounds.
     */
    public static final Bitmap.CompressFormat IMAGE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    /**
     * How long stored server data (product pages, prices) stays fresh: a day, the period of the
     * VIP products sync.
     */
    public long getCacheLifetime() {
        return DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Shows the dialog in the activity's fragment manager, replacing one under the same tag.
     */
    public void showDialog(String tag, DialogFragment dialog) {
        // getActivity() must be non-null, so this is for use while the fragment is attached.
        ViewUtils.showDialog(getActivity().getSupportFragmentManager(), tag, dialog);
    }

    /**
     * Shows the preloader (R.id.preloaderContainer of this fragment's view) while loading and
     * hides it after. Does nothing without a view or in a layout without a preloader.
     */
    public void setLoading(boolean isLoading) {
        View view = getView();
        if (view != null) {
            View preloader = view.findViewById(R.id.preloaderContainer);
            if (preloader != null) {
                preloader.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Unlike setLoading there are no null checks: it needs a created view that contains
     * preloaderId.
     */
    protected void setPreloaderVisible(boolean visible, int preloaderId) {
        getView().findViewById(preloaderId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The id must name a TextView under parent, or the cast fails.
     */
    protected void setTextById(View parent, int textViewId, String text) {
        ((TextView) parent.findViewById(textViewId)).setText(text);
    }

    protected void setHtmlTextViewText(View parent, int textViewId, String html) {
        // Html.fromHtml fails on null, which an event section may be.
        ((TextView) parent.findViewById(textViewId)).setText(html != null ? Html.fromHtml(html) : "");
    }

    /**
     * Shows "title subcategory" in one view, the title in titleColorId and the rest in
     * textColorId. A null or empty subcategory hides the view.
     */
    protected void setSubcategory(View parent, int textViewId, String title, String subcategory,
                                  int titleColorId, int textColorId) {
        TextView view = (TextView) parent.findViewById(textViewId);
        // A view hidden here is shown again by a later call with text, at the setVisibility below.
        if (subcategory == null || subcategory.length() == 0) {
            view.setVisibility(View.GONE);
            return;
        }
        // With title "Type" and subcategory "Books", the text is "Type Books". Span 0..4 gets
        // titleColorId, and span 4..10 (the space and the rest) gets textColorId.
        SpannableString text = new SpannableString(title + " " + subcategory);
        text.setSpan(new ForegroundColorSpan(getResources().getColor(titleColorId)), 0, title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(getResources().getColor(textColorId)), title.length(),
                text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Scrolling the content hides the soft keyboard, e.g. one left open by the action bar's
     * search box.
     */
    protected void setupScrollListener(TrackableScrollView scrollView, final View rootView) {
        scrollView.setScrollChangeListener(new TrackableScrollView.ScrollChangeListener() {
            @Override
            public void onScrollChanged(TrackableScrollView view, int x, int y, int oldX, int oldY) {
                // Runs on every scroll step, not only the first; rootView supplies the window
                // token.
                hideKeyboard(rootView);
            }
        });
    }

    /**
     * The base only installs scrollListener; BaseListFragment's override also records listView in
     * list.
     */
    protected void initListView(ListView listView, View rootView, AbsListView.OnScrollListener scrollListener) {
        listView.setOnScrollListener(scrollListener);
    }

    static void hideKeyboard(View view) {
        // Flags 0 hides the keyboard without conditions, for whatever window the view belongs to.
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
