/*
 * Holds the selected vendor id, a parent id and the header text, and copies the text and enabled
 * state onto a TextView while one is attached. The text and disabled state are kept even with no
 * view attached, so attachView can apply them to a new view after the old one is gone. detachView
 * drops only the view reference.
 */
package softline.mobile.ui.base;

import android.content.res.Resources;
import android.widget.TextView;

public class VendorHeader {
    private int vendorId;
    private int parentId = 0;
    private String headerText;
    private Resources resources;
    private TextView headerView;
    private boolean headerDisabled = false;

    public VendorHeader(int id, Resources resources) {
        vendorId = id;
        this.resources = resources;
    }

    public void setHeaderText(String text) {
        headerText = text;
        // Updates an attached view at once; with no view attached, the text waits for attachView.
        refreshHeader();
    }

    public void setVendorId(int vendorId) {
        // Changing the id leaves the view alone; callers set the text separately.
        this.vendorId = vendorId;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getParentId() {
        return parentId;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderVisibility(int visibility) {
        if (headerView != null) {
            headerView.setVisibility(visibility);
        }
    }

    public void refreshHeader() {
        if (headerView != null) {
            headerView.setText(headerText);
        }
    }

    public void attachView(TextView view) {
        // A null argument keeps the current view, if there is one, and refreshHeader still applies
        // the text again.
        if (view != null) {
            headerView = view;
            headerView.setEnabled(!headerDisabled);
        }
        refreshHeader();
    }

    public boolean isDisabled() {
        return headerDisabled;
    }

    public void setDisabled(boolean disabled) {
        if (headerView != null) {
            headerView.setEnabled(!disabled);
        }
        // The flag is stored even without a view, so a later attachView enables or disables the
        // new view to match.
        headerDisabled = disabled;
    }

    public void detachView() {
        headerView = null;
    }
}
