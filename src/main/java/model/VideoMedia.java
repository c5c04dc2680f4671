/*
 * Holds one video URL that Gson reads and that passes through a Parcel as a single string;
 * MediaVersion extends it without changes.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** One video version of a story item (video_versions[]). */
public class VideoMedia implements Parcelable {
    @SerializedName("url")
    private String url;

    /**
     * Reads back only url, the single string writeToParcel writes, so both sides must change
     * together.
     */
    protected VideoMedia(Parcel in) {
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
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<VideoMedia> CREATOR = new Creator<VideoMedia>() {
        @Override
        public VideoMedia createFromParcel(Parcel in) {
            return new VideoMedia(in);
        }

        @Override
        public VideoMedia[] newArray(int size) {
            return new VideoMedia[size];
        }
    };
}
