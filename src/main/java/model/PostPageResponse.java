/*
 * Wraps data.user. A posts query fills edge_owner_to_timeline_media and an IGTV query fills
 * edge_felix_video_timeline, and each is a PostConnection.
 */
package model;

import com.google.gson.annotations.SerializedName;

/** GraphQL answer for a user's posts (edge_owner_to_timeline_media) or IGTV (edge_felix_video_timeline). */
public class PostPageResponse {
    @SerializedName("data")
    private Data data;

    public static class Data {
        @SerializedName("user")
        private User user;

        public User getUser() {
            return user;
        }
    }

    public static class User {
        /**
         * Whichever of these two edges the answer lacks stays null, so each getter can return
         * null.
         */
        @SerializedName("edge_owner_to_timeline_media")
        private PostConnection media;
        @SerializedName("edge_felix_video_timeline")
        private PostConnection postConnection;

        public PostConnection getMedia() {
            return media;
        }

        public PostConnection getPostConnection() {
            return postConnection;
        }
    }

    public Data getData() {
        return data;
    }
}
