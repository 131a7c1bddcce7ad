/*
 * Parcelable carrier for a push notification's text, deep link and navigation, so it can ride in
 * fragment arguments, as InAppNotification reads it. The three strings are written and read in one
 * fixed order, so any new field must go in the same position in writeToParcel and in the Parcel
 * constructor.
 */
package com.lanravo.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push notification's content: its text, where its deep link leads and which screen it belongs
 * to (e.g. "chat").
 */
public class PushMessage implements Parcelable {
    public String message;
    public String deepLinkUrl;
    public String navigation;

    public PushMessage(String message, String deepLinkUrl, String navigation) {
        this.message = message;
        this.deepLinkUrl = deepLinkUrl;
        this.navigation = navigation;
    }

    /**
     * Reads in writeToParcel's order: message, deepLinkUrl, navigation. A null string written
     * there comes back as null.
     */
    protected PushMessage(Parcel in) {
        message = in.readString();
        deepLinkUrl = in.readString();
        navigation = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(deepLinkUrl);
        dest.writeString(navigation);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried.
        return 0;
    }

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
