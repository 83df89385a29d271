/*
 * Supplies Path2's string resolve and toFile on top of subclass methods: resolve parses via
 * PathFactory, and toFile wraps toString.
 */
package com.belmezo.misc.path;

import java.io.File;

/**
 * Base implementation class.
 */
abstract class AbstractPath implements Path2 {

    protected AbstractPath() { }

    @Override
    public final Path2 resolve(String other) {
        return resolve(PathFactory.create(other));
    }

    @Override
    public final File toFile() {
        return new File(this.toString());
    }

}
