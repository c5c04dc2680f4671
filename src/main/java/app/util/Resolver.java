package app.util;

import content.Source;

import parsing.StringHelper;

public class Resolver {
    public static Source resolve(String url) {
        // Delegates entirely to StringHelper.parse and returns its result as is.
        return StringHelper.parse(url, "");
    }
}
