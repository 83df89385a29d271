package de.seltarel.android.apps.argussearch.ui.license;

public final class LicenseEntry {

    final String name;
    private final String url;
    final String text;
    final LicenseText license;

    public LicenseEntry(final String name, final String url, final String text, final LicenseText license) {
        this.name = name;
        this.url = url;
        this.text = text;
        this.license = license;
    }

}
