/*
 * Adds no fields: a video version reuses the url field and parcel layout of VideoMedia.
 */
package model;

/** One entry of video_versions[] in the media info response. */
public class MediaVersion extends VideoMedia {
    protected MediaVersion(android.os.Parcel in) {
        super(in);
    }
}
