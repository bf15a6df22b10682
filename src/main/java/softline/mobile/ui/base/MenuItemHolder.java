package softline.mobile.ui.base;

import android.widget.TextView;

/**
 * Row views cached in the row's tag so recycled rows skip findViewById.
 */
class MenuItemHolder {
    TextView textView;
    final SlidingMenuAdapter adapter;

    MenuItemHolder(SlidingMenuAdapter adapter) {
        this.adapter = adapter;
    }
}
