/*
 * Helpers for media images behind content URIs: reading the EXIF orientation to rotate a polygon
 * into image coordinates, resolving a media row to its file path, finding the newest image under a
 * parent, and timing a callable. loadRotatedPolygon measures the image through ImageDimensions and
 * passes the size to rotateByExif, which maps the orientation tag onto a PolygonHelper rotation.
 * The two query helpers close their cursors in finally blocks.
 */
package de.seltarel.android.apps.argussearch.utils.toUtils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;
import android.util.Pair;

import de.seltarel.android.apps.argussearch.search.model.Polygon;
import de.seltarel.android.apps.argussearch.search.model.PolygonHelper;
import de.seltarel.android.misc_android.cursor.TaggedCursor;
import de.seltarel.android.misc_android.util.ImageDimensions;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

@SuppressWarnings("unused")
public final class ImageUtils {
    // Rotates the polygon according to the EXIF orientation of the image
    @Nullable
    private static Polygon rotateByExif(
            @NonNull Context context, @NonNull String uriString, int width, int height, @Nullable Polygon polygon)
            throws IOException {
        Polygon rotated = null;

        // try-with-resources closes the stream. If the resolver returns no stream, the method
        // returns null without rotating.
        try (InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(uriString))) {
            if (inputStream != null) {
                PolygonHelper.RotDir rotDir;

                @SuppressWarnings("ConstantConditions")
                ExifInterface exifInterface = new ExifInterface(inputStream);
                // A missing tag counts as ORIENTATION_NORMAL and ends up as ROT_000, as does
                // FLIP_HORIZONTAL. Each other flipped orientation is grouped with a plain
                // rotation. A 90-degree tag maps to ROT_270, while a 270-degree tag maps to
                // ROT_090.
                switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        rotDir = PolygonHelper.RotDir.ROT_180;
                        break;
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotDir = PolygonHelper.RotDir.ROT_270;
                        break;
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotDir = PolygonHelper.RotDir.ROT_090;
                        break;
                    default:
                        rotDir = PolygonHelper.RotDir.ROT_000;
                }
                rotated = PolygonHelper.rotate(polygon, rotDir, width, height);
            }
        }
        return rotated;
    }

    @Nullable
    public static Polygon loadRotatedPolygon(@NonNull Context context, @NonNull String uriString, @Nullable Polygon polygon) throws IOException {
        // Index 0 is passed as the width and index 1 as the height.
        int[] imageSize = ImageDimensions.getImageSize(context, uriString, false);

        return rotateByExif(context, uriString, imageSize[0], imageSize[1], polygon);
    }

    public static String getFilePath(Context context, Uri uri) throws FileNotFoundException {
        final String lastPathSegment = uri.getLastPathSegment();
        String[] proj = { MediaStore.Images.Media.DATA };
        // Matches the row whose _ID is the URI's last path segment, for example 42 for a URI
        // ending in /42.
        String selection = MediaStore.Images.Media._ID + "=?";
        String[] selectionArgs = new String[] {lastPathSegment};
        Cursor cursor = context.getContentResolver().query(uri, proj, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                // Only the first matching row is read, and the finally block closes the cursor
                // even on the early return.
                if (cursor.moveToFirst()) {
                    TaggedCursor taggedCursor = new TaggedCursor(cursor);
                    return taggedCursor.getStringByName(MediaStore.Images.Media.DATA);
                }
            } finally {
                cursor.close();
            }
        }
        // Reached for a null cursor or an empty result.
        throw new FileNotFoundException("file for uri " + uri + " not found");
    }

    // Uri of the most recently taken image below the parent given by the last path segment
    @Nullable
    public static Uri getLatestImageUri(@NonNull Context context, @NonNull Uri uri) {
        Uri uriResult = null;
        final String lastPathSegment = uri.getLastPathSegment();
        // Example: for .../files/17 the base is .../files/, and 17 becomes the PARENT value to
        // match.
        String basePathString = uri.toString().replace(lastPathSegment, "");
        Uri basePathUri = Uri.parse(basePathString);
        String[] proj = { MediaStore.MediaColumns._ID };
        String selection = MediaStore.Files.FileColumns.PARENT + "=?";
        String[] selectionArgs = new String[] {lastPathSegment};
        // Sorts newest first by DATE_TAKEN. LIMIT 1 is appended to the sort clause, so the query
        // returns at most one row.
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC LIMIT 1";
        Cursor cursor = context.getContentResolver().query(basePathUri, proj, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                    String id = String.valueOf(cursor.getLong(columnIndex));

                    // The child's URI is the base URI with the numeric _ID appended. The result
                    // stays null when no row matches.
                    uriResult = basePathUri.buildUpon().appendPath(id).build();
                }
            } finally {
                cursor.close();
            }
        }
        return uriResult;
    }

    // Runs the callable three times and returns the last result with the average duration;
    // on failure no result and the total elapsed time
    public static <T> Pair<T, Long> benchmark(Callable<T> callable){
        T result = null;

        long startTime = System.currentTimeMillis();
        try {
            for (int i = 0; i < 3; i++){
                result = callable.call();
            }
            // The duration is integer-divided by three, so 31 ms over three runs reports 10.
            return new Pair<>(result, (System.currentTimeMillis() - startTime) / 3);
        } catch (Exception e) {
            // A null first element also results when the callable itself returns null, so it alone
            // does not signal failure.
            return new Pair<>(null, System.currentTimeMillis() - startTime);
        }
    }
}
