package dk.jaldedex.ultimatelite;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One time taken at a timing location: the bib, where it was taken, the bib colour in colour
 * mode, whether the server has it, and when it was taken.
 */
@Entity
public class TimeEntry implements Parcelable {
    /**
     * The bib colours in the order a tap on the bib steps through them, and their colours.
     */
    public static final String[] COLOR_NAMES = {"red", "green", "blue", "yellow"};
    private static final int[] COLOR_RES = {R.color.bib_red, R.color.bib_green, R.color.bib_blue, R.color.bib_yellow};

    @PrimaryKey
    @NonNull
    public String bib = "";
    public int locationId;
    public String locationTitle;
    public String colorTag;
    public String uploadStatus;
    public long timeInMilliseconds;

    public TimeEntry() {
    }

    public TimeEntry(TimeEntry source) {
        bib = source.bib;
        locationId = source.locationId;
        locationTitle = source.locationTitle;
        colorTag = source.colorTag;
        uploadStatus = source.uploadStatus;
        timeInMilliseconds = source.timeInMilliseconds;
    }

    public TimeEntry(Parcel in) {
        bib = in.readString();
        locationId = in.readInt();
        locationTitle = in.readString();
        colorTag = in.readString();
        uploadStatus = in.readString();
        timeInMilliseconds = in.readLong();
    }

    public static final Parcelable.Creator<TimeEntry> CREATOR = new Parcelable.Creator<TimeEntry>() {
        public TimeEntry createFromParcel(Parcel in) {
            return new TimeEntry(in);
        }

        public TimeEntry[] newArray(int size) {
            return new TimeEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeString(bib);
        dest.writeInt(locationId);
        dest.writeString(locationTitle);
        dest.writeString(colorTag);
        dest.writeString(uploadStatus);
        dest.writeLong(timeInMilliseconds);
    }

    public String getBib() {
        return bib;
    }

    public void setBib(String bib) {
        this.bib = bib;
    }

    public int getLocationId() {
        return locationId;
    }

    public String getLocationTitle() {
        return locationTitle;
    }

    public void setLocation(TimingLocation location) {
        locationId = location.getLocationId();
        locationTitle = location.getLocationTitle();
    }

    /**
     * The colour's name, or "" when the entry has no colour.
     */
    public String getColorName() {
        return colorTag != null ? colorTag : "";
    }

    public void setColorTag(String colorTag) {
        this.colorTag = colorTag;
    }

    /**
     * The colour resource of the bib colour, white when the entry has none.
     */
    public int getColorRes() {
        for (int i = 0; i < COLOR_NAMES.length; i++) {
            if (COLOR_NAMES[i].equals(colorTag)) {
                return COLOR_RES[i];
            }
        }
        return R.color.white;
    }

    /**
     * OK, ERROR, or "" while the entry has not been sent.
     */
    public String getUploadStatus() {
        return uploadStatus != null ? uploadStatus : "";
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public Calendar getDateTimeCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMilliseconds);
        return calendar;
    }

    public void setDateTime(Calendar dateTime) {
        timeInMilliseconds = dateTime.getTimeInMillis();
    }

    /**
     * Formats like Wave: the default time zone and locale.
     */
    public String getTimeName() {
        return new SimpleDateFormat("HH:mm:ss").format(timeInMilliseconds);
    }

    public String getDateName() {
        return new SimpleDateFormat("dd MMM yyyy").format(timeInMilliseconds);
    }

    /**
     * The space between date and time becomes %20 so the value can go straight into a query
     * string. The time keeps milliseconds.
     */
    public String getUrlEncodedDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(timeInMilliseconds).replace(" ", "%20");
    }
}
