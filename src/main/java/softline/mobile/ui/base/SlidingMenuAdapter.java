/*
 * Adapter for the sliding menu, with one row per entry in titles. Each row shows its title with
 * the icon of the same index on the left. Rows with an empty title are disabled, so they act as
 * separators that cannot be clicked. Rows are inflated from the host activity's layout inflater,
 * and the layout must contain slidingMenuItemTextView.
 */
package softline.mobile.ui.base;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import softline.mobile.R;

public class SlidingMenuAdapter extends BaseAdapter {

    final BaseActivity baseActivity;
    protected String[] titles;
    protected Activity hostActivity;
    protected Integer layoutId;
    protected String caption;
    /**
     * Must have at least as many entries as titles, because getView indexes both arrays by
     * position.
     */
    protected Integer[] iconIds;


    public SlidingMenuAdapter(BaseActivity activity, Activity fragmentHostActivity, String[] menuItemTitles, String menuTitle, Integer layoutResourceId, Integer[] iconResourceIds) {
        this.baseActivity = activity;
        hostActivity = fragmentHostActivity;
        titles = menuItemTitles;
        caption = menuTitle;
        layoutId = layoutResourceId;
        iconIds = iconResourceIds;
    }

    @Override
    public boolean isEnabled(int position) {
        // TextUtils.isEmpty treats a null title and an empty title alike, so both disable the row.
        if (TextUtils.isEmpty(titles[position])) return false;
        return true;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int i) {
        // Items carry no object or id; callers work from the row position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = hostActivity
                .getLayoutInflater();

        MenuItemHolder itemHolder;

        if (convertView == null) {
            // A new row gets a holder stored in its tag, and recycled rows reuse that holder.
            convertView = inflater.inflate(layoutId, null);
            itemHolder = new MenuItemHolder(this);
            itemHolder.textView = (TextView) convertView.findViewById(
                    R.id.slidingMenuItemTextView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (MenuItemHolder) convertView.getTag();
        }

        itemHolder.textView.setText(titles[position]);
        // An icon id of 0 shows no drawable.
        itemHolder.textView.setCompoundDrawablesWithIntrinsicBounds(iconIds[position],0,0,0);

        return convertView;
    }

}
