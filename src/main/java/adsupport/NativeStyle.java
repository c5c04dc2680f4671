/*
 * Builder hands back a new NativeStyle, and the class carries no settings.
 */
package adsupport;

/**
 * Look of a native ad template. The app uses the default style only.
 */
public class NativeStyle {
    public static class Builder {
        public NativeStyle build() {
            return new NativeStyle();
        }
    }
}
