/*
 * Holds one check-in record, with a nested restaurant and user, and lets Android pass it between
 * components as a Parcel. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them. Adding or reordering a field needs the same change in both places, or every later
 * field is read from the wrong bytes.
 */
package com.quatelin.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckInModel implements Parcelable {
    public String id;
    public int status;
    public long updated;
    public String blog_id;
    public RestaurantModel restaurant;
    public String photo;
    public UserInfoModel user;
    public String message;
    public String ref_blog_id;

    /**
     * Leaves every field at its default: null references, 0 status and 0 updated.
     */
    public CheckInModel() {
    }

    public CheckInModel(Parcel in) {
        id = in.readString();
        status = in.readInt();
        updated = in.readLong();
        blog_id = in.readString();
        // Nested models are read with their own class loader. A null restaurant or user is written
        // as null by writeParcelable and reads back as null.
        restaurant = in.readParcelable(RestaurantModel.class.getClassLoader());
        photo = in.readString();
        user = in.readParcelable(UserInfoModel.class.getClassLoader());
        message = in.readString();
        ref_blog_id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(status);
        dest.writeLong(updated);
        dest.writeString(blog_id);
        dest.writeParcelable(restaurant, flags);
        dest.writeString(photo);
        dest.writeParcelable(user, flags);
        dest.writeString(message);
        dest.writeString(ref_blog_id);
    }

    /**
     * Android rebuilds instances through this public static CREATOR field; newArray only allocates
     * an empty array of the requested size.
     */
    public static final Parcelable.Creator<CheckInModel> CREATOR = new Parcelable.Creator<CheckInModel>() {
        @Override
        public CheckInModel createFromParcel(Parcel in) {
            return new CheckInModel(in);
        }

        @Override
        public CheckInModel[] newArray(int size) {
            return new CheckInModel[size];
        }
    };
}
