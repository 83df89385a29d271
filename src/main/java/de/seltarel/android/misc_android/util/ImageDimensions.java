package de.seltarel.android.misc_android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.media.ExifInterface;

import de.seltarel.android.logging.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Contains methods for reading the size of images given as a content URI or a file path.
 * 
 * 
 */
public class ImageDimensions {

    public static String TAG = ImageDimensions.class.getName();

    /**
     * Tries to read the size of an image given an Android Uri or a file path.
     * 
     * @param context the context to use
     * @param path the path specifying a media store image or an image file
     * @return the image size as an int[2] {width, height}
     * @throws IOException if the image cannot be read.
     */
    public static int[] getImageSize(Context context, String path) throws IOException {
        // Exif rotation correction is on by default.
        return getImageSize(context, path, true);
    }

    /**
     * Tries to read the size of an image given an Android Uri or a file path.
     * The flag controls whether the exif rotation is corrected.
     *
     * @param context the context to use
     * @param path the path specifying a media store image or an image file
     * @param correctExifRotation whether or not the exif rotation should
     *  be corrected
     * @return the image size as an int[2] {width, height}
     * @throws IOException if the image cannot be read.
     */
    public static int[] getImageSize(Context context, String path,
        boolean correctExifRotation) throws IOException {

        // A null or empty path is rejected before any lookup.
        if (path == null) {
            throw new NullPointerException("path is null");
        } else if (path.isEmpty()) {
            throw new IllegalArgumentException("path must not be empty");
        }

        int[] size = null;
        // check if path represents a file or a content uri
        if (path.startsWith("content://")) {
            // Content URIs are looked up in the external media store, with the URI's last path
            // segment used as the image _ID.
            size = getImageSizeFromUri(context, Uri.parse(path), correctExifRotation);
        } else if (path != null && !path.isEmpty()){
            size = getImageSizeFromFile(new File(path), correctExifRotation);
        }
        return size;
    }

    private static int[] getImageSizeFromUri(Context context, Uri uri,
        boolean correctExifRotation) throws IOException {

        // Stays {0, 0} when no media store row matches, or when rotation correction is on and the
        // image stream cannot be opened.
        int[] size = new int[2];
        String[] columns = {
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
        };

        String where = MediaStore.Images.Media._ID + "=?";
        String[] selectionArgs = { uri.getLastPathSegment() };

        ContentResolver cr = context.getContentResolver();
        // try-with-resources closes the cursor and accepts a null cursor.
        try (Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            columns, where, selectionArgs, null)) {

            if ((cursor != null) && cursor.moveToNext()) {
                // getColumnIndexOrThrow throws if the provider does not return the column.
                int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                int height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));

                if (correctExifRotation) {
                    ContentResolver cr2 = context.getContentResolver();
                    // The orientation is read from the image data through the content URI; the
                    // stream is closed afterwards.
                    try (InputStream ins = cr2.openInputStream(uri)) {
                        if (ins != null) {
                            ExifInterface exif = new ExifInterface(ins);

                            int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
                            size = swapDimensionsForOrientation(width, height, orientation);
                        }
                    }
                } else {
                    size[0] = width;
                    size[1] = height;
                }
            }
        }
        return size;
    }

    private static int[] getImageSizeFromFile(File filePath, boolean correctExifRotation) {
        int[] size = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated; if decoding fails,
        // outWidth and outHeight are -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath.getAbsolutePath(), options);

        new StringBuilder("isExifFile: ").append(isExifFile(filePath));
        // Exif is read only for files whose extension is in the list; other files keep the decoded
        // bounds unchanged.
        if (isExifFile(filePath) && correctExifRotation) {
            try {
                ExifInterface exif = new ExifInterface(filePath.getAbsolutePath());
                int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);

                size = swapDimensionsForOrientation(options.outWidth, options.outHeight, orientation);
            } catch (IOException ex) {
                Logger2.logError(TAG, "cannot instantiate ExifInterface with image: " + filePath.getAbsolutePath(), ex);
            }
        } else {
            size[0] = options.outWidth;
            size[1] = options.outHeight;
        }
        return size;
    }

    /**
     * Returns a new {width, height} array, for example 4000 x 3000 with orientation 6 gives {3000,
     * 4000}; every other value, including unknown ones, keeps the order.
     */
    private static int[] swapDimensionsForOrientation(int width, int height, int orientation) {
        int[] size = new int[2];
        // exif orientations 5, 6, 7 and 8 are rotated by 90 degrees, so width and height swap
        switch (orientation) {
            case 0:
                size[0] = width;
                size[1] = height;
                break;
            case 1:
                size[0] = width;
                size[1] = height;
                break;
            case 3:
                size[0] = width;
                size[1] = height;
                break;
            case 5:
            case 6:
            case 7:
                size[1] = width;
                size[0] = height;
                break;
            case 8:
                size[1] = width;
                size[0] = height;
                break;
            default:
                size[0] = width;
                size[1] = height;
        }
        return size;
    }

    /**
     * Tests if the given file has an EXIF extension.
     * 
     * @return true if the file extension is in the list and false otherwise
     */
    private static boolean isExifFile(File file) {
        // The extension is lower-cased before comparing, so IMG.JPG matches jpg.
        String[] exifExtensionList = new String[] {
            "jpg", "jpeg", "dng", "cr2", "nef", "nrw",
            "arw", "rw2", "orf", "raf"
        };

        if (file == null) {
            return false;
        }

        String filename = file.getName();
        String extension = "";

        // A leading dot as in ".jpg" counts as no extension and a trailing dot gives an empty one;
        // both make the method return false.
        if ((filename.lastIndexOf(".") != -1) && (filename.lastIndexOf(".") != 0))
            extension = filename.substring(filename.lastIndexOf(".") + 1);

        if ((extension == null) || extension.isEmpty()) {
            return false;
        }

        // try to find the extension in the supported extensions
        for (int i = 0; i < exifExtensionList.length; i++) {
            if (exifExtensionList[i].equals(extension.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
