/*
 * Binds one cursor row of a product list to its row view: the title comes from the "name" column,
 * the description from the subclass, and a network image from the "image" column. A placeholder
 * image is chosen from the row's "entity_type" before the image URL is set, so that vendors,
 * categories and products each get a matching stub.
 */
package softline.mobile.ui.base;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import softline.mobile.R;

public abstract class BaseProductCursorAdapter extends ImageCursorAdapter {
    public BaseProductCursorAdapter(Context context, int layout, Cursor c,
                                    int flags, com.android.volley.toolbox.ImageLoader imageLoader) {
        super(context, layout, c, flags, imageLoader);
    }

    protected void setDefaultImage(NetworkImageView imageView, Cursor cursor) {
        String entityType = cursor.getString
                (cursor.getColumnIndex("entity_type"));

        if (entityType.equals("vendor")) {
            imageView.setDefaultImageResId(R.drawable.vendor_stub);
        } else if (entityType.equals("category")) {
            imageView.setDefaultImageResId(R.drawable.category_default_selector);
        } else {
            // Any entity_type other than "vendor" or "category" falls back to the product stub,
            // including values that are not products.
            imageView.setDefaultImageResId(R.drawable.product_stub);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textView = (TextView) view
                .findViewById(R.id.productItemTitleTextView);

        textView.setText(cursor.getString(cursor
                .getColumnIndex("name")));

        textView = (TextView) view
                .findViewById(R.id.productItemDescriptionTV);

        textView.setText(getDescription(cursor));

        NetworkImageView imageView = (NetworkImageView) view
                .findViewById(R.id.productItemImageView);

        // The default image is set before setImageUrl, so the matching stub is in place while the
        // URL loads.
        setDefaultImage(imageView, cursor);

        imageView.setImageUrl(cursor.
                getString(cursor.getColumnIndex("image")), imageLoader);
    }

    protected abstract String getDescription(Cursor cursor);
}
