/*
 * Holds a start wave's id, title and optional start date, and is Parcelable so it can travel in
 * intents. Three helpers format the date for display and for a URL, and each returns a fallback
 * when no date is set. The copy constructor shares the same Date object with the source.
 */
package dk.jaldedex.ultimatelite;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wave represents a single start wave.
 *
 */
public class Wave implements Parcelable {

    /**
     * Intent key under which WaveActivity passes a wave id to the editor.
     */
    public static final String EXTRA_WAVE_ID = "extra_wave_id";

    private int waveId = 0;
    private String waveTitle = "";
    private Date waveDate = null;

    public Wave() {

    }

    public Wave(Parcel in) {
        readFromParcel(in);
    }

    public Wave(Wave source) {
        this.waveId = source.getWaveId();
        this.waveTitle = source.getWaveTitle();
        this.waveDate = source.getWaveDate();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.waveId);
        dest.writeString(this.waveTitle);
        // writeValue accepts null and writes a Date as Serializable, so a wave with no date
        // survives the round trip; the order must match readFromParcel.
        dest.writeValue(this.waveDate);
    }

    private void readFromParcel(Parcel in) {
        this.waveId = in.readInt();
        this.waveTitle = in.readString();
        this.waveDate = (Date)in.readValue(Date.class.getClassLoader());
    }

    public int getWaveId() {
        return waveId;
    }

    public void setWaveId(int waveId) {
        this.waveId = waveId;
    }

    public String getWaveTitle() {
        return waveTitle;
    }

    public void setWaveTitle(String waveTitle) {
        this.waveTitle = waveTitle;
    }

    public Date getWaveDate() {
        return waveDate;
    }

    public void setWaveDate(Date waveDate) {
        this.waveDate = waveDate;
    }

    public String getTimeName() {
        // Formats a 24-hour time in the default time zone; with no date it returns an empty
        // string.
        if(this.waveDate != null)
            return new SimpleDateFormat("HH:mm:ss").format(this.waveDate);
        else
            return "";
    }

    public String getDateName() {
        // Gives the day, the abbreviated month name in the default locale and a four-digit year,
        // or "-" when no date is set.
        if(this.waveDate != null)
            return new SimpleDateFormat("dd MMM yyyy").format(this.waveDate);
        else
            return "-";
    }

    public String getUrlEncodedDateTime() {
        // Includes milliseconds. Only the single space between the date and the time becomes %20,
        // while the colons and dots stay as they are. With no date it returns "-".
        if(this.waveDate != null)
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(this.waveDate).replace(" ", "%20");
        else
            return "-";
    }

    public static final Parcelable.Creator<Wave> CREATOR = new Parcelable.Creator<Wave>() {
        public Wave createFromParcel(Parcel in) {
            return new Wave(in);
        }

        public Wave[] newArray(int size) {
            return new Wave[size];
        }
    };
}
