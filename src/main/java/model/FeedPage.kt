/*
 * Holds one loaded timeline page, its owner and its paging state; every field except the empty
 * item list starts null.
 */
package model

import app.model.FeedItem

/** One page of the timeline and the cursor of the next one. */
class FeedPage {
    var hasNextPage: Boolean? = null
    var nextCursor: String? = null
    var userId: String? = null
    var username: String? = null
    var profilePicUrl: String? = null
    var items: ArrayList<FeedItem> = ArrayList()
}
