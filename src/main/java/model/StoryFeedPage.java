/*
 * Gson reads the reel's items array into FeedItem objects; an absent array leaves the list null.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One reel: a user's current stories, or the items of one highlight. */
public class StoryFeedPage {
    @SerializedName("items")
    private List<FeedItem> feedItems;

    public List<FeedItem> getFeedItems() {
        return feedItems;
    }
}
