/*
 * Pairs a payload with an integer response code; success means code 0, and equality, hashing and
 * the text form all cover both the code and the payload.
 */
package de.seltarel.android.apps.argussearch.domain.interactor;

public class Response<T> {

    public final T payload;

    private final int responseCode;

    public Response(int responseCode, T payload) {
        this.responseCode = responseCode;
        this.payload = payload;
    }

    /**
     * Any nonzero code, negative ones included, counts as failure, whatever the payload holds.
     */
    public final boolean isSuccess() {
        return responseCode == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Response<?> response = (Response<?>) o;

        // A null payload equals only another null payload.
        return responseCode == response.responseCode
                && (payload != null ? payload.equals(response.payload) : response.payload == null);
    }

    @Override
    public int hashCode() {
        int result = responseCode;
        result = 31 * result + (payload != null ? payload.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Response{" +
                "responseCode=" + responseCode +
                ", t=" + payload +
                '}';
    }

}
