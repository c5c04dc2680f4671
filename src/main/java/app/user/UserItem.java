/*
 * One row's state in the home list. The ids and names are fixed at construction, while favorited
 * and favId change when the user stars or unstars the row. MyActivityHome builds each item with
 * favId 0 when no fav row exists, and onActivityResult clears favorited for users removed
 * elsewhere.
 */
package app.user;

/** A user row of the home list; favId is the user's fav row id while favorited. */
public class UserItem {

    private final String userId;
    private final String name;
    private final String username;
    private final String dp;
    private boolean favorited;
    private long favId;

    public UserItem(String userId, String name, String username, String dp, boolean favorited, long favId) {
        this.userId = userId;
        this.name = name;
        this.username = username;
        this.dp = dp;
        this.favorited = favorited;
        this.favId = favId;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getDp() {
        return dp;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public long getFavId() {
        return favId;
    }

    public void setFavId(long favId) {
        this.favId = favId;
    }
}
