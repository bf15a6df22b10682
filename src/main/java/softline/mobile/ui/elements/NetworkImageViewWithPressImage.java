/*
 * Every image change ends in showStateImage, which picks the pressed or normal bitmap from the
 * drawable state. It calls the parent setter only when that pick differs from shownBitmap.
 * setImageUrls starts the pressed request through PressedImageListener, then hands the normal URL
 * to NetworkImageView, whose results come back through the overridden setters. Until normalBitmap
 * is set, presses and pressed images change nothing on screen.
 */
package softline.mobile.ui.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image with a second image for the pressed state. The normal image loads as in
 * NetworkImageView; the pressed one loads beside it and is shown while the drawable state is
 * pressed (also when the state comes from the parent through duplicateParentState). Until the
 * normal image has arrived, the default image resource is left as it is.
 */
public class NetworkImageViewWithPressImage extends NetworkImageView {

    /**
     * Null until the normal image arrives, and null again after setImageResource; showStateImage
     * does nothing while it is null.
     */
    protected Bitmap normalBitmap;
    protected Bitmap pressedBitmap;
    /**
     * Last bitmap given to the parent setter. It is cleared whenever the image changes some other
     * way, so the next pick is pushed again rather than skipped.
     */
    protected Bitmap shownBitmap;
    /**
     * Kept so the next setImageUrls call can cancel a request that is still running.
     */
    protected ImageLoader.ImageContainer pressedContainer;

    public NetworkImageViewWithPressImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrls(String url, String pressedUrl, ImageLoader imageLoader) {
        // A recycled view drops the previous row's pressed image and request.
        if (pressedContainer != null) {
            pressedContainer.cancelRequest();
            pressedContainer = null;
        }
        pressedBitmap = null;
        if (!TextUtils.isEmpty(pressedUrl)) {
            // ImageLoader.get may answer from its cache inside this call, so pressedBitmap can
            // already be set when it returns.
            pressedContainer = imageLoader.get(pressedUrl, new PressedImageListener());
        }
        setImageUrl(url, imageLoader);
    }

    /**
     * NetworkImageView delivers the loaded normal image (or null) here.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Clearing shownBitmap makes showStateImage push this bitmap even when it is the same
        // object that was shown before.
        normalBitmap = bitmap;
        shownBitmap = null;
        showStateImage();
        // showStateImage returns early when normalBitmap is null, so the parent has to be cleared
        // here.
        if (bitmap == null) {
            super.setImageBitmap(null);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Dropping normalBitmap keeps a later press or a late pressed image from putting an old
        // bitmap over this resource.
        normalBitmap = null;
        shownBitmap = null;
        super.setImageResource(resId);
    }

    @Override
    protected void drawableStateChanged() {
        // super runs first, so getDrawableState already holds the new state when showStateImage
        // reads it.
        super.drawableStateChanged();
        showStateImage();
    }

    protected boolean isStatePressed() {
        for (int state : getDrawableState()) {
            if (state == android.R.attr.state_pressed) {
                return true;
            }
        }
        return false;
    }

    protected void showStateImage() {
        if (normalBitmap == null) {
            return;
        }
        // Example: while the view is pressed but the pressed image has not come, normalBitmap
        // shows; when it arrives, the listener calls this again and swaps it in.
        Bitmap bitmap = isStatePressed() && pressedBitmap != null ? pressedBitmap : normalBitmap;
        // drawableStateChanged runs on every state change, such as focus, so the identity check
        // skips calls that would set the same bitmap.
        if (bitmap != shownBitmap) {
            shownBitmap = bitmap;
            super.setImageBitmap(bitmap);
        }
    }

    class PressedImageListener implements ImageLoader.ImageListener {

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // An immediate answer without a bitmap only means the request has started.
            if (response.getBitmap() != null) {
                pressedBitmap = response.getBitmap();
                showStateImage();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Without a pressed image the normal one stays shown while pressed.
            pressedBitmap = null;
        }
    }
}
