// Stand-in for SectionedBaseAdapter of the pinned-header list view library
// (za.co.immedia.pinnedheaderlistview), written from the app's callers: a BaseAdapter that lays
// each section out as one header row followed by its items.
package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int ITEM_VIEW_TYPE = 0;
    private static final int HEADER_VIEW_TYPE = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /**
     * Each section counts its header row plus its items.
     */
    @Override
    public final int getCount() {
        // Recounted on every call, where the library caches the counts and clears them in
        // notifyDataSetChanged.
        int count = 0;
        for (int i = 0, sections = getSectionCount(); i < sections; i++) {
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    /**
     * The item at a list position, or null for a header row.
     */
    @Override
    public final Object getItem(int position) {
        if (isHeader(position)) {
            return null;
        }
        return getItem(getSectionIndex(position), getPositionInSection(position));
    }

    @Override
    public final long getItemId(int position) {
        if (isHeader(position)) {
            return 0;
        }
        return getItemId(getSectionIndex(position), getPositionInSection(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (isHeader(position)) {
            return getSectionHeaderView(getSectionIndex(position), convertView, parent);
        }
        return getItemView(getSectionIndex(position), getPositionInSection(position), convertView, parent);
    }

    /**
     * Headers and items have their own view types, so a recycled view goes back to the same kind
     * of row.
     */
    @Override
    public final int getItemViewType(int position) {
        return isHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public final int getViewTypeCount() {
        // Fixed at two here; the library adds getItemViewTypeCount and
        // getSectionHeaderViewTypeCount, which subclasses can override.
        return 2;
    }

    /**
     * The section a list position falls in: its header row or one of its items.
     */
    public final int getSectionIndex(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            int end = start + getCountForSection(i) + 1;
            if (position >= start && position < end) {
                return i;
            }
            start = end;
        }
        return 0;
    }

    /**
     * The index of a list position's item within its section, or -1 for a header row.
     */
    public final int getPositionInSection(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            int end = start + getCountForSection(i) + 1;
            if (position >= start && position < end) {
                return position - start - 1;
            }
            start = end;
        }
        return 0;
    }

    public final boolean isHeader(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            if (position == start) {
                return true;
            }
            if (position < start) {
                return false;
            }
            start += getCountForSection(i) + 1;
        }
        return false;
    }
}
