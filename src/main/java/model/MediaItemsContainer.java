/*
 * Gson fills versions from the video_versions array; a media without that array leaves the list
 * null.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One media of the media info response, with its video versions. */
public class MediaItemsContainer {
    @SerializedName("video_versions")
    private List<MediaVersion> versions;

    public List<MediaVersion> getVersions() {
        return versions;
    }
}
