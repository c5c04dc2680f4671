/*
 * A Gson target for one entry of the highlights tray, read through private fields. The nested
 * CoverMedia and User classes keep only the cover image's cropped version and the owner's
 * username. Any key missing from the JSON leaves its field null, so callers check getCoverMedia,
 * getImage and getUser before reading through them.
 */
package model;

import com.google.gson.annotations.SerializedName;

/** One highlight of the tray: its id, title, cover image and owner. */
public class FavUser {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("cover_media")
    private CoverMedia coverMedia;
    @SerializedName("user")
    private User user;

    public static class CoverMedia {
        @SerializedName("cropped_image_version")
        private PhotoMedia image;

        public PhotoMedia getImage() {
            return image;
        }
    }

    public static class User {
        @SerializedName("username")
        private String username;

        public String getUsername() {
            return username;
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public CoverMedia getCoverMedia() {
        return coverMedia;
    }

    public User getUser() {
        return user;
    }
}
