/*
 * Common base for the app's screens. onCreate restores the saved title, then calls initLayout
 * before setupActionBar, so the action bar is set up only after the subclass's layout exists.
 * applyTitle pushes getTitleText into the action bar and records it in screenTitle, which
 * onSaveInstanceState stores under screenTitleKey. The home button builds one menu dialog on first
 * use and reuses it after that, and onDestroy dismisses it. A dialog row index maps through
 * openMenuItem to the catalog or the events activity.
 */
package softline.mobile.ui.base;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import softline.mobile.R;
import softline.mobile.ui.event.SeminarsActivity;
import softline.mobile.ui.product.CatalogActivity;
import softline.mobile.util.NetworkChecker;

/**
 * Base of the app's screens: sets the content view through initLayout and prepares the action
 * bar in onCreate. The action bar's home button opens the app's menu unless the screen handles
 * android.R.id.home itself.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Bundle key for screenTitle; it is static and not final, so one value is shared by every
     * screen.
     */
    protected static String screenTitleKey = "screen_title";

    /**
     * Null until setupActionBar runs; applyTitle skips the action bar while it is null.
     */
    protected ActionBar actionBar;
    /**
     * The title shown in the action bar; kept across recreation.
     */
    protected CharSequence screenTitle;
    /**
     * Built lazily by showMenu, reused on later home presses, and cleared in onDestroy.
     */
    protected AlertDialog menuDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start screenTitle stays null, so the action bar keeps its default title
        // unless getTitleText supplies one.
        if (savedInstanceState != null) {
            screenTitle = savedInstanceState.getCharSequence(screenTitleKey);
        }
        initLayout();
        setupActionBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the last applied title, which is null if applyTitle never received one.
        outState.putCharSequence(screenTitleKey, screenTitle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The menu dialog belongs to this window, so it is closed with it.
        if (menuDialog != null) {
            if (menuDialog.isShowing()) {
                menuDialog.dismiss();
            }
            menuDialog = null;
        }
    }

    /**
     * Sets the content view; called from onCreate before the action bar is set up.
     */
    protected abstract void initLayout();

    /**
     * The title for the action bar; null keeps the current one.
     */
    protected CharSequence getTitleText() {
        return screenTitle;
    }

    protected void setupActionBar() {
        // The content view must already be set, which is why onCreate runs initLayout first.
        actionBar = getActionBar();
        // Home opens the menu, or goes back on screens that handle android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        applyTitle();
    }

    /**
     * The FragmentManager re-attaches saved fragments inside super.onCreate, before a subclass has
     * restored its own fields; a subclass calls this once they are back, so the action bar shows
     * the title that belongs to those fragments.
     */
    protected void restoreFragments() {
        applyTitle();
    }

    protected void applyTitle() {
        // Subclasses supply the title by overriding getTitleText. A null result leaves both the
        // action bar and screenTitle unchanged.
        CharSequence title = getTitleText();
        if (title != null && actionBar != null) {
            actionBar.setTitle(title);
            screenTitle = title;
        }
    }

    public boolean isOnline() {
        return new NetworkChecker(this).isOnline();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showMenu();
            return true;
        }
        // Items other than home go to the framework's default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The app's menu: the main menu titles with their icons, the same pairs the home screen shows;
     * row 0 opens the catalog and row 1 the events.
     */
    protected void showMenu() {
        if (menuDialog == null) {
            String[] titles = getResources().getStringArray(R.array.main_menu_titles);
            // Icons pair with titles by index; the two entries match rows 0 and 1 of openMenuItem.
            Integer[] icons = {R.drawable.main_menu_catalog_selector, R.drawable.main_menu_events_selector};
            String caption = getString(R.string.app_name);
            SlidingMenuAdapter menuAdapter = new SlidingMenuAdapter(this, this, titles, caption,
                    R.layout.sliding_menu_item, icons);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(caption);
            builder.setAdapter(menuAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the row index of the clicked adapter item.
                    openMenuItem(which);
                }
            });
            menuDialog = builder.create();
        }
        menuDialog.show();
    }

    protected void openMenuItem(int position) {
        // Indexes other than 0 and 1 leave intent null and start nothing.
        Intent intent = null;
        switch (position) {
            case 0:
                intent = new Intent(this, CatalogActivity.class);
                break;
            case 1:
                intent = new Intent(this, SeminarsActivity.class);
                break;
            default:
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }
}
