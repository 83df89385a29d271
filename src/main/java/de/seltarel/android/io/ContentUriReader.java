/*
 * Serves as an ImageSource for URIs with the content scheme, reading bytes and checking existence
 * through the ContentResolver.
 */
package de.seltarel.android.io;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.belmezo.misc.io.Streams;

import de.seltarel.imaging.io.ImageSource;

import java.io.IOException;
import java.io.InputStream;

public final class ContentUriReader implements ImageSource {
    
    private Context context;
    
    public ContentUriReader(final Context context) {
        super();
        
        // Keeps the application context so the reader does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }
    
    @Override
    public final String getScheme() {
        return "content";
    }
    
    @Override
    public final byte[] readBytes(final String imagePath) throws IOException {
        final ContentResolver resolver = context.getContentResolver();
        // Stays empty when the resolver returns no stream. An IOException while opening or reading
        // propagates, and try-with-resources closes the stream either way.
        byte[] data = new byte[0];
        
        try (InputStream in = resolver.openInputStream(Uri.parse(imagePath))) {
            if(in != null) {
                data = Streams.readAll(in);
            }
        }
        
        return data;
    }
    
    @Override
    public final boolean exists(String imagePath) {
        final ContentResolver resolver = context.getContentResolver();
        boolean success = false;
        
        // Only the row id is requested, because existence here just means the query returned at
        // least one row.
        String[] projection = {
            MediaStore.Images.Media._ID
        };
        
        try (Cursor cursor = resolver.query(Uri.parse(imagePath), projection, null, null, null)) {
            if(cursor != null) {
                success = cursor.moveToNext();
            }
        }
        
        return success;
    }
}
