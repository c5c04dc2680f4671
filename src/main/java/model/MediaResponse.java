/*
 * Gson reads the items array into MediaItemsContainer objects, each carrying that media's video
 * versions.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Media info: items[] of one media. */
public class MediaResponse {
    @SerializedName("items")
    private List<MediaItemsContainer> items;

    public List<MediaItemsContainer> getItems() {
        return items;
    }
}
