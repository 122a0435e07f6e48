/*
 * Tests the gallery screens under Robolectric: the thumbnail grid, the detail photo and its Up
 * link, set-as-wallpaper with and without the storage permission, and sharing through the asset
 * content provider. ImageCache decodes on its own thread and posts the results to the main looper,
 * so the tests call idle() before they look at images. item(group, id) builds the context-menu
 * picks, and chosen() unwraps the chooser that each action starts. TextureLimits are static, so
 * forgetTextureLimits zeroes them after each test; otherwise one test's limit would sample another
 * test's decodes.
 */
package com.taltatec.oneuslyrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private static final String DIR = "Gallery203858/gallery_2/";
    private static final String ASSET_URI = "content://com.taltatec.oneuslyrics.provider.FileAssetProvider/" + DIR;
    private static final String FILE_PROVIDER = "com.taltatec.oneuslyrics.provider.FileProviderWrapper";
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /** The solid colour of photo_01..04 and of their thumbnails. */
    private static final int[] COLOURS = {0xffc82828, 0xff28a03c, 0xff2846c8, 0xffe6b41f};

    private Gallery203858 gallery;

    @Before
    public void openGallery() throws Exception {
        // setup() runs create, start and resume, which queue the thumbnail decodes; idle() lets
        // them land before any test looks.
        gallery = Robolectric.buildActivity(Gallery203858.class).setup().get();
        idle();
    }

    @After
    public void forgetTextureLimits() {
        // With both at 0, ImageCache skips the bounds pass and decodes every photo at full size.
        TextureLimits.maxWidth = TextureLimits.maxHeight = 0;
    }

    @Test
    public void gridShowsEachThumbnailInItsView() throws Exception {
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        // All four photos are on screen at once, each in its own child view.
        assertEquals(4, recycler.getChildCount());
        for (int i = 0; i < 4; i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(i, recycler.getChildAdapterPosition(recycler.getChildAt(i)));
            // A null tag means the decoded drawable was delivered and the view is no longer
            // waiting.
            assertNull(thumbnail.getTag());
            assertEquals(96, bitmap(thumbnail).getWidth());
            // Each photo is a single colour, so the centre pixel shows which photo landed in which
            // view.
            assertEquals(COLOURS[i], centre(thumbnail));
        }
        // A second visit takes them from the memory cache at once, before any decode could finish.
        Gallery203858 again = Robolectric.buildActivity(Gallery203858.class).setup().get();
        ImageView first = ((RecyclerView) again.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.thumbnail);
        // assertSame checks the Bitmap object itself, which only a cache hit can share between the
        // two screens.
        assertSame(bitmap(recycler.getChildAt(0).findViewById(R.id.thumbnail)), bitmap(first));
    }

    @Test
    public void tapOpensThatPhotoWithUpToTheGallery() throws Exception {
        ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(2).performClick();
        // The captured intent launches the detail screen unchanged, so the extras the grid put on
        // it decide which photo is shown.
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery203858_Content.class.getName(), intent.getComponent().getClassName());

        // As if MaxTextureSizeLinearLayout had found a 200x200 limit: the 320x240 photo is halved.
        TextureLimits.maxWidth = TextureLimits.maxHeight = 200;
        Gallery203858_Content detail = Robolectric.buildActivity(Gallery203858_Content.class, intent).setup().get();
        idle();
        ImageView photo = detail.findViewById(R.id.photo);
        // ImageCache.decode doubles the sample while a side exceeds 200 times the sample: 320 >
        // 200 gives 2, then 320 ≤ 400 and 240 ≤ 400 stop it, and 320 / 2 = 160.
        assertEquals(160, bitmap(photo).getWidth());
        assertEquals(COLOURS[2], centre(photo));
        assertEquals(detail.getString(R.string.Gallery203858_activity_title), detail.getTitle().toString());

        // This is true only when the parent class loads, and the next started activity is then
        // that parent.
        assertTrue(detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(Gallery203858.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndOffersItsMediaUri() throws Exception {
        // Registered under the media authority, so the gallery's lookup of the saved file answers
        // with id 42.
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        // As on a device, Pictures lies in the external storage folder (Robolectric splits them).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The permission is granted up front, so the save runs at once with no permission request.
        shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
        // Group 1 is set-as-wallpaper, and the item id is the photo index: 1 is photo_02.
        assertTrue(gallery.onContextItemSelected(item(1, 1)));
        Uri media = chosen(Intent.ACTION_ATTACH_DATA).getData();
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42"), media);
        File saved = new File(savedFolder(), "wallpaper.jpg");
        // Byte equality shows the file was copied, not decoded and re-encoded.
        assertArrayEquals(asset("photo_02.jpg"), read(new FileInputStream(saved)));

        // wallpaper.jpg is taken now, so the second copy, of photo_04, is expected as
        // wallpaper1.jpg rather than overwriting the first.
        gallery.onContextItemSelected(item(1, 3));
        chosen(Intent.ACTION_ATTACH_DATA);
        assertArrayEquals(asset("photo_04.jpg"), read(new FileInputStream(new File(savedFolder(), "wallpaper1.jpg"))));

        // The app's FileProvider serves the copies it writes. It keeps its roots in a static
        // cache, but each test here has its own storage folder: drop an earlier test's.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Uri uri = FileProvider.getUriForFile(gallery, FILE_PROVIDER, saved);
        // Read back through the resolver, the URI yields the same bytes as the asset.
        assertArrayEquals(asset("photo_02.jpg"), read(gallery.getContentResolver().openInputStream(uri)));
    }

    @Test
    public void setAsWallpaperWithoutPermissionAsksThenGoesOn() throws Exception {
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        // Without the permission, the pick only requests it, with request code 2.
        gallery.onContextItemSelected(item(1, 2));
        ShadowActivity.PermissionsRequest plain = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, plain.requestCode);
        assertArrayEquals(new String[]{STORAGE}, plain.requestedPermissions);
        // No rationale is due yet, so no dialog explains the request.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // With a rationale due, the same pick shows the explanation dialog first.
        gallery.onContextItemSelected(item(1, 2));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Still the first request: showing the dialog asked for nothing new.
        assertSame(plain, shadowOf(gallery).getLastRequestedPermission());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's button click reaches its listener through a main-thread message, so the
        // looper must run before the new request appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertNotSame(plain, shadowOf(gallery).getLastRequestedPermission());

        // Feeding the grant with code 2 resumes the pending save of photo_03; this test's fresh
        // storage folder makes it wallpaper.jpg.
        gallery.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        chosen(Intent.ACTION_ATTACH_DATA);
        assertArrayEquals(asset("photo_03.jpg"), read(new FileInputStream(new File(savedFolder(), "wallpaper.jpg"))));
    }

    @Test
    public void shareOffersTheAssetProviderUriThatOpens() throws Exception {
        assertTrue(gallery.onContextItemSelected(item(3, 0)));
        Intent send = chosen(Intent.ACTION_SEND);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Group 3 is share, and id 0 picks photo_01; the stream points into the asset provider, so
        // this test grants no permission and makes no copy.
        assertEquals(ASSET_URI + "photo_01.jpg", stream.toString());

        ContentResolver resolver = gallery.getContentResolver();
        try (Cursor cursor = resolver.query(stream, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("photo_01.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(asset("photo_01.jpg").length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
        }
        assertArrayEquals(asset("photo_01.jpg"), read(resolver.openInputStream(stream)));
        // Both open paths must work, since a receiving app may use either one.
        assertArrayEquals(asset("photo_01.jpg"),
                read(resolver.openTypedAssetFileDescriptor(stream, "image/*", null).createInputStream()));
    }

    @Test
    public void missingAssetHasNoSizeAndCannotOpen() throws Exception {
        Uri missing = Uri.parse(ASSET_URI + "none.jpg");
        ContentResolver resolver = gallery.getContentResolver();
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // For a missing asset, the cursor leaves the SIZE column out instead of setting it to
            // 0.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        }
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            // The message is the unable_to_open_file string formatted with the URI.
            assertEquals(gallery.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }

    /**
     * Stands in for the platform's media index, which on Android 11 and later lists each file an
     * app writes under Pictures by itself; Robolectric's own media provider does not.
     */
    public static class MediaIndex extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Answers only a lookup by path: the column before '=' in the selection must be DATA
            // and args[0] must be an existing file. The one row's id, 42, is what the media URI is
            // expected to end with.
            if (MediaStore.MediaColumns.DATA.equals(selection.split("=")[0]) && new File(args[0]).isFile()) {
                cursor.addRow(new Object[]{42});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Lets queued decodes finish, then runs what they handed to the main thread. */
    private static void idle() throws Exception {
        // The decoder is single-threaded, so once an empty task finishes, every decode queued
        // before it has finished. The 10 s timeout fails the test rather than hanging it, and
        // idling then runs the onLoaded calls that the decodes posted.
        ImageCache.decoder.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MenuItem item(int group, int position) {
        // The RoboMenuItem constructor sets the item id, which the gallery reads as the photo
        // index.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        return item;
    }

    private Intent chosen(String action) {
        // Each action is wrapped in a chooser, and EXTRA_INTENT carries the real intent.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent chosen = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, chosen.getAction());
        return chosen;
    }

    private static File savedFolder() {
        // Where the wallpaper copies are written: an app folder under the public Pictures
        // directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ONEUS Lyrics");
    }

    private static Bitmap bitmap(ImageView view) {
        assertNotNull(view.getDrawable());
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static int centre(ImageView view) {
        Bitmap bitmap = bitmap(view);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private byte[] asset(String file) throws IOException {
        return read(gallery.getAssets().open(DIR + file));
    }

    private static byte[] read(InputStream in) throws IOException {
        // The try closes the caller's stream, so call sites can pass a freshly opened stream
        // inline.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
