package app.util;

import org.jsoup.nodes.Document;

import org.jsoup.Jsoup;

public class Resolver {
    public static Document resolve(String url) {
        // Delegates entirely to Jsoup.parse and returns its result as is.
        return Jsoup.parse(url, "");
    }
}
