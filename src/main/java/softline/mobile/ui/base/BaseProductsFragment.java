/*
 * Shows a paged product list for one parent id and list type, reading pages from the local product
 * content provider and asking the server when a page is missing. Loading starts in onCreateView
 * through LoadPageTask. A server reply arrives in onResponse and is written by SaveProductsTask,
 * which then runs LoadPageTask again for the current page. LoadNextPageTask, installed as the
 * scroll listener, asks for currentPage + 1. Two warning dialogs, one for no connection and one
 * for a stale cache, are dropped in onDetach and rebuilt on the next onCreateView, because the
 * instance is retained while its activity is replaced.
 */
package softline.mobile.ui.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import softline.mobile.R;
import softline.mobile.util.DateFormatter;

public abstract class BaseProductsFragment extends ProductListFragment implements DialogInterface.OnShowListener {
    protected int parentId;
    protected String parentName;
    protected String productsPath;
    /**
     * Built lazily on first use and reset to null in onDetach, so each attached activity gets its
     * own dialog window.
     */
    protected AlertDialog internetWarningDialog;
    protected AlertDialog expiredWarningDialog;
    /**
     * Set when onDetach closes a dialog that was showing, so onCreateView shows it again for the
     * new activity and then clears the flag.
     */
    protected boolean internetDialogDismissed = false;
    protected boolean expiredDialogDismissed = false;
    /**
     * Creation time of the cached first page. LoadPageTask sets it when the cache is past its
     * lifetime and the device is offline, and it is kept so the expired warning can be rebuilt
     * after a detach.
     */
    protected long expiredSince = 0;

    @Override
    public void onResponse(Object response) {
        // Responses are passed on as JSON to handleResponse, which saves them off the UI thread.
        handleResponse((JSONObject) response);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps parentId, the page state and the dialog flags while the
        // activity is re-created; only views and dialogs are rebuilt.
        setRetainInstance(true);
        productsPath = context.getResources().getString(R.string.path_products);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The dialogs belong to the departing activity's window, so they are dismissed and
        // released here. The flags record whether each one was visible, so it can be shown again.
        if (internetWarningDialog != null) {
            if (internetWarningDialog.isShowing()) {
                internetWarningDialog.dismiss();
                internetDialogDismissed = true;
            }
            internetWarningDialog = null;
        }
        if (expiredWarningDialog != null) {
            if (expiredWarningDialog.isShowing()) {
                expiredWarningDialog.dismiss();
                expiredDialogDismissed = true;
            }
            expiredWarningDialog = null;
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // LoadPageTask.onPreExecute sets loaded, so a retained fragment whose first load already
        // started does not query again when only its view is recreated.
        if (!loaded) {
            createLoadTask().execute(currentPage);
        }
        if (internetDialogDismissed) {
            showNoInternetDialog();
            internetDialogDismissed = false;
        }
        if (expiredDialogDismissed) {
            showExpiredWarning(true, expiredSince);
            expiredDialogDismissed = false;
        }
        return rootView;
    }

    /**
     * The same selection is used with selectionArgs both to query and to delete cached products.
     * Its placeholders must take the parent id first and the list type second.
     */
    abstract protected String getSelection();

    protected String[] selectionArgs() {
        return new String[]{String.valueOf(parentId), String.valueOf(getListType())};
    }

    public void handleResponse(JSONObject json) {
        // The try covers only creating and starting the task; exceptions thrown later inside the
        // background save do not reach this handler.
        try {
            createSaveTask().execute(json);
        } catch (Exception ex) {
            showError();
            ex.printStackTrace();
        }
    }

    protected void showNoInternetDialog() {
        // The dialog is built once and reused while attached. Its Back button finishes the host
        // activity through FinishClickListener.
        if (internetWarningDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.no_internet_warning_message_for_products)
                    .setTitle(R.string.no_internet_warning_title);
            builder.setNeutralButton(R.string.back, new FinishClickListener(this));
            internetWarningDialog = builder.create();
            internetWarningDialog.setOnShowListener(this);
        }
        // Hides the footer that LoadPageTask shows while a page is loading.
        setFooterVisible(false);
        internetWarningDialog.show();
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

    protected void showExpiredWarning(boolean force, long lastModified) {
        // The time of the last showing is kept in the default shared preferences, so the
        // once-a-day limit holds across fragment and activity instances.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        long lastShown = prefs.getLong("open_expired_products_warning_dialog", 0);
        // Shown at most once per 24 hours unless force is set.
        if ((System.currentTimeMillis() - lastShown > DateUtils.DAY_IN_MILLIS) || force) {
            // The message with lastModified is fixed when the dialog is first built; a later one is
            // ignored until onDetach drops the dialog.
            if (expiredWarningDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(String.format(getString(R.string.no_internet_warning_message_for_expired_products), DateFormatter.formatDateTime(lastModified)));
                builder.setNeutralButton(R.string.continue_work, null);
                expiredWarningDialog = builder.create();
            }
            setFooterVisible(false);
            expiredWarningDialog.show();
            // The time is stored for forced showings too. For example, if the warning shows at
            // 10:00, an unforced call at 18:00 the same day is skipped and one at 10:01 the next
            // day is shown.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("open_expired_products_warning_dialog", System.currentTimeMillis());
            editor.commit();
        }
    }

    @Override
    protected ProductScrollListener createScrollListener() {
        // Paging forward is done by LoadNextPageTask, which goes through createLoadTask.
        return new LoadNextPageTask(this);
    }

    /**
     * Factory methods let subclasses substitute their own tasks. Each call returns a new task,
     * because an AsyncTask can execute only once.
     */
    protected SaveProductsTask createSaveTask() {
        return new SaveProductsTask(this);
    }

    protected LoadPageTask createLoadTask() {
        return new LoadPageTask(this);
    }
}
