package com.sytetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class Gallery120893Test {
    private Application app;
    private Gallery120893 gallery;
    private RecyclerView recycler;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gallery = Robolectric.setupActivity(Gallery120893.class);
        recycler = gallery.findViewById(R.id.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        idle();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void galleryShowsTitleAndThumbnails() {
        assertEquals("Art Minato Namikaze Wallpaper", gallery.getActionBar().getTitle());
        String[] photos = app.getResources().getStringArray(R.array.Gallery120893_photo_index_files);
        assertEquals(photos.length, recycler.getAdapter().getItemCount());
        assertEquals(photos.length, recycler.getChildCount());
        ImageView thumbnail = recycler.getChildAt(0).findViewById(R.id.thumbnail);
        assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
    }

    @Test
    public void tapOpensPhotoAndUpReturnsToGallery() throws Exception {
        recycler.getChildAt(1).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery120893_Content.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("index_position", -1));

        Gallery120893_Content content = Robolectric.buildActivity(Gallery120893_Content.class, open).setup().get();
        idle();
        assertEquals(110, ((BitmapDrawable) content.photo.getDrawable()).getBitmap().getWidth());

        ShadowActivity shadow = shadowOf(content);
        assertTrue(shadow.clickMenuItem(android.R.id.home));
        assertEquals(Gallery120893.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }
}
