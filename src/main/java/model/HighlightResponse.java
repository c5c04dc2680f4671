/*
 * Gson maps reels_media to a list of reels, one StoryFeedPage per highlight; the list is null when
 * the array is absent.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The reels of the asked highlights (reels_media[]). */
public class HighlightResponse {
    @SerializedName("reels_media")
    private List<StoryFeedPage> storyPages;

    public List<StoryFeedPage> getStoryPages() {
        return storyPages;
    }
}
