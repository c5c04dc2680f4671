/*
 * Holds the columns read from a fav row. id is mutable so it can take the row id after an insert,
 * and favorite is mutable so a list can toggle it. The uid, name, username and dp columns are
 * fixed at construction.
 */
package app.res;

/** One row of the fav table. */
public class FavoriteItem {

    private int id;
    private final String uid;
    private final String name;
    private final String username;
    private final String dp;
    private boolean favorite;

    public FavoriteItem(int id, String uid, String name, String username, String dp, boolean favorite) {
        this.id = id;
        this.uid = uid;
        this.name = name;
        this.username = username;
        this.dp = dp;
        this.favorite = favorite;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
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

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
