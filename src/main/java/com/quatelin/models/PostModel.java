/*
 * Holds one post entry (text, thumbnail and photo strings, pixel size, sequence number and an
 * extra photo reference) and makes it Parcelable. The id comes from AbstractModel through getId
 * and setId and is parcelled first. Reads and writes stay in the same order. getClone copies the
 * fields declared here into a fresh instance, and compareTo treats every pair of posts as equal.
 */
package com.quatelin.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PostModel extends AbstractModel implements Parcelable {
    private String text;
    private String thumb;
    private String photo;
    private int width;
    private int height;
    private int seq;
    private String fb_photo;

    /**
     * The clone gets every field declared in this class but not the id, which this method never
     * sets. The strings are shared references, and the ints are copied by value.
     */
    public PostModel getClone() {
        PostModel clone = new PostModel();
        clone.setText(this.text);
        clone.setThumb(this.thumb);
        clone.setPhoto(this.photo);
        clone.setWidth(this.width);
        clone.setHeight(this.height);
        clone.setSeq(this.seq);
        clone.setFbPhoto(this.fb_photo);
        return clone;
    }

    public PostModel() {
    }

    public PostModel(Parcel in) {
        // The id is read first because writeToParcel writes it first; the remaining reads follow
        // the same order.
        setId(in.readString());
        text = in.readString();
        thumb = in.readString();
        photo = in.readString();
        width = in.readInt();
        height = in.readInt();
        seq = in.readInt();
        fb_photo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(text);
        dest.writeString(thumb);
        dest.writeString(photo);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(seq);
        dest.writeString(fb_photo);
    }

    public static final Parcelable.Creator<PostModel> CREATOR = new Parcelable.Creator<PostModel>() {
        @Override
        public PostModel createFromParcel(Parcel in) {
            return new PostModel(in);
        }

        @Override
        public PostModel[] newArray(int size) {
            return new PostModel[size];
        }
    };

    /**
     * Returns 0 for every argument, so a stable sort such as Collections.sort keeps posts in their
     * existing order.
     */
    @Override
    public int compareTo(Object object) {
        return 0;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getFbPhoto() {
        return fb_photo;
    }

    /**
     * The accessor name is camelCase while the field keeps its snake_case name, so renaming the
     * field changes the key a name-based JSON mapper would match.
     */
    public void setFbPhoto(String fb_photo) {
        this.fb_photo = fb_photo;
    }
}
