/*
 * Drives the startup screen: it authorizes through the shared OAuth manager and runs five data
 * sync tasks, counting each finished step, and opens the main activity once six steps are done. A
 * missing network or a failure shows one reusable error dialog, and its retry button restarts the
 * whole load. The fragment is retained, so counters and flags survive activity recreation while
 * views and the dialog are rebuilt. A dialog open at detach is reopened by the next onCreateView.
 * A delayed runnable reveals the progress bar two seconds after the first view.
 */
package softline.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import softline.mobile.CustomApplication;
import softline.mobile.R;
import softline.mobile.util.CategorySync;
import softline.mobile.util.EventsSync;
import softline.mobile.util.LoadCallback;
import softline.mobile.util.OAuthManager;
import softline.mobile.util.RegionSync;
import softline.mobile.util.SyncCallback;
import softline.mobile.util.SyncTask;
import softline.mobile.util.VendorSync;
import softline.mobile.util.VipProductSync;
import softline.mobile.ui.MainActivity;
import softline.mobile.ui.base.BaseFragment;

public class SplashFragment extends BaseFragment implements Response.ErrorListener, LoadCallback, SyncCallback {
    private AlertDialog errorDialog;
    /**
     * Set by the delayed runnable; once true, later views show the progress bar immediately
     * instead of waiting again.
     */
    boolean delayElapsed = false;
    /**
     * Incremented only by onLoadComplete and reset to zero before a retry.
     */
    int loadedCount = 0;
    /**
     * True when a dialog was showing at detach; the next onCreateView reopens it and clears the
     * flag.
     */
    private boolean dialogPending = false;
    /**
     * Set by the retry button and read by the cancel listener.
     */
    boolean retryRequested = false;

    View progressBar;

    private OAuthManager syncManager;
    /**
     * Remembers which error variant was last shown, so a pending dialog reopens with the same
     * text.
     */
    private boolean serverError = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps counters and the manager across activity recreation, and onCreate then
        // runs once, so loading starts once.
        setRetainInstance(true);
        startLoading();
    }

    /**
     * The dialog is not cancelable by the user, so the cancel listener fires only after the retry
     * button calls cancel().
     */
    protected void buildErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message).setTitle(title);
        builder.setPositiveButton(R.string.repeat,
                new RetryClickListener(this));
        builder.setOnCancelListener(new DialogCancelListener(this));
        builder.setNegativeButton(R.string.exit,
                new ExitClickListener(this));
        builder.setCancelable(false);
        errorDialog = builder.create();
    }

    /**
     * Reuses an existing dialog and only swaps its title and message; a server error gets an empty
     * title.
     */
    protected void showConnectionError(boolean aServerError) {
        serverError = aServerError;
        if (!aServerError) {
            if (errorDialog == null) {
                buildErrorDialog(getString(R.string.no_internet_warning_title),
                        getString(R.string.no_internet_warning_message));
            } else {
                errorDialog.setTitle(getString(R.string.no_internet_warning_title));
                errorDialog.setMessage(getString(R.string.no_internet_warning_message));
            }
        } else {
            if (errorDialog == null) {
                buildErrorDialog("", getString(R.string.server_error_message));
            } else {
                errorDialog.setTitle("");
                errorDialog.setMessage(getString(R.string.server_error_message));
            }
        }
        errorDialog.show();
    }

    /**
     * Authorization and the five sync tasks start together, not one after another, and each
     * reports to onLoadComplete on its own.
     */
    protected void startLoading() {
        checkConnectionAndLoad();
        startSyncTasks();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_splash,
                container, false);

        progressBar = rootView.findViewById(R.id.splashPreloaderProgressBar);

        // Example: the first view schedules the runnable for 2000 ms; a view created after it
        // fired finds delayElapsed true and shows the bar at once.
        if (!delayElapsed) {
            Runnable doShowProgress = new ShowProgressRunnable(this);
            progressBar.postDelayed(doShowProgress, 2000);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (dialogPending) {
            showConnectionError(serverError);
            dialogPending = false;
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the delayed runnable, which may still fire, does not touch a destroyed view.
        progressBar = null;
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The dialog belongs to the old activity's window, so it is dismissed and dropped; the
        // next showConnectionError builds one on the new activity.
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
                dialogPending = true;
            }
            errorDialog = null;
        }
    }

    /**
     * Example: authorization plus five tasks reach six once and start the main activity; because
     * the test is equality, a later seventh call does nothing.
     */
    public void onLoadComplete() {
        loadedCount++;
        // five sync tasks plus the token check
        if (loadedCount == 6) {
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
    }

    /**
     * Online: with no request token and none in flight it requests one; with a request token but
     * no access token and nothing pending it requests the access token; otherwise it counts as
     * authorized. Offline: a stored access token is enough, and without one the no-internet dialog
     * appears and the step is not counted.
     */
    protected void checkConnectionAndLoad() {
        syncManager = CustomApplication.getSyncManager();
        if (isOnline()) {
            if (!syncManager.hasRequestToken() && !syncManager.isRequestingToken()) {
                // Lets the manager report back to this fragment.
                syncManager.setCallback(this);
                syncManager.startRequestToken();
            } else if (syncManager.hasRequestToken() && !syncManager.hasAccessToken() && !syncManager.isRequestPending()) {
                syncManager.setCallback(this);
                syncManager.startAccessToken();
            } else {
                onAuthorized();
            }
        } else {
            if (syncManager.hasAccessToken()) {
                onAuthorized();
            } else {
                showConnectionError(false);
            }
        }
    }

    @Override
    public void onAuthorized() {

        this.onLoadComplete();
    }

    @Override
    public void onAuthorizationFailed() {
        showConnectionError(true);
    }

    @Override
    public void onFinished() {
        showConnectionError(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is application-wide and outlives this fragment, so the fragment detaches
        // itself from it.
        if(syncManager != null) {
            syncManager.clearCallback();
        }
    }

    /**
     * Online and due runs sync(). Offline with no earlier update shows the no-internet dialog and
     * counts nothing. A task that is not due, or offline with earlier data, is counted as done at
     * once.
     */
    private void handleSyncTask(SyncTask syncTask) {
        boolean isOnline = isOnline();
        boolean isDue = syncTask.isDue();
        if(isOnline && isDue){
            syncTask.sync();
        } else {
            if(!isOnline && syncTask.getLastUpdate() == 0) {
                this.showConnectionError(false);
            }else{
                // скипаем текущий таск, если не пришло время для его выполнения или нет сети
                this.onLoadComplete();
            }
        }
    }

    protected void startSyncTasks() {
        // Five tasks are added; authorization is the sixth counted step.
        List<SyncTask> tasks = new ArrayList<SyncTask>(6);
        tasks.add(new CategorySync(context, this));
        tasks.add(new VendorSync(context, this));
        tasks.add(new EventsSync(context, this));
        tasks.add(new RegionSync(context, this));
        tasks.add(new VipProductSync(context, this));
        for (int i = 0; i < tasks.size(); i++) {
            SyncTask syncTask = tasks.get(i);
            this.handleSyncTask(syncTask);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        this.showConnectionError(true);
    }
}
