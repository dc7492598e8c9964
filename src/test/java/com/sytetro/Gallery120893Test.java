/*
 * Robolectric tests that launch the gallery activity, lay out its grid and exercise it. They cover
 * tapping a photo, up navigation, the context-menu wallpaper and share actions, storage permission
 * prompts and the asset content provider. launch builds a fresh activity and recycler before each
 * test. idle lets background image loads finish and their results post. contextItem builds a
 * child's context menu and picks an item by group id, and read and asset load bytes so that copied
 * or streamed files can be compared with the bundled photo.
 */
package com.sytetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class Gallery120893Test {
    private static final String PHOTOS = "Gallery120893/gallery_726725_353652_120893/";
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Application app;
    private Gallery120893 gallery;
    private RecyclerView recycler;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gallery = Robolectric.setupActivity(Gallery120893.class);
        recycler = gallery.findViewById(R.id.recycler);
        // Measuring and laying out at 480×800 makes the recycler create and bind its child views,
        // so getChildAt returns items.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        idle();
    }

    private static void idle() throws InterruptedException {
        // Alternates real sleeps with runs of the main looper, 25 × 20 ms, about half a second in
        // all, so AsyncTask background work can finish and its onPostExecute can run.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The group id selects the action: in these tests group 1 leads to the wallpaper flow and
     * group 3 to sharing.
     */
    private MenuItem contextItem(int position, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        recycler.getChildAt(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no item in group " + group);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private byte[] asset(int position) throws Exception {
        // Positions start at zero while asset names start at 1, so position 0 reads photo_1.jpg.
        return read(app.getAssets().open(PHOTOS + "photo_" + (position + 1) + ".jpg"));
    }

    private Intent nextChooserTarget() {
        // Actions are wrapped in a chooser, and the real target intent sits in EXTRA_INTENT.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void galleryShowsTitleAndThumbnails() {
        assertEquals("Art Minato Namikaze Wallpaper", gallery.getActionBar().getTitle());
        String[] photos = app.getResources().getStringArray(R.array.Gallery120893_photo_index_files);
        assertEquals(photos.length, recycler.getAdapter().getItemCount());
        // Child count equal to item count means every thumbnail was laid out within 480×800.
        assertEquals(photos.length, recycler.getChildCount());
        ImageView thumbnail = recycler.getChildAt(0).findViewById(R.id.thumbnail);
        assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
    }

    @Test
    public void tapOpensPhotoAndUpReturnsToGallery() throws Exception {
        recycler.getChildAt(1).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery120893_Content.class.getName(), open.getComponent().getClassName());
        // Tapping the second child passes its position, 1, as index_position.
        assertEquals(1, open.getIntExtra("index_position", -1));

        Gallery120893_Content content = Robolectric.buildActivity(Gallery120893_Content.class, open).setup().get();
        idle();
        assertEquals(110, ((BitmapDrawable) content.photo.getDrawable()).getBitmap().getWidth());

        ShadowActivity shadow = shadowOf(content);
        // Home is handled: it restarts the gallery as the parent and finishes the content
        // activity.
        assertTrue(shadow.clickMenuItem(android.R.id.home));
        assertEquals(Gallery120893.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }

    @Test
    public void wallpaperChooserGetsCopiedPhoto() throws Exception {
        // Granting storage first skips the permission request, so the chooser starts at once.
        shadowOf(app).grantPermissions(STORAGE);
        gallery.onContextItemSelected(contextItem(0, 1));
        Intent attach = nextChooserTarget();
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The attached data points into MediaStore's external images collection, not at the asset
        // itself.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Art Minato Namikaze Wallpaper");
        // A second save gets wallpaper1.jpg instead of replacing wallpaper.jpg, and each file must
        // match its bundled asset byte for byte.
        assertArrayEquals(asset(0), read(new FileInputStream(new File(dir, "wallpaper.jpg"))));
        gallery.onContextItemSelected(contextItem(2, 1));
        assertArrayEquals(asset(2), read(new FileInputStream(new File(dir, "wallpaper1.jpg"))));
    }

    @Test
    public void wallpaperAsksForStoragePermission() {
        gallery.onContextItemSelected(contextItem(0, 1));
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // Request code 2 is the code that onRequestPermissionsResult must be called back with to
        // resume the wallpaper action.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
        // The request appears as a started permission activity; popping it here lets
        // nextChooserTarget see the chooser later.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(STORAGE);
        // A granted result resumes the pending wallpaper action without a second menu selection.
        gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, nextChooserTarget().getAction());
    }

    @Test
    public void rationaleDialogAsksForPermissionOnOk() {
        // With a rationale required, a dialog explains the need first, and no request is made
        // until its OK button is pressed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        gallery.onContextItemSelected(contextItem(0, 1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.file_save_permission_request), shadowOf(dialog).getMessage());
        assertEquals(null, shadowOf(gallery).getLastRequestedPermission());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog delivers button clicks through a Handler message, so the looper must run
        // before the request exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void wallpaperSetDirectlyWhenNoChooserResolves() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // checkActivities makes startActivity fail when nothing resolves the intent, so the
        // chooser cannot open and the wallpaper is set through WallpaperManager instead.
        shadowOf(app).checkActivities(true);
        gallery.onContextItemSelected(contextItem(1, 1));
        assertEquals(110, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

        // The success toast follows the WALLPAPER_CHANGED broadcast, which is sent here by hand
        // and processed while idling.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsOverReadableStream() throws Exception {
        gallery.onContextItemSelected(contextItem(1, 3));
        Intent send = nextChooserTarget();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share URI is the provider authority plus the asset path, which FileAssetProvider
        // strips of its slash to open the same file.
        assertEquals("content://com.sytetro.provider.FileAssetProvider/" + PHOTOS + "photo_2.jpg", stream.toString());
        // Reading through the content resolver runs openAssetFile end to end.
        assertArrayEquals(asset(1), read(app.getContentResolver().openInputStream(stream)));
    }

    @Test(expected = FileNotFoundException.class)
    public void providerRefusesMissingAsset() throws Exception {
        app.getContentResolver().openInputStream(
                Uri.parse("content://com.sytetro.provider.FileAssetProvider/" + PHOTOS + "none.jpg"));
    }
}
