/*
 * Exercises MyActivityVideoPlay under Robolectric against StandInServer, covering six things:
 * playback with a seek bar that follows it, IGTV clips resolved through the media API, downloads
 * that wait for all-files access, a repost shared to Instagram, a caption that folds past three
 * lines, and a mute that carries into MyActivityFullImage2's video fragment. Every test opens the
 * activity through the open helpers and then pumps the main looper with later or waitFor. Posted
 * work and network answers only land when that looper runs.
 */
package com.misano.videodownload._activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.AppTestSupport.*;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.misano.videodownload.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.fragment.app.Fragment;

import app.feed.VideoFragment;
import app.res.ApiService;
import app.util.ApiClient;
import prefs.SoundPreferences;

@RunWith(RobolectricTestRunner.class)
public class MyActivityVideoPlayTest {
    /**
     * The igtv test expects the media API to answer with this same URL, so the server's data must
     * give that IGTV item this clip.
     */
    static final String CLIP = "https://scontent.cdninstagram.com/v/anna_tv1.mp4";
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each test gets an emptied storage root, a running server and a stored session. Mute is reset
     * because SoundPreferences comes from getInstance and the mute test changes it, so no test
     * depends on what ran before.
     */
    @Before
    public void setUp() throws Exception {
        sdcard();
        startServer();
        storeSession(app);
        SoundPreferences.getInstance().setMuted(false);
    }

    MyActivityVideoPlay open(String caption) {
        return open(new Intent().putExtra("url", CLIP).putExtra("caption", caption));
    }

    /**
     * setClass fills in the target on whatever extras the caller built. The username and id decide
     * the saved file name: the username followed by the id, plus .mp4, as the download test
     * expects. setup() takes the activity through create, start and resume before returning it.
     */
    MyActivityVideoPlay open(Intent extras) {
        extras.setClass(app, MyActivityVideoPlay.class).putExtra("username", "anna.berg").putExtra("id", "2801000000000000001");
        return Robolectric.buildActivity(MyActivityVideoPlay.class, extras).setup().get();
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due by then; later(0)
     * runs only what is already due, such as work a click or a broadcast posted.
     */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsTheVideoFromItsUrlWithTheSeekBarFollowing() {
        MyActivityVideoPlay a = open((String) null);
        assertEquals(CLIP, a.player.getCurrentMediaItem().localConfiguration.uri.toString());
        // Each poll advances the clock by 100 ms, running delayed tasks that waitFor's own idle
        // would leave queued.
        waitFor("the clip to play half way", () -> { later(100); return a.seekBar.getProgress() >= 50; });
        assertTrue(a.player.isPlaying());
        // Progress is read as a percentage: at 3000 ms of a 6000 ms clip the expected value is
        // 3000 * 100 / 6000 = 50, and the delta of 10 allows for the player moving on between the
        // two reads.
        assertEquals(a.player.getCurrentPosition() * 100 / a.player.getDuration(), a.seekBar.getProgress(), 10);
    }

    @Test
    public void anIgtvVideoIsFetchedFromTheMediaApiFirst() {
        // The url extra names a different file, so playing CLIP shows the activity replaced it
        // with the URL the media API returned.
        MyActivityVideoPlay a = open(new Intent().putExtra("type", "igtv").putExtra("url", "https://scontent.cdninstagram.com/v/old.mp4"));
        waitFor("the media info", () -> a.videoUrl != null);
        assertEquals(CLIP, a.videoUrl);
        assertEquals(CLIP, a.player.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    void allFilesAccess(int mode) {
        // Sets the MANAGE_EXTERNAL_STORAGE app-op for this app's uid and package: MODE_ERRORED
        // refuses all-files access, MODE_ALLOWED grants it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    @Test
    public void downloadWaitsForAllFilesAccessAndRepostSendsTheSavedFileToInstagram() throws Exception {
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        MyActivityVideoPlay a = open((String) null);
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        a.downloadButton.performClick();
        // With access refused, the click opens the all-files-access settings screen for a result
        // and enqueues nothing, as the next two assertions check.
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals(0, shadowOf(dm).getRequestCount());
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Access is granted before the result comes back, so the activity's result handling finds
        // it allowed and enqueues the download.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(CLIP, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        assertEquals(MyActivityFullImage2Test.saved("anna.berg2801000000000000001.mp4").getPath(), shadowOf(shadowOf(dm).getRequest(0)).getDestination().getPath());
        // Robolectric's DownloadManager never finishes a request by itself, so completion is
        // broadcast by hand; later(0) lets the receiver run and show its toast.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        later(0);
        assertEquals("Download completed", ShadowToast.getTextOfLatestToast());

        a.repostButton.performClick();
        waitFor("the second download", () -> shadowOf(dm).getRequestCount() == 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The shadow DownloadManager writes no file, so the file is written here before completion
        // is announced, and it exists when the completion handler runs.
        MyActivityFullImage2Test.save("anna.berg2801000000000000001.mp4");
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        later(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The started activity carries the share intent inside EXTRA_INTENT, as a chooser does;
        // that inner intent names the Instagram package and a video type.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals("video/*", send.getType());
    }

    @Test
    public void aCaptionOverThreeLinesTogglesShowmoreAndShowlessAndCopiesWhole() {
        String caption = "one\ntwo\nthree\nfour\nfive";
        MyActivityVideoPlay a = open(caption);
        TextView text = a.captionView;
        // Five lines fold to the first three plus " ... Showmore". A tap on the ShowLessSpan shows
        // all five plus " Showless", and the CollapseSpan folds them again. A caption of exactly
        // three lines stays unchanged.
        assertEquals("one\ntwo\nthree ... Showmore", text.getText().toString());
        tapLink(text, ShowLessSpan.class);
        assertEquals(caption + " Showless", text.getText().toString());
        tapLink(text, CollapseSpan.class);
        assertEquals("one\ntwo\nthree ... Showmore", text.getText().toString());
        a.copyButton.performClick();
        assertEquals(caption, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals("one\ntwo\nthree", open("one\ntwo\nthree").captionView.getText().toString());
    }

    static void tapLink(TextView text, Class<? extends android.text.style.ClickableSpan> type) {
        Spanned s = (Spanned) text.getText();
        // Taps the first span of the given type. If there is none, the array access throws and the
        // test fails; later(0) then runs what the tap posted.
        s.getSpans(0, s.length(), type)[0].onClick(text);
        later(0);
    }

    @Test
    public void theMuteToggleCarriesOverToTheFragmentPlayer() throws Exception {
        MyActivityVideoPlay a = open((String) null);
        ImageView toggle = a.findViewById(R.id.soundToggleBtn);
        toggle.performClick();
        assertTrue(SoundPreferences.getInstance().isMuted());
        assertEquals(0f, a.player.getVolume(), 0f);
        assertEquals(R.drawable.ic_sound_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // The story list is fetched synchronously with execute, and it must start with a video,
        // since the pager's first fragment has to be a VideoFragment.
        Intent pager = new Intent(app, MyActivityFullImage2.class).putExtra("isStory", true).putExtra("hasMoreMedia", true).putParcelableArrayListExtra("mylist",
                new ArrayList<>(ApiClient.getClient(app, ApiClient.BASE_URL + "feed/user/103/").create(ApiService.class).getStories().execute().body().getFeedItems()));
        Fragment fragment = Robolectric.buildActivity(MyActivityFullImage2.class, pager).setup().get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(fragment instanceof VideoFragment);
        ImageView fragmentToggle = fragment.requireView().findViewById(R.id.soundToggleBtn);
        // The fragment's player and icon start muted, so the mute set in the other activity
        // carries over through SoundPreferences; unmuting here clears it too.
        assertEquals(0f, ((PlayerView) fragment.requireView().findViewById(R.id.video_nFullScreenPlayer)).getPlayer().getVolume(), 0f);
        assertEquals(R.drawable.ic_sound_off, shadowOf(fragmentToggle.getDrawable()).getCreatedFromResId());
        fragmentToggle.performClick();
        assertFalse(SoundPreferences.getInstance().isMuted());
    }
}
