/*
 * A plain model that parcels its five fields in one fixed order, so screens can pass places in
 * intents or bundles. Name and id are set only by the constructor or the parcel, while address and
 * position can change afterwards.
 */
package com.quatelin.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place to pick: its name, address and position. A place with no id is one the user typed.
 */
public class PlaceModel extends AbstractModel implements Parcelable {
    private String name;
    private String address;
    private double lat;
    private double lng;

    public PlaceModel() {
    }

    public PlaceModel(String id, String name, String address, double lat, double lng) {
        setId(id);
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Reads in the same order writeToParcel writes; both must change together.
     */
    protected PlaceModel(Parcel in) {
        setId(in.readString());
        name = in.readString();
        address = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PlaceModel> CREATOR = new Parcelable.Creator<PlaceModel>() {
        @Override
        public PlaceModel createFromParcel(Parcel in) {
            return new PlaceModel(in);
        }

        @Override
        public PlaceModel[] newArray(int size) {
            return new PlaceModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    @Override
    public String toString() {
        // For name "Cafe", address "Main St", 25.04 and 121.5 this gives "Cafe (Main St)
        // 25.04,121.5"; a null name or address prints as "null".
        return name + " (" + address + ") " + lat + "," + lng;
    }
}
