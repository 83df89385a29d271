/*
 * Resolves a media item's URI string to a file path. PathResolver is a Callable: its call parses
 * item.mediaFile.uri, asks ImageUtils.getFilePath for a path, and wraps the outcome in a
 * PathResult. A found path comes back with code 0. No path comes back as code -1 with a null item,
 * so callers check the code instead of testing the path for null.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.files;

import android.content.Context;
import android.net.Uri;

import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.apps.argussearch.domain.interactor.Response;
import de.seltarel.android.apps.argussearch.utils.toUtils.ImageUtils;

import java.io.FileNotFoundException;
import java.util.concurrent.Callable;

public final class FileLoader {

    public static final class PathResult extends Response<String> {

        public PathResult(final int code, final String item) {
            super(code, item);
        }

    }

    public static final class PathResolver implements Callable<FileLoader.PathResult> {
        final FileLoader owner;
        final Context context;
        final MediaFileItem item;

        public PathResolver(FileLoader owner, Context context, MediaFileItem item) {
            this.owner = owner;
            this.context = context;
            this.item = item;
        }

        @Override
        public final FileLoader.PathResult call() throws FileNotFoundException {
            String path = ImageUtils.getFilePath(this.context, Uri.parse(this.item.mediaFile.uri));
            if (path == null) {
                return new FileLoader.PathResult(-1, null);
            }
            return new FileLoader.PathResult(0, path);
        }
    }
}
