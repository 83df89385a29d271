// Stand-in for com.mikepenz.aboutlibraries.Libs of AboutLibraries (its served releases need androidx libraries
// that are not served).
package com.mikepenz.aboutlibraries;

import android.content.Context;
import android.content.res.Resources;

import com.mikepenz.aboutlibraries.entity.Library;
import com.mikepenz.aboutlibraries.entity.License;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The libraries and licences the app's string resources define, read by name: each string name
 * "define_license_<id>" defines a licence (license_<id>_licenseName, …Website, …ShortDescription, …Description),
 * "define_int_<id>" a library known to the library list itself, any other "define_<id>" a library the app adds
 * (library_<id>_libraryName, …author, …libraryWebsite, …licenseId, …classPath; without a known licenseId its licence
 * comes from library_<id>_licenseVersion, …licenseLink, …licenseContent). A definition whose name string is
 * missing is left out.
 */
public class Libs {
    private static final String DEFINE_LICENSE = "define_license_";
    private static final String DEFINE_INT = "define_int_";
    private static final String DEFINE_EXT = "define_";

    private final ArrayList<License> licenses = new ArrayList<>();
    private final ArrayList<Library> internLibraries = new ArrayList<>();
    private final ArrayList<Library> externLibraries = new ArrayList<>();

    /** fields: the names of the app's string resources (see toStringArray). */
    public Libs(Context context, String[] fields) {
        List<String> licenseIds = new ArrayList<>();
        List<String> internIds = new ArrayList<>();
        List<String> externIds = new ArrayList<>();
        for (String field : fields) {
            if (field.startsWith(DEFINE_LICENSE)) {
                licenseIds.add(field.substring(DEFINE_LICENSE.length()));
            } else if (field.startsWith(DEFINE_INT)) {
                internIds.add(field.substring(DEFINE_INT.length()));
            } else if (field.startsWith(DEFINE_EXT)) {
                externIds.add(field.substring(DEFINE_EXT.length()));
            }
        }
        for (String id : licenseIds) {
            String name = getString(context, "license_" + id + "_licenseName");
            if (!name.isEmpty()) {
                licenses.add(new License(id, name,
                        getString(context, "license_" + id + "_licenseWebsite"),
                        getString(context, "license_" + id + "_licenseShortDescription"),
                        getString(context, "license_" + id + "_licenseDescription")));
            }
        }
        for (String id : internIds) {
            Library library = genLibrary(context, id);
            if (library != null) {
                internLibraries.add(library);
            }
        }
        for (String id : externIds) {
            Library library = genLibrary(context, id);
            if (library != null) {
                externLibraries.add(library);
            }
        }
    }

    /** The names of the given fields (of an R.string-like class). */
    public static String[] toStringArray(Field[] fields) {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }

    /** The libraries the app adds itself (define_<id>). */
    public ArrayList<Library> getExternLibraries() {
        return new ArrayList<>(externLibraries);
    }

    /** The known libraries (define_int_ and define_) whose class the app can load. */
    public ArrayList<Library> getAutoDetectedLibraries(Context context) {
        ArrayList<Library> detected = new ArrayList<>();
        List<Library> all = new ArrayList<>(internLibraries);
        all.addAll(externLibraries);
        for (Library library : all) {
            String classPath = library.getClassPath();
            if (classPath.isEmpty()) {
                continue;
            }
            try {
                Class.forName(classPath, false, context.getClassLoader());
                detected.add(library);
            } catch (ClassNotFoundException | LinkageError e) {
                // not in the app
            }
        }
        return detected;
    }

    private Library genLibrary(Context context, String id) {
        String name = getString(context, "library_" + id + "_libraryName");
        if (name.isEmpty()) {
            return null;
        }
        License license = findLicense(getString(context, "library_" + id + "_licenseId"));
        if (license == null) {
            license = new License("", getString(context, "library_" + id + "_licenseVersion"),
                    getString(context, "library_" + id + "_licenseLink"), "",
                    getString(context, "library_" + id + "_licenseContent"));
        }
        return new Library(id, name, getString(context, "library_" + id + "_author"),
                getString(context, "library_" + id + "_libraryWebsite"), license,
                getString(context, "library_" + id + "_classPath"));
    }

    private License findLicense(String licenseId) {
        if (licenseId.isEmpty()) {
            return null;
        }
        for (License license : licenses) {
            if (license.getLicenseName().equalsIgnoreCase(licenseId)
                    || license.getDefinedName().equalsIgnoreCase(licenseId)) {
                return license;
            }
        }
        return null;
    }

    /** The string resource of that name, or "" when the app has none. */
    private static String getString(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : resources.getString(id);
    }
}
