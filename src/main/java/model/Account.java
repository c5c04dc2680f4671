/*
 * Holds one stored login: the account's user id, display name, username, picture URL and session
 * id. When ApiClient.login refreshes a row it matches on uid, and AccountListAdapter reads uid and
 * sessionid to switch the session.
 */
package model;

/** One row of the accounts table. */
public class Account {
    private int id;
    private String uid, name, username, dp, sessionid;

    public Account(int id, String uid, String name, String username, String dp, String sessionid) {
        this.id = id;
        this.uid = uid;
        this.name = name;
        this.username = username;
        this.dp = dp;
        this.sessionid = sessionid;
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

    public String getSessionid() {
        return sessionid;
    }
}
