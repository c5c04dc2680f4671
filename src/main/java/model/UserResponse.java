/*
 * Mirrors the user info answer: data holds the user's id next to a nested user object that has the
 * full name, username and picture URL.
 */
package model;

import com.google.gson.annotations.SerializedName;

/** User info: data.id and data.user{full_name, username, profile_pic_url}. */
public class UserResponse {
    @SerializedName("data")
    private Data data;

    public static class Data {
        /**
         * The id sits on data, not inside user, so reading it takes getData().getId().
         */
        @SerializedName("id")
        private String id;
        @SerializedName("user")
        private User user;

        public String getId() {
            return id;
        }

        public User getUser() {
            return user;
        }
    }

    public static class User {
        /**
         * Any field missing from the JSON stays null, and so does user itself when it is absent.
         */
        @SerializedName("full_name")
        private String fullName;
        @SerializedName("username")
        private String username;
        @SerializedName("profile_pic_url")
        private String profilePicUrl;

        public String getFullName() {
            return fullName;
        }

        public String getUsername() {
            return username;
        }

        public String getProfilePicUrl() {
            return profilePicUrl;
        }
    }

    public Data getData() {
        return data;
    }
}
