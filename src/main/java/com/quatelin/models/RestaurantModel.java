/*
 * Holds one restaurant's details (location, contact, cover image, visit count, opening hours and
 * average price) and makes them Parcelable. The fields are parcelled in an order that differs from
 * their declaration but is identical in the constructor and writeToParcel. getInfoString turns the
 * name, address and phone into shareable text, using localized strings from the application
 * instance and a share link built from a blog id.
 */
package com.quatelin.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quatelin.taipeifoodblogs.CustomApplication;
import com.quatelin.taipeifoodblogs.R;

public class RestaurantModel implements Parcelable {
    public String id;
    public String name;
    public String address;
    public String city;
    public String phone;
    public double lat;
    public double lng;
    public String admin_name;
    public String cover_url;
    public String cover_author;
    public int visit_cnt;
    public String opening_hours;
    public int avg_price;

    public RestaurantModel() {
    }

    /**
     * The read order (city before name, and so on) differs from the declaration order. Only
     * agreement with writeToParcel matters, so change both together.
     */
    public RestaurantModel(Parcel in) {
        id = in.readString();
        city = in.readString();
        name = in.readString();
        phone = in.readString();
        cover_url = in.readString();
        cover_author = in.readString();
        admin_name = in.readString();
        address = in.readString();
        // Coordinates travel as raw doubles; an unset position parcels as 0.0, 0.0.
        lat = in.readDouble();
        lng = in.readDouble();
        visit_cnt = in.readInt();
        opening_hours = in.readString();
        avg_price = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(city);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(cover_url);
        dest.writeString(cover_author);
        dest.writeString(admin_name);
        dest.writeString(address);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeInt(visit_cnt);
        dest.writeString(opening_hours);
        dest.writeInt(avg_price);
    }

    public static final Parcelable.Creator<RestaurantModel> CREATOR = new Parcelable.Creator<RestaurantModel>() {
        @Override
        public RestaurantModel createFromParcel(Parcel in) {
            return new RestaurantModel(in);
        }

        @Override
        public RestaurantModel[] newArray(int size) {
            return new RestaurantModel[size];
        }
    };

    /**
     * For name Foo, address Bar, phone 123 and blogId 7, the result is Foo, a blank line, Bar, the
     * formatted phone line, a blank line, the restaurant_blog label, the link ending in
     * /blog_share/7, a blank line, then a dash with share_from. A null name, address or blogId is
     * concatenated as the text null.
     */
    public String getInfoString(String blogId) {
        Context context = CustomApplication.getInstance();
        String info = name + "\n\n" + address;
        // The phone line is added only for a non-null, non-empty phone, so an empty string adds no
        // line.
        if (phone != null && !phone.isEmpty()) {
            info = info + "\n" + String.format(context.getString(R.string.phone_call_alert_text), phone);
        }
        info = info + "\n\n" + context.getString(R.string.restaurant_blog) + "\nhttps://app.example/blog_share/" + blogId;
        info = info + "\n\n" + "-" + context.getString(R.string.share_from);
        return info;
    }
}
