package dk.jaldedex.ultimatelite;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The event a timekeeper is logged in to: the login, the event's name and dates, its timing
 * locations and its start waves. An empty title means that the login was refused.
 */
public class EventInfo implements Parcelable {
    private LoginInfo loginInfo;
    private String eventTitle = "";
    private String eventYear = "";
    private Date eventDate = null;
    private Date eventEndDate = null;
    private List<TimingLocation> locations = new ArrayList<>();
    private List<Wave> waves = new ArrayList<>();

    public EventInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public EventInfo(Parcel in) {
        loginInfo = in.readParcelable(LoginInfo.class.getClassLoader());
        eventTitle = in.readString();
        eventYear = in.readString();
        eventDate = (Date) in.readValue(Date.class.getClassLoader());
        eventEndDate = (Date) in.readValue(Date.class.getClassLoader());
        in.readTypedList(locations, TimingLocation.CREATOR);
        in.readTypedList(waves, Wave.CREATOR);
    }

    public static final Parcelable.Creator<EventInfo> CREATOR = new Parcelable.Creator<EventInfo>() {
        public EventInfo createFromParcel(Parcel in) {
            return new EventInfo(in);
        }

        public EventInfo[] newArray(int size) {
            return new EventInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeParcelable(loginInfo, 0);
        dest.writeString(eventTitle);
        dest.writeString(eventYear);
        dest.writeValue(eventDate);
        dest.writeValue(eventEndDate);
        dest.writeTypedList(locations);
        dest.writeTypedList(waves);
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public void setEventYear(String eventYear) {
        this.eventYear = eventYear;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    public void setEventEndDate(Date eventEndDate) {
        this.eventEndDate = eventEndDate;
    }

    public List<TimingLocation> getLocations() {
        return locations;
    }

    public void addLocation(TimingLocation location) {
        locations.add(location);
    }

    public List<Wave> getWaves() {
        return waves;
    }

    public void addWave(Wave wave) {
        waves.add(wave);
    }

    /**
     * The wave held in this event's list, so a change to it is a change to the event, or null.
     */
    public Wave getWaveForId(int waveId) {
        for (Wave wave : waves) {
            if (wave.getWaveId() == waveId) {
                return wave;
            }
        }
        return null;
    }
}
