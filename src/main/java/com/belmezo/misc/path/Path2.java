/*
 * Declares comparable path operations, resolving, relativizing, normalizing, and converting to a
 * URI or File.
 */
package com.belmezo.misc.path;

import java.io.File;
import java.net.URI;

public interface Path2 extends Comparable<Path2> {

    Path2 resolve(String other);

    Path2 resolve(Path2 other);

    Path2 getParent();

    Path2 relativize(Path2 other);

    Path2 toAbsolutePath();

    URI toUri();

    File toFile();

    Path2 normalize();

}
