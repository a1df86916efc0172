package com.core.adnsdk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A named trigger with parameters and a target URL.
 */
public class Trigger implements Parcelable {

    private String name;
    private JSONObject params;
    private String url;
    /**
     * A null params becomes an empty JSONObject, so writeToParcel can always call
     * params.toString(). url is not checked, and getUrl needs it to be non-null.
     */
    Trigger(String name, JSONObject params, String url) {
        this.name = name;
        this.url = url;
        if (params == null) {
            params = new JSONObject();
        }
        this.params = params;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        String url = this.url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(params.toString());
        dest.writeString(url);
    }

    /**
     * If the JSON text fails to parse, the error is logged instead of thrown, and the fields not
     * yet assigned (params, url) stay null.
     */
    public Trigger(Parcel source) {
        try {
            name = source.readString();
            params = new JSONObject(source.readString());
            url = source.readString();
        } catch (Exception e) {
            AdLogger.error("Trigger", "JSONObject can't not parcel correctly");
        }

    }

    public static final Parcelable.Creator<Trigger> CREATOR =
            new Parcelable.Creator<Trigger>() {
                public Trigger createFromParcel(Parcel in) {
                    return new Trigger(in);
                }

                public Trigger[] newArray(int size) {
                    return new Trigger[size];
                }
            };
}
