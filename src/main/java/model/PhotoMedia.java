/*
 * Carries one image URL, which Gson fills from JSON, and passes it through a Parcel as that single
 * string.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** One image version of a media item (image_versions2.candidates[], cropped_image_version). */
public class PhotoMedia implements Parcelable {
    @SerializedName("url")
    private String url;

    /**
     * Reads back only url, the one string writeToParcel writes, so any field added later must be
     * written and read in the same order.
     */
    protected PhotoMedia(Parcel in) {
        url = in.readString();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoMedia> CREATOR = new Creator<PhotoMedia>() {
        @Override
        public PhotoMedia createFromParcel(Parcel in) {
            return new PhotoMedia(in);
        }

        @Override
        public PhotoMedia[] newArray(int size) {
            return new PhotoMedia[size];
        }
    };
}
