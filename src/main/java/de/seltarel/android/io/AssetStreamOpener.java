/*
 * Lets ResourceLoader read resources from the Android asset manager by opening each requested path
 * as an asset stream.
 */
package de.seltarel.android.io;

import android.content.res.AssetManager;

import com.belmezo.misc.util.ResourceLoader;

import de.seltarel.android.logging.Logger2;

import java.io.IOException;
import java.io.InputStream;

public class AssetStreamOpener implements ResourceLoader.ExternalLoader {
    
    private static final String tag = AssetStreamOpener.class.getName();
    
    private final AssetManager assets;
    
    public AssetStreamOpener(final AssetManager assets) {
        super();
        
        this.assets = assets;
    }
    
    @Override
    public final InputStream load(final String path) {
        InputStream in = null;
        try {
            in = assets.open(path);
        }
        catch(final IOException e) {
            Logger2.logError(tag, "assetManager cannot open file " + path, e);
        }
        
        // Null when the asset could not be opened, after the error is logged; otherwise the caller
        // owns the stream and must close it.
        return in;
    }
}
