/*
 * Gson targets for feed/reels_tray/, read through private fields. tray lists the reels, and each
 * reel carries only the user fields the home list needs. A key missing from the JSON leaves its
 * field null, and so does the whole tray, which MyActivityHome checks.
 */
package app.res;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** feed/reels_tray/: one entry per user with a story. */
public class ReelsTrayResponse {

    @SerializedName("tray")
    private List<Reel> tray;

    public List<Reel> getTray() {
        return tray;
    }

    public static class Reel {
        @SerializedName("user")
        private User user;

        public User getUser() {
            return user;
        }
    }

    public static class User {
        /**
         * pk is the numeric user id read as a string, and home matches it against fav.uid.
         */
        @SerializedName("pk")
        private String pk;
        @SerializedName("username")
        private String username;
        @SerializedName("full_name")
        private String fullName;
        @SerializedName("profile_pic_url")
        private String profilePicUrl;

        public String getPk() {
            return pk;
        }

        public String getUsername() {
            return username;
        }

        public String getFullName() {
            return fullName;
        }

        public String getProfilePicUrl() {
            return profilePicUrl;
        }
    }
}
