/*
 * Builds the path of the mobilesearch folder inside the app's private files directory, ending in a
 * separator so that file names can be appended directly.
 */
package de.seltarel.android.io;

import android.content.Context;

import java.io.File;

public final class MobileSearchDirectory {
    
    public final String directory;
    
    public MobileSearchDirectory(final Context context) {
        directory = context.getFilesDir().getPath() + File.separator + "mobilesearch" + File.separator;
    }
}
