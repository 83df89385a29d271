/*
 * Holds the list of overlays that OverlayTransformation draws, and makes it parcelable and
 * serializable so it can be passed along and compared. Equality and hash code follow the list, so
 * two options with equal overlays in the same order count as the same.
 */
package de.seltarel.android.apps.argussearch.utils.imageLoader;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OverlayOptions implements Parcelable, Serializable {
    public static final Creator<OverlayOptions> CREATOR = new Creator<OverlayOptions>() {
        @Override
        public OverlayOptions createFromParcel(Parcel in) {
            return new OverlayOptions(in);
        }

        @Override
        public OverlayOptions[] newArray(int size) {
            return new OverlayOptions[size];
        }
    };

    List<Overlay> overlays = new ArrayList<>();

    public OverlayOptions() {

    }

    protected OverlayOptions(Parcel in) {
        // Rebuilds the list with Overlay.CREATOR, mirroring writeTypedList in writeToParcel.
        this.overlays = in.createTypedArrayList(Overlay.CREATOR);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /**
     * Stores the given list reference itself, so later changes by the caller show through here.
     */
    public void setOverlays(List<Overlay> overlays) {
        this.overlays = overlays;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OverlayOptions that = (OverlayOptions) o;

        return overlays != null ? overlays.equals(that.overlays) : that.overlays == null;
    }

    @Override
    public int hashCode() {
        return overlays != null ? overlays.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.overlays);
    }
}
