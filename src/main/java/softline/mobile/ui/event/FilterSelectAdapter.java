/*
 * Shows an array of text items in a list, marking the one at selectedPosition with the
 * blue_filter_select_mark drawable on the right and common_blue text. getView reuses row views
 * through ViewHolder and either highlights or clears each row it binds. setSelectedPosition moves
 * the mark and asks the list to redraw.
 */
package softline.mobile.ui.event;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import softline.mobile.R;

public class FilterSelectAdapter extends ArrayAdapter {

    protected Context context;
    protected int layoutResource;
    protected int textViewResId;

    protected int selectedPosition;

    /**
     * context must be an Activity, since getView casts it to inflate rows, and items must be
     * CharSequence values, since getView casts them for setText. A selectedPosition outside the
     * list, such as -1, marks no row.
     */
    public FilterSelectAdapter(Context context, int resource, int textViewResId, Object[] items, int selectedPosition) {
        super(context, resource, textViewResId, items);
        this.layoutResource = resource;
        this.context = context;
        this.textViewResId = textViewResId;
        this.selectedPosition = selectedPosition;
    }

    protected void highlightSelected(TextView textView) {
        Resources resource = textView.getResources();
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, resource.getDrawable(R.drawable.blue_filter_select_mark), null);
        textView.setTextColor(resource.getColor(R.color.common_blue));
    }

    /**
     * Needed for recycled rows: a view marked for an earlier position keeps its drawable and
     * colour unless they are reset here.
     */
    protected void clearHighlight(TextView textView) {
        Resources resource = textView.getResources();
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        textView.setTextColor(resource.getColorStateList(R.color.text_selector_standart));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = ((Activity)context).getLayoutInflater().inflate(layoutResource, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView)convertView.findViewById(textViewResId);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder)convertView.getTag();
        holder.textView.setText((CharSequence)getItem(position));

        // Every bound row is set one way or the other, so a reused view never carries the previous
        // row's state.
        if (position == selectedPosition)
            highlightSelected(holder.textView);
        else
            clearHighlight(holder.textView);

        return convertView;
    }

    public void setSelectedPosition(int newSelectedPosition) {
        this.selectedPosition = newSelectedPosition;
        notifyDataSetChanged();
    }
}
