package de.seltarel.android.misc_android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSharer {

    private static final String TAG = ImageSharer.class.getName();

    public static Uri saveBitmapAndGetUri(Context context, Bitmap bitmap, final String authority,
                                     String subDirectoryName, String filename) {
        Uri uri = null;
        // A null bitmap returns null without touching the file system.
        if (bitmap == null) return null;

        // We need to save the bitmap and get a Uri to it to be able to share the image. The support library
        // provides FileProvider to help with saving images and exposing them as Uris.
        // 1. Create folder if needed.
        Context appContext = context.getApplicationContext();
        File filesDir = appContext.getFilesDir();

        File imagePath = new File(filesDir, subDirectoryName);
        //noinspection ResultOfMethodCallIgnored
        imagePath.mkdirs();

        // 2. Save the image as PNG.
        File file;
        // An existing file with the same name is overwritten.
        String fullName = imagePath + File.separator + filename;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(fullName);
            // The quality value is ignored for PNG, which is lossless.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            if (!saved) return null;
        } catch (IOException e) {
            // no Uri is returned if saving failed
            return null;
        }

        // 3. Get the saved file.
        File directory = new File(filesDir, subDirectoryName);
        file = new File(directory, filename);

        // 4. And get the Uri to the file.
        uri = FileProvider.getUriForFile(appContext, authority, file);
        return uri;
    }

    /**
     * Wraps the share intent in a system chooser with the given title.
     */
    public static Intent createShareChooser(final Activity activity, final Uri uri, final String title){
        Intent share = createShareIntent(activity, uri);
        return Intent.createChooser(share, title);
    }

    public static Intent createChooser(final Intent intent, String title){
        return Intent.createChooser(intent, title);
    }

    public static Intent createShareIntent(final Activity activity, final Uri uri) {
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(/* context */ activity);
        // share a single stream: SEND action, no earlier streams
        builder.setStream(uri);
        // A generic image type, so apps that accept any image format are offered.
        builder.setType("image/*");
        return builder.getIntent();
    }
}
