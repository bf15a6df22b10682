/*
 * Holds a row's TextView, kept in the row tag by FilterSelectAdapter.
 */
package softline.mobile.ui.event;

import android.widget.TextView;

public class ViewHolder {

    TextView textView;

    protected ViewHolder() {

    }
}
