/*
 * A mutable holder that a reader fills field by field. All fields are nullable except width and
 * height, which stay 0 until set. children holds the pages of a sidecar post and stays null for a
 * single post.
 */
package app.model

/** One timeline post, or one page of a sidecar post (children), as FeedFetcher reads it. */
class FeedItem {
    var mediaType: String? = null
    var mediaId: String? = null
    var mediaUrl: String? = null
    var thumbnailUrl: String? = null
    var isVideo: Boolean? = null
    var width: Int = 0
    var height: Int = 0
    var caption: String? = null
    var timestamp: Long? = null
    var userId: String? = null
    var username: String? = null
    var fullName: String? = null
    var profilePicUrl: String? = null
    var isLiked: Boolean? = null
    var viewerHasSaved: Boolean? = null
    var commentCount: Int? = null
    var likeCount: Int? = null
    var shortcode: String? = null
    var children: ArrayList<FeedItem>? = null
}
