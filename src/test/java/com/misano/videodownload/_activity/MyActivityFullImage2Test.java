/*
 * Drives MyActivityFullImage2 under Robolectric through intents from open(), which always adds the
 * username extra and builds the activity up to its resumed state. setUp prepares storage, starts
 * the server and stores a session before each test, so the activity's own fetches succeed. Tests
 * fetch fixture items with api() and pass them in as extras. They then check the shown picture,
 * the page counter, the requests the shadow DownloadManager records, the skip for a file already
 * on disk, sharing after a completion broadcast, and caption folding.
 */
package com.misano.videodownload._activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.AppTestSupport.*;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.misano.videodownload.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.feed.PhotoFragment;
import app.feed.VideoFragment;
import app.res.ApiService;
import app.util.ApiClient;
import model.Post;

@RunWith(RobolectricTestRunner.class)
public class MyActivityFullImage2Test {
    /**
     * Prefix shared by every media URL the server returns; tests append a file name to compare
     * request URIs.
     */
    static final String MEDIA = "https://scontent.cdninstagram.com/v/";
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        sdcard();
        startServer();
        storeSession(app);
    }

    /**
     * Builds the same ApiService the app uses against the given base, so a test can fetch the very
     * items the activity will later receive as extras.
     */
    static ApiService api(String base) {
        return ApiClient.getClient(RuntimeEnvironment.getApplication(), base).create(ApiService.class);
    }

    /**
     * Mutates and reuses the caller's intent. The username extra starts every saved file name,
     * followed by the media id and the extension; that full name is what saved() is given.
     */
    MyActivityFullImage2 open(Intent extras) {
        extras.setClass(app, MyActivityFullImage2.class).putExtra("username", "anna.berg");
        return Robolectric.buildActivity(MyActivityFullImage2.class, extras).setup().get();
    }

    /**
     * Expected destination: external storage, then Download, then a folder named by the app_name
     * string, then the file name.
     */
    static File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Download/" + RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/" + name);
    }

    static void save(String name) throws IOException {
        // Parents first, since createNewFile makes no directories; the assert fails if the file
        // already exists.
        saved(name).getParentFile().mkdirs();
        assertTrue(saved(name).createNewFile());
    }

    DownloadManager.Request lastRequest() {
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        return shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1);
    }

    @Test
    public void pictureModeShowsTheFetchedProfilePicture() {
        // isDp with a userid selects picture mode, where the activity fetches the picture itself,
        // so the test polls until the bitmap is set.
        MyActivityFullImage2 a = open(new Intent().putExtra("isDp", true).putExtra("userid", "101"));
        waitFor("the profile picture", () -> a.bitmap != null);
        assertEquals(MEDIA + "anna_dp.jpg", a.mediaUrl);
        assertEquals("101", a.mediaId);
        // assertSame proves the view shows the fetched bitmap itself, not another one.
        assertSame(a.bitmap, ((BitmapDrawable) a.fullImage.getDrawable()).getBitmap());
        assertEquals(View.GONE, a.progressBar.getVisibility());
    }

    @Test
    public void pagerModeResolvesTheShownPageOfTheStories() throws Exception {
        // The feed for user 101 holds two stories, a photo then a video, as the fragment checks
        // below show.
        ArrayList<model.FeedItem> stories = new ArrayList<>(api(ApiClient.BASE_URL + "feed/user/101/").getStories().execute().body().getFeedItems());
        MyActivityFullImage2 a = open(new Intent().putExtra("isStory", true).putExtra("hasMoreMedia", true).putParcelableArrayListExtra("mylist", stories));
        assertEquals("1/2", a.pageNumberText.getText().toString());
        assertTrue(a.pagerAdapter.getItem(0) instanceof PhotoFragment);
        a.viewPager.setCurrentItem(1);
        // Runs the work the page change posted before the counter is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", a.pageNumberText.getText().toString());
        assertTrue(a.pagerAdapter.getItem(1) instanceof VideoFragment);

        // The download follows the shown page, so the video's URL and an mp4 name built from its
        // id are expected.
        a.downloadButton.performClick();
        assertEquals(MEDIA + "anna_s2.mp4", shadowOf(lastRequest()).getUri().toString());
        assertEquals(saved("anna.berg" + stories.get(1).getId() + ".mp4").getPath(), shadowOf(lastRequest()).getDestination().getPath());
    }

    @Test
    public void aSavedFileIsNotDownloadedAgainAndIsSharedAtOnce() throws Exception {
        // Created before open, under the name the activity would download to.
        save("anna.berg2901000000000000006.jpg");
        MyActivityFullImage2 a = open(new Intent().putExtra("url", MEDIA + "anna_p6.jpg").putExtra("id", "2901000000000000006"));
        a.downloadButton.performClick();
        assertEquals("Already Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
        a.shareButton.performClick();
        // Share starts a chooser, and the send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
    }

    @Test
    public void aSidecarPageIsSharedWhenItsDownloadCompletes() throws Exception {
        JsonObject v = new JsonObject();
        v.addProperty("id", "101");
        // The posts query with variables {"id":"101"}; edge 2 is a multi-page post whose children
        // become the pages.
        Post sidecar = api("https://www.instagram.com/graphql/").getPosts("e769aa130647d2354c40ea6a439bfc08", v).execute().body().getData().getUser().getMedia().getEdges().get(2);
        ArrayList<Post> children = new ArrayList<>(sidecar.getMedia().getChildren().getEdges());
        MyActivityFullImage2 a = open(new Intent().putExtra("hasMoreMedia", true).putParcelableArrayListExtra("mylist", children));
        assertEquals("1/2", a.pageNumberText.getText().toString());
        a.shareButton.performClick();
        // The request appears asynchronously, so the test polls; until the download completes, a
        // progress dialog shows and nothing is shared.
        waitFor("the download", () -> shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount() == 1);
        assertEquals(MEDIA + "anna_p4a.jpg", shadowOf(lastRequest()).getUri().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        // The test writes the downloaded file itself, so the share that follows the broadcast
        // finds it.
        save("anna.berg2901000000000000041.jpg");
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
    }

    @Test
    public void aLongCaptionTogglesMoreAndLessAndCopiesWhole() {
        // Five lines: the folded form shows the first three plus " ... Showmore", the unfolded
        // form the whole caption plus " Showless".
        String caption = "one\ntwo\nthree\nfour\nfive";
        MyActivityFullImage2 a = open(new Intent().putExtra("url", MEDIA + "anna_p6.jpg").putExtra("caption", caption));
        TextView text = a.captionText;
        assertEquals("one\ntwo\nthree ... Showmore", text.getText().toString());
        MyActivityVideoPlayTest.tapLink(text, ClickableSpan.class);
        assertEquals(caption + " Showless", text.getText().toString());
        MyActivityVideoPlayTest.tapLink(text, ClickableSpan.class);
        assertEquals("one\ntwo\nthree ... Showmore", text.getText().toString());
        // Copy takes the whole caption even though the view is folded again.
        a.copyButton.performClick();
        assertEquals(caption, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }
}
