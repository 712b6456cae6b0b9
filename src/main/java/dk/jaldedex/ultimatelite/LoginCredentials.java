package dk.jaldedex.ultimatelite;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Event ID, user name and access code as entered on the login screen.
 */
public class LoginCredentials implements Parcelable {
    private String event;
    private String user;
    private String pin;

    public LoginCredentials(String event, String user, String pin) {
        this.event = event;
        this.user = user;
        this.pin = pin;
    }

    public LoginCredentials(Parcel in) {
        event = in.readString();
        user = in.readString();
        pin = in.readString();
    }

    public static final Parcelable.Creator<LoginCredentials> CREATOR = new Parcelable.Creator<LoginCredentials>() {
        public LoginCredentials createFromParcel(Parcel in) {
            return new LoginCredentials(in);
        }

        public LoginCredentials[] newArray(int size) {
            return new LoginCredentials[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeString(event);
        dest.writeString(user);
        dest.writeString(pin);
    }

    public String getEvent() {
        return event;
    }

    public String getUser() {
        return user;
    }

    public String getPin() {
        return pin;
    }
}
