/*
 * Full-screen detail view of one gallery photo. It builds a bare ImageView as its content, then
 * picks the asset named by the intent's index_position extra. It shows that asset through the
 * shared ImageCache and falls back to an ImageLoadTask when the bitmap is not cached. Up
 * navigation returns to the first class in the activity_000_classes array.
 */
package com.sytetro;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

public class Gallery120893_Content extends AndromoActivity {
    protected ImageView photo;

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery120893_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        photo = new ImageView(this);
        this.setContentView(photo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery120893_activity_title);

        // A missing extra defaults to position 0, the first entry of the files array.
        int position = getIntent().getIntExtra("index_position", 0);
        String[] files = getResources().getStringArray(R.array.Gallery120893_photo_files);
        String assetPath = "Gallery120893/gallery_726725_353652_120893/" + files[position];

        // The tag records which asset this view should show, and the load task checks it before
        // setting its result.
        photo.setTag(assetPath);
        ImageCache imageLoader = ImageCache.getInstance(this);
        BitmapDrawable drawable = imageLoader.loadBitmap(assetPath, new ImageLoadTask(photo, assetPath));
        // Null means a cache miss: the task already started by loadBitmap sets the image later. A
        // hit is shown immediately.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
    }
}
