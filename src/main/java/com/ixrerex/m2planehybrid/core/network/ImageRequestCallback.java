/*
 * Shows a loaded bitmap in an image view and hides the view when loading or displaying fails.
 */
package com.ixrerex.m2planehybrid.core.network;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class ImageRequestCallback  extends AsyncCallbackAdapter<Bitmap>{

    private final ImageView imageView;

    public ImageRequestCallback(ImageView imageView){
        this.imageView = imageView;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        if (imageView !=null){
            try{
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            } catch(Exception e) {
                // A failure while setting the bitmap is handled like a load error, so the view is
                // hidden.
                onError(e);
            }
        }
    }

    /**
     * Overrides the adapter, so errors never reach Notifications; a null view is ignored.
     */
    @Override
    public void onError(Throwable e) {
        if (imageView != null) imageView.setVisibility(View.GONE);
    }
}
