/*
 * Gson fills an item from the API by its private fields. Parcelable lets the same item, together
 * with its selection, pass between screens. writeToParcel and the Parcel constructor must use the
 * same order: id, timestamp, selected, image candidates, then video versions. Changing one without
 * the other would shift every later field. Only the candidate list of the image group travels
 * through the parcel.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One story or highlight item (a reel item); `selected` marks it for download-all. */
public class FeedItem implements Parcelable {
    @SerializedName("id")
    private String id;
    @SerializedName("taken_at")
    private long timestamp;
    @SerializedName("image_versions2")
    private MediaGroup mediaGroup;
    // null for a photo
    @SerializedName("video_versions")
    private List<VideoMedia> videoMedia;
    /**
     * transient keeps Gson from reading or writing the flag, so every freshly parsed item starts
     * unselected; only the Parcel carries it.
     */
    private transient boolean selected;

    /** image_versions2: the image candidates of the item. */
    public static class MediaGroup {
        @SerializedName("candidates")
        private List<PhotoMedia> mediaList;

        public List<PhotoMedia> getMediaList() {
            return mediaList;
        }
    }

    protected FeedItem(Parcel in) {
        id = in.readString();
        timestamp = in.readLong();
        selected = in.readByte() != 0;
        // A MediaGroup is always built, even if none was written. A null list written with
        // writeTypedList comes back null from createTypedArrayList, so getMediaList can still
        // return null.
        mediaGroup = new MediaGroup();
        mediaGroup.mediaList = in.createTypedArrayList(PhotoMedia.CREATOR);
        // A photo's null videoMedia stays null across the parcel.
        videoMedia = in.createTypedArrayList(VideoMedia.CREATOR);
    }

    public String getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public MediaGroup getMediaGroup() {
        return mediaGroup;
    }

    public List<VideoMedia> getVideoMedia() {
        return videoMedia;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(timestamp);
        dest.writeByte((byte) (selected ? 1 : 0));
        // A missing image group is written as a null list.
        dest.writeTypedList(mediaGroup == null ? null : mediaGroup.mediaList);
        dest.writeTypedList(videoMedia);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    public static final Creator<FeedItem> CREATOR = new Creator<FeedItem>() {
        @Override
        public FeedItem createFromParcel(Parcel in) {
            return new FeedItem(in);
        }

        @Override
        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };
}
