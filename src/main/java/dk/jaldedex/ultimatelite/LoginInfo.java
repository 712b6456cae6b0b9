/*
 * Holds the credentials used for a login together with the reply fields (status, reason, full
 * name, token). It implements Parcelable so it can be passed between Android components. The
 * string fields start as empty strings, so their getters return "" until they are set or read from
 * a parcel.
 */
package dk.jaldedex.ultimatelite;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginInfo implements Parcelable {
    private LoginCredentials loginCredentials;
    private String status = "";
    private String reason = "";
    private String fullName = "";
    private String token = "";

    public LoginInfo() {
    }

    public LoginInfo (Parcel in) {
        readFromParcel(in);
    }

    public LoginInfo(LoginCredentials loginCredentials) {
        this.loginCredentials = loginCredentials;
    }

    public static final Parcelable.Creator<LoginInfo> CREATOR = new Parcelable.Creator<LoginInfo>() {
        public LoginInfo createFromParcel(Parcel in) {
            return new LoginInfo(in);
        }

        public LoginInfo[] newArray(int size) {
            return new LoginInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match readFromParcel exactly; reordering either side shifts every
     * following value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(loginCredentials, 0);
        dest.writeString(status);
        dest.writeString(reason);
        dest.writeString(fullName);
        dest.writeString(token);
    }

    private void readFromParcel(Parcel in) {
        // The class loader is needed to recreate the LoginCredentials parcelable. A null written
        // by writeToParcel reads back as null.
        loginCredentials = in.readParcelable(LoginInfo.class.getClassLoader());
        status = in.readString();
        reason = in.readString();
        fullName = in.readString();
        token = in.readString();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public LoginCredentials getLoginCredentials() {
        return loginCredentials;
    }

    public void setLoginCredentials(LoginCredentials loginCredentials) {
        this.loginCredentials = loginCredentials;
    }

    /**
     * getEvent and getUser require credentials to be set. The no-argument and Parcel constructors
     * can leave them null.
     */
    public String getEvent() {
        return loginCredentials.getEvent();
    }

    public String getUser() {
        return loginCredentials.getUser();
    }
}
