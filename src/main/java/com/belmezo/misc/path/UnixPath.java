/*
 * Every operation turns the stored string into a java.nio Path with Paths.get, lets that Path do
 * the work and wraps the resulting string in a new UnixPath, so an instance never changes. Other
 * Path2 operands are read only through toString. A null result, such as the parent of a
 * single-name path, stays null instead of being wrapped.
 */
package com.belmezo.misc.path;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * UNIX style path name, held as the joined string that PathFactory builds.
 */
final class UnixPath extends AbstractPath {

    private final String path;

    UnixPath(String path) {
        this.path = path;
    }

    private Path nio() {
        return Paths.get(path);
    }

    private static Path2 of(Path p) {
        return (p == null) ? null : new UnixPath(p.toString());
    }

    @Override
    public Path2 resolve(Path2 other) {
        return of(nio().resolve(other.toString()));
    }

    @Override
    public Path2 getParent() {
        return of(nio().getParent());
    }

    @Override
    public Path2 relativize(Path2 other) {
        return of(nio().relativize(Paths.get(other.toString())));
    }

    @Override
    public Path2 toAbsolutePath() {
        return of(nio().toAbsolutePath());
    }

    @Override
    public URI toUri() {
        return nio().toUri();
    }

    @Override
    public Path2 normalize() {
        return of(nio().normalize());
    }

    @Override
    public int compareTo(Path2 other) {
        // Compares the raw strings, as equals and hashCode do, so "a/b" and "a/./b" differ until
        // they are normalized.
        return path.compareTo(other.toString());
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof UnixPath) && path.equals(((UnixPath) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
