/*
 * Wraps one GraphQL media edge whose node carries the id, URLs, video flag, duration text, caption
 * and sidecar children. Gson fills the whole tree from JSON. The Parcelable part carries only the
 * node's six flat fields, so after a round trip through a Parcel the caption and children are
 * null. getItem, getNode and getMedia all return the same node, serving callers that use each of
 * those names.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One GraphQL media edge: {node: {...}}. Its node is read under three names. */
public class Post implements Parcelable {
    @SerializedName("node")
    private Node node;

    /** The media node of a post, IGTV video or sidecar child. */
    public static class Node {
        @SerializedName("id")
        private String id;
        @SerializedName("is_video")
        private boolean isVideo;
        @SerializedName("display_url")
        private String imageUrl;
        @SerializedName("video_url")
        private String videoUrl;
        @SerializedName("thumbnail_src")
        private String thumbnailUrl;
        /**
         * Gson reads video_duration into a String, so a numeric JSON value arrives as its text;
         * for example, 12.5 becomes "12.5".
         */
        @SerializedName("video_duration")
        private String timeText;
        @SerializedName("edge_media_to_caption")
        private Caption media;
        // edge_sidecar_to_children, only on a post of several media
        @SerializedName("edge_sidecar_to_children")
        private PostConnection children;

        public String getId() {
            return id;
        }

        public boolean isVideo() {
            return isVideo;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public String getTimeText() {
            return timeText;
        }

        /** The caption edges (edge_media_to_caption). */
        public Caption getMedia() {
            return media;
        }

        public PostConnection getChildren() {
            return children;
        }
    }

    /** edge_media_to_caption: {edges: [{node: {text}}]} */
    public static class Caption {
        /**
         * A caption is reached through getMedia().getNodes().get(0).getCaption().getText(), and
         * each step is null or empty when the JSON lacks it.
         */
        @SerializedName("edges")
        private List<CaptionEdge> nodes;

        public List<CaptionEdge> getNodes() {
            return nodes;
        }
    }

    public static class CaptionEdge {
        @SerializedName("node")
        private CaptionText caption;

        public CaptionText getCaption() {
            return caption;
        }
    }

    public static class CaptionText {
        @SerializedName("text")
        private String text;

        public String getText() {
            return text;
        }
    }

    public Node getItem() {
        return node;
    }

    public Node getNode() {
        return node;
    }

    public Node getMedia() {
        return node;
    }

    // Caption and children stay behind: only sidecar children travel, and they have neither.
    protected Post(Parcel in) {
        // The node is built fresh because the Gson tree is not in the parcel, and its fields are
        // read in the exact order writeToParcel wrote them.
        node = new Node();
        node.id = in.readString();
        // isVideo travels as one byte, 1 for true and 0 for false, so any non-zero byte reads as
        // true.
        node.isVideo = in.readByte() != 0;
        node.imageUrl = in.readString();
        node.videoUrl = in.readString();
        node.thumbnailUrl = in.readString();
        node.timeText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in the constructor: id, isVideo, display, video,
        // thumbnail, then duration text. If it changes, every later field shifts.
        dest.writeString(node.id);
        dest.writeByte((byte) (node.isVideo ? 1 : 0));
        dest.writeString(node.imageUrl);
        dest.writeString(node.videoUrl);
        dest.writeString(node.thumbnailUrl);
        dest.writeString(node.timeText);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
