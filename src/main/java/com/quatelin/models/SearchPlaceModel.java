/*
 * Represents one entry in a place search list. The ItemType enum marks what kind of entry it is,
 * alongside a name, a lat/lng string, place identifiers and matched substrings. Fixed entries come
 * from the two-argument constructor, while autocomplete predictions are filled by JSON mapping,
 * since the field names match the keys. The Parcel form carries only part of the state:
 * matched_substrings and city_code are not written, so after a round trip they come back as null
 * and 0.
 */
package com.quatelin.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;

public class SearchPlaceModel extends AbstractModel implements Parcelable {
    public enum ItemType {
        CURRENT, MAP_SEARCH, CITY, SEARCH_RESULT, KEYWORD_SEARCH
    };

    private String name;
    private String latlng;
    private ItemType search_item_type;
    private String description;
    private String place_id;
    private JsonArray matched_substrings;
    private String reference;

    /**
     * Starts at 0 and is not parcelled, so a parcelled copy always has 0 here.
     */
    private int city_code = 0;

    public SearchPlaceModel() {
    }

    public SearchPlaceModel(String name, ItemType search_item_type) {
        this.name = name;
        this.search_item_type = search_item_type;
    }

    public SearchPlaceModel(Parcel in) {
        setId(in.readString());
        name = in.readString();
        // The enum travels as a Serializable. A null type is written as null and reads back as
        // null, so the cast sees null.
        search_item_type = (ItemType) in.readSerializable();
        latlng = in.readString();
        description = in.readString();
        place_id = in.readString();
        reference = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(name);
        dest.writeSerializable(search_item_type);
        dest.writeString(latlng);
        dest.writeString(description);
        dest.writeString(place_id);
        dest.writeString(reference);
    }

    public static final Parcelable.Creator<SearchPlaceModel> CREATOR = new Parcelable.Creator<SearchPlaceModel>() {
        @Override
        public SearchPlaceModel createFromParcel(Parcel in) {
            return new SearchPlaceModel(in);
        }

        @Override
        public SearchPlaceModel[] newArray(int size) {
            return new SearchPlaceModel[size];
        }
    };

    /**
     * Returns 0 for every argument, so all places compare equal and sorting leaves their order
     * unchanged.
     */
    @Override
    public int compareTo(Object place) {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Exposed as type while the field keeps the name search_item_type.
     */
    public ItemType getType() {
        return search_item_type;
    }

    public void setType(ItemType search_item_type) {
        this.search_item_type = search_item_type;
    }

    public String getLatlng() {
        return latlng;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored JsonArray itself, so changes made by a caller show up in this model.
     */
    public JsonArray getMatchedSubstrings() {
        return matched_substrings;
    }

    public void setMatchedSubstrings(JsonArray matched_substrings) {
        this.matched_substrings = matched_substrings;
    }

    public String getPlaceId() {
        return place_id;
    }

    public void setPlaceId(String place_id) {
        this.place_id = place_id;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public int getCityCode() {
        return city_code;
    }

    public void setCityCode(int city_code) {
        this.city_code = city_code;
    }
}
