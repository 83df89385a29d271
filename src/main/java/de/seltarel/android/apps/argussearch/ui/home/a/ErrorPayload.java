/*
 * Immutable value holding an error count; equality and hash both come from that count alone, so
 * two payloads with count 3 are equal and both hash to 3.
 */
package de.seltarel.android.apps.argussearch.ui.home.a;

public final class ErrorPayload {
    public final int errorCount;

    public ErrorPayload(int errorCount) {
        this.errorCount = errorCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        de.seltarel.android.apps.argussearch.ui.home.a.ErrorPayload that = (de.seltarel.android.apps.argussearch.ui.home.a.ErrorPayload) o;

        return errorCount == that.errorCount;
    }

    @Override
    public int hashCode() {
        return errorCount;
    }

    @Override
    public String toString() {
        return "IndexErrorPayload{" +
                "errorCount=" + errorCount +
                '}';
    }
}
