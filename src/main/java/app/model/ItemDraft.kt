/*
 * A plain holder of a post owner's id, names and picture URL.
 */
package app.model

/** The owner of a timeline post: who the profile callback is about. */
class ItemDraft {
    var userId: String? = null
    var fullName: String? = null
    var profilePicUrl: String? = null
    var username: String? = null
}
