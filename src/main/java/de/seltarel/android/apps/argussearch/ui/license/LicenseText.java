/*
 * Supplies a license's main text and a fallback text; the fragment uses the fallback first when it
 * is non-null.
 */
package de.seltarel.android.apps.argussearch.ui.license;

abstract class LicenseText {
    public abstract String getText();
    public abstract String getFallbackText();
}
