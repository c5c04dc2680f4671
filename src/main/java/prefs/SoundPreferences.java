/*
 * One eager instance holds muted in memory only, so it starts false in every new process and
 * nothing is saved.
 */
package prefs;

/** The mute state shared by both video players for the life of the process. */
public class SoundPreferences {

    private static final SoundPreferences INSTANCE = new SoundPreferences();
    private boolean muted;

    public static SoundPreferences getInstance() {
        return INSTANCE;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
