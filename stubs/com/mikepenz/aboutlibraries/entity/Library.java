// Stand-in for com.mikepenz.aboutlibraries.entity.Library of AboutLibraries (its served releases need androidx
// libraries that are not served).
package com.mikepenz.aboutlibraries.entity;

/** A library as the app's library_<id>_* strings describe it. */
public class Library {
    private final String definedName;
    private final String libraryName;
    private final String author;
    private final String libraryWebsite;
    private final License license;
    private final String classPath;

    public Library(String definedName, String libraryName, String author, String libraryWebsite, License license,
                   String classPath) {
        this.definedName = definedName;
        this.libraryName = libraryName;
        this.author = author;
        this.libraryWebsite = libraryWebsite;
        this.license = license;
        this.classPath = classPath;
    }

    /** The id the strings use (library_<definedName>_…). */
    public String getDefinedName() {
        return definedName;
    }

    public String getLibraryName() {
        return libraryName;
    }

    /** The library's copyright holder (library_<id>_author). */
    public String getAuthor() {
        return author;
    }

    public String getLibraryWebsite() {
        return libraryWebsite;
    }

    public License getLicense() {
        return license;
    }

    /** A class of the library: when the app can load it, the library is in the app. */
    public String getClassPath() {
        return classPath;
    }
}
