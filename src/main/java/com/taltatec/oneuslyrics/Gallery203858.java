/*
 * Shows a grid of bundled asset photos and lets the user open one, share it or make it the
 * wallpaper. onCreate sizes square thumbnails from the screen, picks a layout manager and attaches
 * a PhotoAdapter. The adapter's holders report taps through onPhotoSelected and build a long-press
 * menu whose group id picks the action and whose item id carries the adapter position.
 * onContextItemSelected turns that position into an asset path with buildAssetPath. Sharing passes
 * a FileAssetProvider content URI. Setting the wallpaper first needs storage write permission,
 * then either copies the asset into Pictures and offers a Set-as chooser or streams it to
 * WallpaperManager; a registered receiver confirms success with a toast.
 */
package com.taltatec.oneuslyrics;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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
import java.io.OutputStream;

public class Gallery203858 extends AndromoActivity implements PhotoSelectListener {

    /**
     * Computed once per process as the negation of IntentUtils.isWallpaperDisabled(), and read by
     * both the activity and the static holder class to show or hide the wallpaper action.
     */
    private static boolean wallpaperEnabled = !IntentUtils.isWallpaperDisabled();
    /**
     * Gates the share menu entry in ThumbnailHolder and the share branch of onContextItemSelected.
     */
    private static boolean shareEnabled = true;
    private static AndromoActivity.ParentReachabilityChecker materialChecker = new AndromoActivity.ParentReachabilityChecker();

    @Override
    protected boolean isParentReachable() {
        return materialChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery203858_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Read from AdSettings in onCreate only while it still holds -1.
     */
    int startIndex = -1;
    private int lastPosition = -1;

    /**
     * Raised just before a direct WallpaperManager write and lowered by the receiver or on an
     * IOException, so the receiver shows one success toast per direct write.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that is not registered throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    private int columnWidth = 0;
    private int columnCount = 0;
    private int layoutMode = 1; // 0 = linear, 1 = grid

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    PhotoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        if(startIndex == -1) {
            startIndex = AdSettings.getStartIndex(this);
        }

        setToolbarTitle(R.string.Gallery203858_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Starts the column width at a third of the shorter screen side.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;
            // round the column count up when the width is not an exact multiple
            if( columnCount < ((double) display.getWidth() / (double) columnWidth) ) {
                columnCount++;
            }
            // Example: on an 800x1280 display the width is min(266, 426) = 266 and the count is
            // 800/266 = 3; 3 is below 3.008, so the count becomes 4, and the width is recomputed
            // as 800/4 = 200 so the columns span the screen.
            columnWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // layoutMode is 1, so the grid path is taken; any unknown mode falls back to a linear
            // list.
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The final column width becomes the square thumbnail size, and this activity receives
            // taps.
            adapter = new PhotoAdapter(this, columnWidth, this);

            if(layoutMode == 1) {
            	recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        // The content ad is requested whether or not the recycler was found; onDelayedAdLoad
        // repeats the same call.
        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * Keeps the position across the asynchronous permission request, so onRequestPermissionsResult
     * can finish the wallpaper action.
     */
    private int selectedPosition;
    int permissionRequestCode;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids are adapter positions set in ThumbnailHolder.onCreateContextMenu; -1 equals
        // RecyclerView.NO_POSITION and goes to the superclass.
        int position = item.getItemId();
        if (position == -1)
            return super.onContextItemSelected(item);
        switch(item.getGroupId()) {
            case 1:
                if( wallpaperEnabled ) {
                    // Position and request code are stored before asking, because the answer
                    // arrives later in onRequestPermissionsResult under code 2.
                    permissionRequestCode = 2;
                    selectedPosition = position;
                    int permissionStatus = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if( permissionStatus != PackageManager.PERMISSION_GRANTED ) {
                        // When a rationale is due, the request is made only after OK is pressed in
                        // the dialog; Cancel closes the dialog without asking.
                        if( ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                            String rationale = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    if( which == DialogInterface.BUTTON_POSITIVE ) {
                                        ActivityCompat.requestPermissions(Gallery203858.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                    }
                                }
                            };
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                            builder.setMessage(rationale).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener).create().show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        // Permission is already held, so the wallpaper is set at once.
                        setAsWallpaper(selectedPosition);
                    }
                }
                return true;
            case 2: // not used
                return true;
            case 3:
                if( shareEnabled ) {
                    Intent shareFileDialog = null;
                    if( shareEnabled ) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        String assetPath = buildAssetPath(position);
                        if( assetPath != "" ) {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.taltatec.oneuslyrics.provider.FileAssetProvider/" + assetPath));
                            shareFileDialog = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                    }
                    if( shareFileDialog != null ) {
                        startActivity(shareFileDialog);
                    }
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 2 is handled here; grantResults can be empty when the request is interrupted,
        // hence the length check before reading index 0.
        switch( requestCode ) {
            case 2: {
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    setAsWallpaper(selectedPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private String buildAssetPath(int position) {
        // Positions come from the adapter, which shows R.array.Gallery203858_photo_index_files, so
        // this array must list the photos in the same order.
        String[] photosArray = getResources().getStringArray(R.array.Gallery203858_photo_files);
        String assetPath = "";

        if( photosArray[position] != "" ) {
            // Entry a.jpg becomes Gallery203858/gallery_2/a.jpg, the same form the adapter uses
            // for thumbnails.
            assetPath = "Gallery203858/gallery_2/" + photosArray[position];
        }

        return assetPath;
    }

    private void setAsWallpaper(int position) {
        if( !wallpaperEnabled ) {
            return;
        }

        // From Gingerbread on, or when WallpaperUtils prefers it, the image goes to a Set-as
        // chooser; otherwise the asset is streamed into WallpaperManager here.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperUtils.isSetAsPreferred() ) {
            launchSetAsImage(position);
            return;
        }

        String assetPath = buildAssetPath(position);
        if( assetPath != "" ) {
            try {
                // Set before the write, so the ACTION_WALLPAPER_CHANGED broadcast can show the
                // success toast; on failure it is reset and an error toast is shown.
                wallpaperPending = true;

                InputStream inputStream = getResources().getAssets().open(assetPath);
                try {
                    WallpaperManager.getInstance(this).setStream(inputStream);
                } finally {
                    inputStream.close();
                }

                getActivityTitleForAnalytics();
            } catch(IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void launchSetAsImage(int position) {
        if( !wallpaperEnabled ) {
            return;
        }

        String assetPath = buildAssetPath(position);
        if( assetPath != "" ) {
            // The asset is first copied to external storage, because getMediaUriForFile resolves a
            // real file into a MediaStore content URI for the chooser.
            Uri imageUri = copyPhotoToPictures(position, wallpaperEnabled);
            Uri uriForSetAs = imageUri != null ? getMediaUriForFile(this, new File(imageUri.getPath())) : null;
            if( uriForSetAs != null ) {
                Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                setAsIntent.setDataAndType(uriForSetAs, "image/*");
                setAsIntent.putExtra("mimeType", "image/*");
                String message = getString(R.string.set_as_chooser_title);

                // The grants let the chosen app read and write the MediaStore URI; NEW_TASK is set
                // on the chooser itself.
                setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                setAsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(setAsIntent, message);
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();

                try {
                    startActivity(chooser);
                } catch(ActivityNotFoundException e) {
                    // When no app handles ATTACH_DATA, a WallpaperUtils fallback takes precedence;
                    // only without one is the asset streamed to WallpaperManager, as on older
                    // systems.
                    if( WallpaperUtils.hasSetAsFallback() ) {
                        WallpaperUtils.showSetAsFallback(this);
                        return;
                    }
                    // If set as is not supported, still allow setting the image as the wallpaper
                    try {
                        if( assetPath != "" ) {
                            try {
                                wallpaperPending = true;

                                InputStream inputStream = getResources().getAssets().open(assetPath);
                                try {
                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                } finally {
                                    inputStream.close();
                                }

                                getActivityTitleForAnalytics();
                            } catch(IOException ex) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    catch(NullPointerException exception) {
                    }
                }
            }
        }
    }

    /**
     * Reuses the MediaStore row whose DATA equals the file's absolute path, so id 42 gives
     * .../images/media/42. A file on disk with no row gets a new row inserted, and a missing file
     * yields null; the cursor is closed on every path.
     */
    private static Uri getMediaUriForFile(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        String where = MediaStore.MediaColumns.DATA + "=? ";
        String [] selectionArgs = new String[] { absolutePath };

        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.MediaColumns._ID}, where, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else if (file.exists()) {
            if (cursor != null) cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, absolutePath);
            return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            if (cursor != null) cursor.close();
            return null;
        }
    }

    private Uri copyPhotoToPictures(int position, boolean wallpaper) {
        String assetPath = buildAssetPath(position);
        if( assetPath != "" ) {
            Uri selectedPhotoUri = Uri.parse(assetPath);
            if (selectedPhotoUri != null) {
                String displayName = selectedPhotoUri.getLastPathSegment();
                String fileExt = displayName.substring(displayName.lastIndexOf("."));
                // In wallpaper mode the copy is named wallpaper and keeps the asset's extension,
                // so a.png becomes wallpaper.png; otherwise the asset's own name is kept.
                if (wallpaper) {
                    fileExt = ".jpg";
                    if (displayName == null || "".equals(displayName)) {
                        displayName = "wallpaper";
                    } else {
                        fileExt = displayName.substring(displayName.lastIndexOf("."));
                        displayName = "wallpaper";
                    }
                } else {
                    if (displayName == null || "".equals(displayName)) {
                        fileExt = ".jpg";
                        displayName = "image";
                    }
                }
                File path = null;
                // getExternalStoragePublicDirectory exists from FROYO on; older systems build the
                // same Pictures subfolder under the storage root by hand.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
                    path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "ONEUS Lyrics");
                }
                else {
                    path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +  File.separator + "ONEUS Lyrics");
                }
                if (!path.exists()) {
                    path.mkdirs();
                }
                String fullPath = path.getAbsolutePath();
                if (fullPath != null) {
                    fullPath = uniqueFilePath( fullPath, displayName, fileExt );
                }
                Uri photoUri = fullPath != null ? Uri.parse(fullPath) : null;
                File destinationFile = photoUri != null ? new File(photoUri.getPath()) : null;
                if (destinationFile != null) {
                    try {
                        AssetFileDescriptor photoAsset = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(photoAsset, destinationFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
                    }
                    catch (IOException exception) {
                        exception.printStackTrace();
                        return null;
                    }
                }
                return photoUri;
            }
        }
        return null;
    }

    private static String uniqueFilePath(String folder, String filename, String ext) {
        String fullFilename = filename + ext;
        File file = new File(folder, fullFilename);
        int index = 0;
        while( file.exists() ) {
            index++;
            fullFilename = filename + index + ext;
            file = new File(folder, fullFilename);
        }
        return "file://" + folder + File.separator + fullFilename;
    }

    /**
     * Copies in 8192-byte chunks and writes only the count each read returns; both streams are
     * closed in finally, and any IOException is logged and rethrown.
     */
    private static void copyAssetToFile(AssetFileDescriptor photoAsset, File destinationFile) throws IOException {
        InputStream fileInputStream = null;
        OutputStream fileOutputStream = null;
        try {
            byte[] buf = new byte[8192];
            fileInputStream = new BufferedInputStream(photoAsset.createInputStream());
            fileOutputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
            int c;
            while ((c = fileInputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, c);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Binds one square thumbnail per entry of the index-files array, loading each image through
     * the shared ImageCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        String[] photoFiles;
        int photoArrayRes = R.array.Gallery203858_photo_index_files;
        Resources resources;

        private final LayoutInflater inflater;
        private PhotoSelectListener listener;
        private ImageCache imageCache = null;
        private int thumbnailSize;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoSelectListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);

            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoArrayRes);

            this.thumbnailSize = thumbnailSize;

            this.listener = listener;
        }

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoSelectListener clickListener;

            public ThumbnailHolder(View view, int thumbnailSize, PhotoSelectListener listener) {
                super(view);
                clickListener = listener;
                view.setOnClickListener(this);
                // The menu listener is only registered when at least one of its two actions is
                // enabled.
                if( wallpaperEnabled || shareEnabled )
                    view.setOnCreateContextMenuListener(this);
                thumbnail = view.findViewById(R.id.thumbnail);
                if( thumbnail != null ) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    int position = getAdapterPosition();
                    clickListener.onPhotoSelected(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if( wallpaperEnabled )
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                if( shareEnabled )
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated from index_grid_entry, and the holder forces its thumbnail to a
            // thumbnailSize square.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(itemView, thumbnailSize, listener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;
            if(thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                BitmapDrawable drawable;
                String photo = photoFiles[position];
                photo = "Gallery203858/gallery_2/" + photo;

                ImageTarget target = new ImageTarget(thumbnailHolder.thumbnail, photo);
                // The tag is set to the asset path before loading; when loadBitmap returns a
                // drawable at once, it is shown and the tag cleared, otherwise the tag keeps the
                // path.
                thumbnailHolder.thumbnail.setTag(photo);

                if( (drawable = imageCache.loadBitmap(photo, target)) != null ) {
                    thumbnailHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }
    }

    @Override
    public final void onPhotoSelected(int index) {
        try {
            // The detail activity is looked up by name, and the tap does nothing if the class is
            // absent; the tapped position travels as the index_position extra.
            Class cls = Class.forName("com.taltatec.oneuslyrics.Gallery203858_Content");
            Intent intent = new Intent(this, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context ctxt, Intent i) {
            // Toasts only while a direct write is flagged, then clears the flag so later wallpaper
            // changes stay silent.
            if (wallpaperPending) {
                Toast.makeText(ctxt, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
