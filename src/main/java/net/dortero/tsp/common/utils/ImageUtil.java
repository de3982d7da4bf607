/*
 * Loads remote images into ImageViews through a shared cache setting, and prepares local photos.
 * getFileFromMediaUri turns a picked Uri into a file. zoomBitmap decodes that file sampled down
 * toward the screen width. getBitmapDegree reads its EXIF rotation, which rotateBitmapByDegree can
 * undo. bitmap2Base64 turns a bitmap into JPEG text.
 */
package net.dortero.tsp.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Image helpers: load a URL into an ImageView, read and turn local photos, encode a bitmap.
 */
public class ImageUtil {

    /**
     * One options object is shared by every displayImage call, so each URL is kept in memory and
     * on disk after its first load.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static void displayImage(ImageLoader imageLoader, ImageView imageView, String url) {
        imageLoader.displayImage(url, imageView, OPTIONS);
    }

    /**
     * Rotation in degrees recorded in the photo's EXIF data, 0 if none.
     */
    public static int getBitmapDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped; flipped, transposed or missing
            // orientations give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file whose EXIF data cannot be read counts as unrotated.
            e.printStackTrace();
            return 0;
        }
    }

    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Creates a new bitmap; at 90 or 270 degrees its width and height are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes the photo at path, sampled down to about the screen width.
     */
    public static Bitmap zoomBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int sample = 1;
        // The sample keeps doubling while the halved width still reaches the screen width. For a
        // 4000 px photo on a 1080 px screen: 4000/2 = 2000 passes, 4000/4 = 1000 stops, so the
        // sample is 2 and the width is 2000.
        while (options.outWidth / (sample * 2) >= screenWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The file behind a picked media Uri (content:// through the media store, or file://).
     */
    public static File getFileFromMediaUri(Context context, Uri uri) {
        // A file Uri already holds the path; other Uris are looked up through the media store's
        // DATA column.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // A null cursor or an empty result both give null.
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * JPEG bytes of the bitmap as Base64 text without line breaks.
     */
    public static String bitmap2Base64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail. NO_WRAP below keeps the Base64 text on one line,
        // about four thirds the size of the JPEG.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
