package app.text;

import java.util.Locale;

public final class StringUtils {

    /**
     * Converts string to lowercase safely.
     */
    public static String toLowerCase(String s) {
        // A fixed locale keeps the result the same on every device; null becomes an empty string
        // instead of throwing.
        return s != null ? s.toLowerCase(Locale.ENGLISH) : "";
    }

    /**
     * Converts string to lowercase and removes leading/trailing spaces.
     */
    public static String toLowerCaseTrimmed(String s) {
        return toLowerCase(s).trim();
    }

    /**
     * Normalizes string.
     * @param keepSpaces if true → only lowercase, if false → trim + lowercase
     */
    public static String normalize(String s, boolean keepSpaces) {
        return keepSpaces ? toLowerCase(s) : toLowerCaseTrimmed(s);
    }
}
