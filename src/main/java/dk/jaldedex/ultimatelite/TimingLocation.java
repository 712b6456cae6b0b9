/*
 * Holds a timing location's numeric id and title and makes them Parcelable so they can travel in
 * intents. writeToParcel and readFromParcel must keep the same field order, the int first and then
 * the string, or the fields come back swapped or corrupt. A new instance starts with id 0 and an
 * empty title.
 */
package dk.jaldedex.ultimatelite;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * TimingLocation represents a single timing location.
 *
 */
public class TimingLocation implements Parcelable {
    private int locationId = 0;
    private String locationTitle = "";

    public TimingLocation() {

    }

    public TimingLocation(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match readFromParcel.
        dest.writeInt(this.locationId);
        dest.writeString(this.locationTitle);
    }

    private void readFromParcel(Parcel in) {
        this.locationId = in.readInt();
        this.locationTitle = in.readString();
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getLocationTitle() {
        return locationTitle;
    }

    public void setLocationTitle(String locationTitle) {
        this.locationTitle = locationTitle;
    }

    /**
     * Android uses this to rebuild instances from a Parcel, through the Parcel constructor.
     */
    public static final Parcelable.Creator<TimingLocation> CREATOR = new Parcelable.Creator<TimingLocation>() {
        public TimingLocation createFromParcel(Parcel in) {
            return new TimingLocation(in);
        }

        public TimingLocation[] newArray(int size) {
            return new TimingLocation[size];
        }
    };
}
