/*
 * Base for cursor adapters whose rows load images over the network; it stores the Volley
 * ImageLoader given by the caller for subclasses to use when binding.
 */
package softline.mobile.ui.base;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;

import com.android.volley.toolbox.ImageLoader;

/**
 * Cursor adapter whose rows, inflated from layout, show network images through imageLoader;
 * subclasses bind the rows.
 */
public abstract class ImageCursorAdapter extends ResourceCursorAdapter {

    protected ImageLoader imageLoader;

    public ImageCursorAdapter(Context context, int layout, Cursor c, int flags, ImageLoader imageLoader) {
        super(context, layout, c, flags);
        this.imageLoader = imageLoader;
    }
}
