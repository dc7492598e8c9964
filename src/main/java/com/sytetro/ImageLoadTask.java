/*
 * Decodes one asset image off the main thread and adds it to ImageCache. Back on the main thread,
 * it shows the image in its ImageView, unless the view has since been tagged with another path.
 */
package com.sytetro;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String assetPath;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        Resources resources = imageView.getContext().getResources();
        // try-with-resources closes the asset stream after decoding, and also when opening or
        // decoding fails.
        try (InputStream in = resources.getAssets().open(assetPath)) {
            BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(in));
            // The cache is filled from the background thread, so later loadBitmap calls for this
            // path hit even if the view no longer wants it.
            ImageCache.getInstance(imageView.getContext()).put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // The tag check keeps a late result from landing in a view that now shows another photo.
        if (drawable != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
