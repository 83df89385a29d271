/*
 * Holds the sizes of a tensor's axes as an int array of length zero to four and compares by value.
 * equals and hashCode depend only on the contents of dims. Two Dimension objects with the same
 * sizes in the same order are therefore equal and hash alike, so they work as map keys.
 */
package de.seltarel.nn;

import java.util.Arrays;

public final class Dimension
extends NativeObject {

    /**
     * Length is fixed by the constructor; the operations in this package read dims[0] to dims[2].
     */
    public final int[] dims;

    public Dimension() {
        this.dims = new int[0];
    }

    public Dimension(int dim1) {
        this.dims = new int[]{dim1};
    }

    public Dimension(int dim1, int dim2) {
        this.dims = new int[]{dim1, dim2};
    }

    public Dimension(int dim1, int dim2, int dim3) {
        this.dims = new int[]{dim1, dim2, dim3};
    }

    public Dimension(int dim1, int dim2, int dim3, int dim4) {
        this.dims = new int[]{dim1, dim2, dim3, dim4};
    }

    @Override
    public final int hashCode() {
        return 37 * 5 + Arrays.hashCode(this.dims);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison rather than instanceof, so only another Dimension can be equal.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final Dimension other = (Dimension) obj;
        return Arrays.equals(this.dims, other.dims);
    }

    @Override
    public final String toString() {
        return "DimensionSWIG{"
                + "dimensions=" + Arrays.toString(dims)
                + '}';
    }
}
