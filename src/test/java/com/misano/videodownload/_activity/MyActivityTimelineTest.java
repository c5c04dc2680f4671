/*
 * Tests MyActivityTimeline, the feed list. Before each test the server, storage and session are
 * set up, and the test waits for a first page of 17 rows. row() scrolls a position into view and
 * idles so its view exists. saved() gives a path in the public Download folder, url() reads a
 * recorded request's URI by id, and downloadsComplete() broadcasts completion, idles and unwraps
 * the chooser's send intent. Tests cover row kinds, paging, a refused feed, multi-file downloads,
 * files already present, share and repost, the header and caption, rebinding and slider players.
 */
package com.misano.videodownload._activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.misano.videodownload.Admob_Ads.TemplateAdsView;
import com.misano.videodownload.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import app.adapter.FeedAdapter;
import app.adapter.SliderPagerAdapter;
import app.model.FeedItem;
import app.util.ApiClient;
import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTimelineTest {
    static final String MEDIA = "https://scontent.cdninstagram.com/v/";
    /**
     * Reassigned by openTimeline before every test; the controller is kept so tests can drive the
     * lifecycle.
     */
    ActivityController<MyActivityTimeline> controller;
    MyActivityTimeline act;
    RecyclerView rv;
    DownloadManager dm;

    @Before
    public void openTimeline() {
        AppTestSupport.startServer();
        // As on a device: Download lies under the storage root the app checks.
        AppTestSupport.sdcard();
        AppTestSupport.storeSession(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MyActivityTimeline.class).setup();
        act = controller.get();
        rv = act.findViewById(R.id.nUserListRecyclerView);
        dm = (DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE);
        AppTestSupport.waitFor("first page", () -> rv.getAdapter().getItemCount() == 17); // 12 items, an ad row after every two past the first three
    }

    View row(int pos) {
        // 1 px down: an ad row with no ad (height 0) stays in the list
        ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(pos, 1);
        idle();
        return rv.getLayoutManager().findViewByPosition(pos);
    }

    static void idle() {
        // Advances 50 ms of main-looper time, running posted and due delayed work without a real
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static File saved(String name) {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Video Downloader/" + name);
        // Creates the folder so tests can call createNewFile in it; the file itself is not created
        // here.
        f.getParentFile().mkdirs();
        return f;
    }

    String url(long id) {
        // Request ids start at 0 in each test and follow the order of enqueueing.
        return shadowOf(shadowOf(dm).getRequest(id)).getUri().toString();
    }

    String snackbar() {
        // snackbar_text exists only while a snackbar is shown, so null means none is shown.
        TextView t = act.findViewById(R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    Intent downloadsComplete() {
        act.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        // Gives null when the broadcast led to no share, and otherwise the send intent inside the
        // chooser.
        return chooser == null ? null : chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void timelineShowsRowsAndDownloadsAnImage() {
        PlayerView video = row(1).findViewById(R.id.ExoplayerPlayerView);
        // Row 1 is a video post, played through its PlayerView.
        assertEquals(MEDIA + "ben_p5.mp4", video.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(row(3).findViewById(R.id.my_template) instanceof TemplateAdsView);
        FeedAdapter adapter = (FeedAdapter) rv.getAdapter();
        // getItem takes an item index, not a row. Ad row 3 comes before item 3, so that item sits
        // at row 4; likewise item 7 sits at row 10 and item 8 at row 11.
        assertEquals(adapter.getItem(3).getCaption(), ((TextView) row(4).findViewById(R.id.expandable_text)).getText().toString());
        View sidecar = row(10);
        TextView counter = sidecar.findViewById(R.id.TextFeedindex);
        // Row 10 is a two-page post, and its counter follows the pager.
        assertEquals("1/2", counter.getText().toString());
        ((ViewPager) sidecar.findViewById(R.id.vp_item_feed_media)).setCurrentItem(1);
        assertEquals("2/2", counter.getText().toString());

        row(11).findViewById(R.id.ImgDownload).performClick(); // a post without caption
        // The first request, id 0, is this post's image, saved as the username plus the id plus
        // the extension.
        assertEquals(MEDIA + "anna_p3.jpg", url(0));
        assertEquals(saved("anna.berg2901000000000000003.jpg").getPath(), shadowOf(shadowOf(dm).getRequest(0)).getDestination().getPath());
    }

    @Test
    public void pagingFollowsTheCursorAndStopsAtTheLastPage() {
        // Reaching the last row asks for the next page; the loading row and an ad row after it
        // take the count from 17 to 19.
        row(16);
        assertEquals(19, rv.getAdapter().getItemCount()); // the loading row and an ad row after it
        AppTestSupport.waitFor("second page", () -> rv.getAdapter().getItemCount() == 22 && !act.getLoadingMore());
        // When the next page arrives the count is 22 and the loading flag is off; item 12, the
        // first of that page, belongs to another user.
        assertEquals("chloe.ramos", ((FeedAdapter) rv.getAdapter()).getItem(12).getUsername());
        // The second page is the last one, so reaching its end loads nothing more.
        row(21);
        assertEquals(22, rv.getAdapter().getItemCount());
    }

    @Test
    public void aFeedTheServerRefusesGivesNoPage() {
        ApiClient.setSessionId("expired");
        // With a session id the server refuses, fetchFeed gives null instead of a page.
        assertNull(act.getRepository().fetchFeed(null));
    }

    @Test
    public void sidecarDownloadsEveryChildAndReportsWhenAllAreDone() {
        // A multi-page post enqueues one request per child, ids 0 and 1.
        row(10).findViewById(R.id.ImgDownload).performClick();
        assertEquals(MEDIA + "ben_p3a.jpg", url(0));
        dm.remove(0);
        downloadsComplete();
        // After the first completion one request is still queued, so no snackbar shows yet.
        assertNull(snackbar());
        dm.remove(1);
        downloadsComplete();
        assertEquals("Download Completed", snackbar());
    }

    @Test
    public void filesAlreadyThereAreNotFetchedAgain() throws Exception {
        // Row 0's file and the first child of row 10 already exist.
        saved("anna.berg2901000000000000006.jpg").createNewFile();
        saved("ben.okafor2902000000000000031.jpg").createNewFile();
        row(0).findViewById(R.id.ImgDownload).performClick();
        idle();
        assertEquals(0, shadowOf(dm).getRequestCount());
        // Row 0 has nothing to fetch, so completion is reported at once.
        assertEquals("Download Completed", snackbar());
        row(10).findViewById(R.id.ImgDownload).performClick();
        // Only the second child is requested, and it gets id 0.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(MEDIA + "ben_p3b.jpg", url(0));
    }

    @Test
    public void shareAndRepostDownloadThenShareThroughFileProvider() throws Exception {
        row(1).findViewById(R.id.ImgShare).performClick();
        var dialog = ShadowDialog.getLatestDialog();
        // Share downloads first, behind a progress dialog.
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.dialog_progress_bar));
        assertEquals(MEDIA + "ben_p5.mp4", url(0));
        assertNull(shadowOf(act).getNextStartedActivity()); // shared only once downloaded
        saved("ben.okafor2902000000000000005.mp4").createNewFile();
        // With the file in place, the completion broadcast dismisses the dialog and shares the
        // file.
        Intent send = downloadsComplete();
        assertFalse(dialog.isShowing());
        assertEquals("video/*", send.getType());
        // No package means the chooser offers any app.
        assertNull(send.getPackage());
        // The stream is a content URI from the app's FileProvider for the saved file, with the
        // space in the folder name encoded; the intent grants read access to it.
        assertEquals("content://com.misano.videodownload.provider/external_files/Download/Video%20Downloader/ben.okafor2902000000000000005.mp4",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        View sidecar = row(10); // repost of the slider's second page
        ((ViewPager) sidecar.findViewById(R.id.vp_item_feed_media)).setCurrentItem(1);
        // Repost downloads the shown page, the second child, and targets one fixed package instead
        // of the chooser's full list.
        sidecar.findViewById(R.id.img_zf).performClick();
        assertEquals(MEDIA + "ben_p3b.jpg", url(1));
        saved("ben.okafor2902000000000000032.jpg").createNewFile();
        send = downloadsComplete();
        assertEquals("com.instagram.android", send.getPackage());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("ben.okafor2902000000000000032.jpg"));
    }

    @Test
    public void headerOpensUserAndCaptionCopiesAndExpands() {
        View r = row(0);
        // The header opens the user's story screen with that user's id.
        r.findViewById(R.id.lin_item_feed_user).performClick();
        idle();
        Intent user = shadowOf(act).getNextStartedActivity();
        assertEquals(MyActivityStory.class.getName(), user.getComponent().getClassName());
        assertEquals("101", user.getStringExtra("userid"));

        r.findViewById(R.id.txt_nCopy).performClick();
        assertEquals("Harbour at dawn", ((ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        TextView caption = r.findViewById(R.id.expandable_text), more = r.findViewById(R.id.show_more_less);
        // Show more lifts the line limit and flips the label; tapping again restores the limit of
        // 3 lines.
        more.performClick();
        assertEquals(Integer.MAX_VALUE, caption.getMaxLines());
        assertEquals("Showless", more.getText().toString());
        more.performClick();
        assertEquals(3, caption.getMaxLines());
    }

    @Test
    public void aRecycledRowIsBoundWhole() {
        FeedAdapter adapter = (FeedAdapter) rv.getAdapter();
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(row(1));
        PlayerView video = holder.itemView.findViewById(R.id.ExoplayerPlayerView);
        Player old = video.getPlayer();
        // Rebinding a holder must give it a new player and release the old one, leaving the old
        // one idle with no error.
        adapter.bindViewHolder(holder, 1);
        assertNotSame(old, video.getPlayer());
        assertEquals(Player.STATE_IDLE, old.getPlaybackState()); // released
        assertNull(old.getPlayerError());

        // A blank caption counts as none, so the copy button hides.
        adapter.getItem(8).setCaption("  ");
        // The holder first showed a video; bound to row 11, an image post, it shows the image
        // view, and its download button acts for the new item.
        adapter.bindViewHolder(holder, 11);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.txt_nCopy).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.ImgItemFeedMedia).getVisibility());
        holder.itemView.findViewById(R.id.ImgDownload).performClick();
        assertEquals(MEDIA + "anna_p3.jpg", url(0));
        // Binding back to a captioned row shows the copy button again.
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.txt_nCopy).getVisibility());
    }

    Player page(ViewPager pager, String name) {
        // Only pages the pager has created are children; the method returns null if none plays a
        // URI ending with name.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Player p = ((PlayerView) pager.getChildAt(i).findViewById(R.id.ExoplayerPlayerView)).getPlayer();
            if (p.getCurrentMediaItem().localConfiguration.uri.toString().endsWith(name)) return p;
        }
        return null;
    }

    @Test
    public void sliderPausesThePageLeftAndReleasesItsPlayersWithTheScreen() {
        ArrayList<FeedItem> videos = new ArrayList<>();
        // Query suffixes give each page a distinct URI for page() while reusing two files.
        for (String name : new String[]{"ben_p5.mp4", "anna_p5.mp4", "ben_p5.mp4?2", "anna_p5.mp4?3"}) {
            FeedItem video = new FeedItem();
            video.setVideo(true);
            video.setMediaUrl(MEDIA + name);
            videos.add(video);
        }
        ViewPager pager = row(10).findViewById(R.id.vp_item_feed_media);
        // Replaces the adapter of row 10's pager with four video pages.
        pager.setAdapter(new SliderPagerAdapter(act, videos));
        idle();
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        Player third = page(pager, "?2");
        third.setPlayWhenReady(true);
        pager.setCurrentItem(3);
        // Leaving a page pauses its player.
        assertFalse(third.getPlayWhenReady());

        Player fourth = page(pager, "?3");
        // Destroying the activity releases the players of the pages still created.
        controller.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, fourth.getPlaybackState()); // released
        assertNull(fourth.getPlayerError());
    }
}
