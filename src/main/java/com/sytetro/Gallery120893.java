/*
 * Shows a grid of photo thumbnails drawn from bundled assets. Tapping a thumbnail opens a detail
 * screen at that position, and a long press offers a context menu to set the picture as wallpaper
 * or share it. Context menu items carry the adapter position as their item id and the action as
 * their group id (1 for wallpaper, 3 for share), which onContextItemSelected decodes. Setting
 * wallpaper first checks storage permission, copies the asset into the public Pictures folder
 * under a free name, registers it with the media store and offers an "attach data" chooser. When
 * no app handles that chooser, it falls back to a helper or writes the asset directly through
 * WallpaperManager. wallpaperPending is set before a direct write and cleared by the receiver
 * registered in onCreate, which shows a success toast.
 */
package com.sytetro;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery120893 extends AndromoActivity {
    /**
     * Shared by all instances; isParentReachable asks it whether the "material" theme is applied.
     */
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

    PhotoAdapter adapter;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * -1 means not loaded yet; onCreate then reads it from PreferenceStore.
     */
    int sourceId = -1;
    private int selectedIndex = -1;

    /**
     * Set to 2 before the rationale dialog is shown, so a permission request from its OK button
     * reaches case 2 of onRequestPermissionsResult.
     */
    int permissionRequestCode;

    /**
     * Evaluated once, when the activity is constructed; it gates the wallpaper menu item, the
     * context menu listener and applyWallpaper.
     */
    private boolean wallpaperAllowed = !WallpaperSupport.isDisabled();
    private boolean shareAllowed = true;
    /**
     * True from the moment a direct wallpaper write starts until the wallpaper-changed broadcast
     * arrives or the write fails.
     */
    private boolean wallpaperPending = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Computed in onCreate before the adapter exists; ThumbnailHolder reads it to size every
     * thumbnail as a square.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 0 selects a linear list, 1 (the default) a grid with spacing, and any other value a linear
     * list.
     */
    private int layoutMode = 1;

    /**
     * Keeps the adapter position of the chosen photo while a permission request is in progress, so
     * the result callback can resume with it.
     */
    private int pendingItemId;

    private Uri copyAssetToGallery(int position, boolean wallpaper) {
        String assetPath = getAssetPath(position);
        if (assetPath == "") {
            return null;
        }

        String dataPath;
        File targetFile = null;

        Uri uri = Uri.parse(assetPath);

        if (uri == null) {
            return null;
        }

        String fileName = uri.getLastPathSegment();

        // Takes everything from the last dot onward, so the extension keeps its dot, e.g. ".jpg".
        String fileExtension = fileName.substring(fileName.lastIndexOf("."));

        if (wallpaper) {
            if (fileName == null || "".equals(fileName)) {
                fileName = "wallpaper";
                fileExtension = ".jpg";
            } else {
                fileExtension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        } else {
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                fileExtension = ".jpg";
            }
        }

        File file;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            // On API 8 and above the folder sits under the public Pictures directory; older
            // releases build the same location from the external storage root.
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Art Minato Namikaze Wallpaper");
        } else {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Art Minato Namikaze Wallpaper");
        }

        // Creates the folder on demand so that uniqueFilePath and the copy have a parent
        // directory.
        if (!file.exists()) {
            file.mkdirs();
        }
        String destinationPath = file.getAbsolutePath();

        if (destinationPath != null) {
            dataPath = uniqueFilePath(destinationPath, fileName, fileExtension);
        } else {
            dataPath = null;
        }

        Uri targetUri = null;

        if (dataPath != null) {
            targetUri = Uri.parse(dataPath);
            if (targetUri != null) {
                targetFile = new File(targetUri.getPath());
            }
        }

        if (targetFile != null) {
            try {
                copyStream(getResources().getAssets().openFd(assetPath), targetFile);
                // The media scanner broadcast makes gallery apps, and the media store query in
                // applyWallpaper, aware of the new file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return targetUri;
    }

    /**
     * Maps a position to an asset path through the photo_files array; an empty entry yields "".
     * The position must lie within the array bounds.
     */
    private String getAssetPath(int position) {
        String[] files = getResources().getStringArray(R.array.Gallery120893_photo_files);

        String assetPath;

        if(files[position] != "") {
            assetPath = "Gallery120893/gallery_726725_353652_120893/" + files[position];
        } else {
            assetPath = "";
        }

        return assetPath;
    }

    private static String uniqueFilePath(String dir, String name, String extension) {
        String fileName = name + extension;
        int count = 0;
        File file = new File(dir, fileName);

        while (file.exists()) {
            count++;
            fileName = name + count + extension;
            file = new File(dir, fileName);
        }

        return "file://" + dir + File.separator + fileName;
    }
    
    /**
     * Copies through an 8 KiB buffer until read returns -1. Errors are logged and rethrown, and
     * the finally block closes whichever streams were opened.
     */
    private static void copyStream(AssetFileDescriptor input, File output) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            byte[] buf = new byte[8192];
            int len;
            in = new BufferedInputStream(input.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(output));
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Uses one of two paths. On API 9+ or when the chooser is preferred, it copies the asset and
     * offers a "set as" chooser. Otherwise it streams the asset straight into WallpaperManager.
     */
    private void applyWallpaper(int position) {
        if (!wallpaperAllowed) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || ChooserFallback.isChooserPreferred()) {
            if (wallpaperAllowed) {
                String assetPath = getAssetPath(position);

                if (assetPath == "") {
                    return;
                }

                // wallpaperAllowed is true at this point, so the copy is always named "wallpaper"
                // plus the original extension.
                Uri originalUri = copyAssetToGallery(position, wallpaperAllowed);

                Uri targetUri = null;

                File currentFile = new File(originalUri.getPath());
                String filePath = currentFile.getAbsolutePath();

                // Look up an existing media store entry for the copied file
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);

                // Only the first matching row is used; its _ID is appended to the images content
                // URI, e.g. id 42 gives the external images URI followed by "/42".
                if (cursor != null && cursor.moveToFirst()) {
                    int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    targetUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                } else {
                    // Otherwise register the file with the media store
                    if (currentFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        // Registers the file with only its DATA column; insert returns the new
                        // row's content Uri or null.
                        targetUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }

                if (targetUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(targetUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // Launched in a new task so the chooser's target runs independently of this
                    // activity's task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {

                        super.startActivity(chooser);

                    } catch (ActivityNotFoundException e) {
                        // Reached only when no activity can handle the chooser: the fallback
                        // helper is preferred, and the direct WallpaperManager write is the last
                        // resort.
                        if (ChooserFallback.isAvailable()) {
                            ChooserFallback.show(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        // Set before setStream so that the wallpaper-changed
                                        // broadcast produced by the write finds it true and shows
                                        // the success toast.
                                        this.wallpaperPending = true;
                                        InputStream in = this.getResources().getAssets().open(assetPath);
                                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                                        wpm.setStream(in);
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioException) {
                                        // Cleared on failure so a later, unrelated wallpaper
                                        // change does not show a success toast.
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npException) {
                            }
                        }
                    }
                }
            }
        } else {
            // Direct path for older releases: no copy and no media store entry, just the asset
            // stream written as the wallpaper.
            try {
                String assetPath = getAssetPath(position);
                if (assetPath == "") {
                    return;
                }
                this.wallpaperPending = true;
                InputStream in = this.getResources().getAssets().open(assetPath);
                WallpaperManager wpm = WallpaperManager.getInstance(this);
                wpm.setStream(in);
                getActivityTitleForAnalytics();
            } catch (IOException e) {
                this.wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    public Gallery120893() {

    }

    @Override
    public String[] getParentClassNamesArray(){
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to a parent is offered only when the "material" theme is active.
        return themeChecker.hasTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery120893_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregisterReceiver in onDestroy; the receiver lives for the whole activity
        // lifetime.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, filter);

        if (sourceId == -1) {
            sourceId = PreferenceStore.getSourceId(this);
        }

        setToolbarTitle(R.string.Gallery120893_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            // Worked example: on a 1000x1920 display the start size is min(333, 640) = 333, and
            // 1000/333 = 3 columns. 3 is less than 3.003, so a fourth column is added, and the
            // final size is 1000/4 = 250. On 1080x1920 the size stays 360 with 3 columns.
            thumbnailSize = Math.min(display.getWidth() / 3,
                    display.getHeight() / 3);

            // Choose number of columns based on screen width.
            columnCount = display.getWidth() / thumbnailSize;

            // Compares the integer column count with the exact quotient; any remainder adds a
            // column, so the thumbnails shrink to fill the width exactly.
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount += 1;
            }

            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this);

            // Spacing is added only in grid mode, matching the GridLayoutManager chosen above.
            if (layoutMode == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(adapter);
        }

        // Attaches a banner to the content ad container after the list is set up.
        AdBanner.attach(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate; unregistering a receiver that was never
        // registered throws.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is used by both permission request paths in onContextItemSelected. A grant
        // resumes the wallpaper action with the saved position, and a denial does nothing.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id is the adapter position set in onCreateContextMenu; -1 skips straight to the
        // superclass.
        int itemId = item.getItemId();

        if (itemId != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperAllowed) {
                        permissionRequestCode = 2;

                        pendingItemId = itemId;

                        // WRITE_EXTERNAL_STORAGE is needed because applyWallpaper copies the asset
                        // into public storage.
                        int permission = ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener
                                        = new DialogInterface.OnClickListener() {

                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // Only the OK button issues the request; cancel simply
                                        // closes the dialog and leaves the action undone.
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery120893.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;
                                        }
                                    }

                                };
                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            applyWallpaper(pendingItemId);
                        }
                    }
                    return true;
                // Group 2 is consumed without any action.
                case 2:
                    return true;
                case 3:
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (shareAllowed) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String assetPath = getAssetPath(itemId);
                            if (assetPath != "") {
                                // The stream is a content URI served by the app's asset provider
                                // with the asset path appended; the MIME type is always image/jpeg
                                // regardless of the file extension.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.sytetro.provider.FileAssetProvider/" + assetPath));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null) {
                            super.startActivity(shareIntent);
                        }
                    }
                    return true;
                default:
                    break;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reacts to every wallpaper change, but only shows a toast when this activity started a direct
     * write.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Supplies one thumbnail per entry of photo_index_files and loads the bitmaps through the
     * shared ImageCache.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private Context context;
        private ImageCache imageLoader = null;
        private final LayoutInflater inflater;
        /**
         * Thumbnails come from this array, while wallpaper and share read photo_files at the same
         * position through getAssetPath.
         */
        String[] photoNames = getResources().getStringArray(R.array.Gallery120893_photo_index_files);

        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ThumbnailHolder holder = (ThumbnailHolder) viewHolder;

            if (holder != null && holder.thumbnail != null) {
                String reference = "Gallery120893/gallery_726725_353652_120893/" + photoNames[position];
                ImageLoadTask task = new ImageLoadTask(holder.thumbnail, reference);

                // The tag records the reference requested for this view. When the cache returns a
                // drawable at once, it is shown and the tag is cleared; otherwise the load is left
                // to the task.
                holder.thumbnail.setTag(reference);

                BitmapDrawable drawable = imageLoader.loadBitmap(reference, task);

                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }

        }

        @Override
        public int getItemCount() {
            return photoNames.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.index_grid_entry, viewGroup, false);

            // Each holder sizes its thumbnail from thumbnailSize, so onCreate must compute that
            // value before the adapter is attached.
            return new ThumbnailHolder(itemView);
        }

        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public ThumbnailHolder(View v) {
                super(v);
                v.setOnClickListener(this);

                // The context menu listener is attached only when at least one of its actions is
                // allowed, so a long press shows no empty menu.
                if (wallpaperAllowed || shareAllowed) {
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = v.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View view) {
                // The position is passed as the "index_position" extra. The detail class is looked
                // up by name, and if it cannot be found the tap does nothing.
                int position = getAdapterPosition();

                try {
                    Class<?> activityClass = Class.forName("com.sytetro.Gallery120893_Content");
                    Intent intent = new Intent(Gallery120893.this, activityClass);
                    // CLEAR_TOP reuses an existing detail activity in the back stack instead of
                    // stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);

                    ActivityStarter.start(Gallery120893.this, intent);
                } catch (ClassNotFoundException notFound) {
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // Each item uses the action as its group id and the position as its item id;
                // onContextItemSelected decodes both.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperAllowed) {
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }

                if (shareAllowed) {
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
