/*
 * Turns a past moment into relative text using whole minutes, then hours, then days.
 */
package app.res;

public class TimeUtils {

    /** "5 minutes ago" style text for a time in seconds or milliseconds since the epoch. */
    public static String formatTimeAgo(long time) {
        // Below 10^12 the value is taken as seconds and scaled to milliseconds.
        if (time < 1000000000000L) {
            time *= 1000;
        }
        // A time in the future clamps to 0, so it reads "just now". Integer division truncates:
        // 150 minutes gives 2, which reads "2 hours ago", and 2160 minutes gives 36 hours and then
        // 1 day, which reads "yesterday".
        long diff = Math.max(0, System.currentTimeMillis() - time) / 60000;
        if (diff < 1) return "just now";
        if (diff < 60) return diff == 1 ? "a minute ago" : diff + " minutes ago";
        diff /= 60;
        if (diff < 24) return diff == 1 ? "an hour ago" : diff + " hours ago";
        diff /= 24;
        return diff == 1 ? "yesterday" : diff + " days ago";
    }
}
