package de.seltarel.android.apps.argussearch.domain.interactor.files;

import de.seltarel.android.apps.argussearch.domain.interactor.Response;

public final class FileLoader {

    /**
     * Code 0 carries a path; -1 carries null.
     */
    public static final class PathResult extends Response<String> {

        public PathResult(final int code, final String item) {
            super(code, item);
        }

    }

}
