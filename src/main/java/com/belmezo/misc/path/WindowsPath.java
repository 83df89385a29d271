/*
 * Wraps a java.nio.file.Path as a Path2. Each operation delegates to the wrapped path and wraps
 * the result again, with null staying null. A Path2 of another kind enters through its string
 * form.
 */
package com.belmezo.misc.path;

import java.net.URI;
import java.nio.file.Path;

/**
 * Windows style path name, or a path of another installed file system provider: a wrapper of a
 * java.nio.file.Path.
 */
final class WindowsPath extends AbstractPath {

    private final Path path;

    WindowsPath(Path path) {
        this.path = path;
    }

    private static Path2 of(Path p) {
        // A null result stays null instead of being wrapped, so getParent of a root or a single
        // name gives null.
        return (p == null) ? null : new WindowsPath(p);
    }

    @Override
    public Path2 resolve(Path2 other) {
        // Any other Path2 is resolved by its text against this path.
        return of((other instanceof WindowsPath) ? path.resolve(((WindowsPath) other).path) : path.resolve(other.toString()));
    }

    @Override
    public Path2 getParent() {
        return of(path.getParent());
    }

    @Override
    public Path2 relativize(Path2 other) {
        // A Path2 of another kind is parsed by this path's own file system, from its string form,
        // before relativizing.
        return of(path.relativize((other instanceof WindowsPath) ? ((WindowsPath) other).path : path.getFileSystem().getPath(other.toString())));
    }

    @Override
    public Path2 toAbsolutePath() {
        return of(path.toAbsolutePath());
    }

    @Override
    public URI toUri() {
        return path.toUri();
    }

    @Override
    public Path2 normalize() {
        return of(path.normalize());
    }

    @Override
    public int compareTo(Path2 other) {
        // Orders by string text, so it also works against Path2 objects of other kinds.
        return toString().compareTo(other.toString());
    }

    @Override
    public boolean equals(Object other) {
        // Only another WindowsPath can be equal. This matches hashCode, which comes from the
        // wrapped path.
        return (other instanceof WindowsPath) && path.equals(((WindowsPath) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
