/*
 * Gson reads the JSON tray array into highlights, which stays null when the answer has no tray.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A user's highlights tray. */
public class HighlightFeedResponse {
    @SerializedName("tray")
    private List<FavUser> highlights;

    public List<FavUser> getHighlights() {
        return highlights;
    }
}
