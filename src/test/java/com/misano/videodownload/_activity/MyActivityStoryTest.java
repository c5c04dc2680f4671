/*
 * Tests MyActivityStory in two modes. For a user it shows a pager of Story, Post and IGTV tabs
 * with a highlights row; for a highlight it shows one grid with tabs and highlights hidden. setUp
 * starts the server and stores a session before each test. list() finds a tab's list through its
 * fragment, and count() reports -1 until a list and adapter exist. row() forces a layout so
 * holders can be read, and tap() clicks a view and checks which screen started. The download tests
 * enter selection mode through the options menu and confirm on the card.
 */
package com.misano.videodownload._activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppTestSupport.startServer;
import static support.AppTestSupport.storeSession;
import static support.AppTestSupport.waitFor;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.misano.videodownload.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import app.feed.IgtvFragment;
import app.feed.PostGridFragment;
import app.feed.StoryListFragment;
import app.res.TimeUtils;
import model.FeedItem;

@RunWith(RobolectricTestRunner.class)
public class MyActivityStoryTest {
    /**
     * A highlight id: highlight mode takes it as the userid extra, and tapping a highlight must
     * pass it on.
     */
    static final String TRIP = "highlight:17901000000000001";

    @Before
    public void setUp() {
        startServer();
        storeSession(RuntimeEnvironment.getApplication());
    }

    static MyActivityStory open(String userId, boolean highlight) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyActivityStory.class).putExtra("userid", userId)
                .putExtra("username", "anna.berg").putExtra("name", "Anna Berg").putExtra("isHighlight", highlight);
        return Robolectric.buildActivity(MyActivityStory.class, i).setup().get();
    }

    /** The list of a tab, or null before the pager has made that tab. */
    static RecyclerView list(MyActivityStory a, Class<?> tab) {
        // Tabs are found by fragment class because the pager creates them only as needed; the
        // story tab's list has a different id from the other two.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) return f.requireView().findViewById(tab == StoryListFragment.class ? R.id.gridview : R.id.recycler_view_igtvpost);
        return null;
    }

    static int count(RecyclerView r) {
        // -1 tells a list not created yet apart from an empty one, which gives 0.
        return r == null || r.getAdapter() == null ? -1 : r.getAdapter().getItemCount();
    }

    static View row(RecyclerView r, int pos) {
        // Without a measure and a layout the list binds no holders, and
        // findViewHolderForAdapterPosition returns null; a 1920 px square leaves room for the rows
        // these tests read.
        int size = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY);
        r.measure(size, size);
        r.layout(0, 0, 1920, 1920);
        return r.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Taps the view and returns what it started, checking the screen. */
    static Intent tap(MyActivityStory a, View row, int id, Class<?> screen) {
        row.findViewById(id).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        // Fails if the tap started a different screen; getNextStartedActivity also takes the
        // intent off the queue.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void userScreenShowsStoriesPostsIgtvAndHighlightsAndOpensThem() {
        MyActivityStory a = open("101", false);
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        assertEquals("Story Post IGTV", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        // The pager opens on index 1, the Post tab.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
        RecyclerView highlights = a.findViewById(R.id.userhighlights);
        // Polls until all four lists have loaded: 2 stories, 2 highlights, 6 posts and 2 IGTV
        // items.
        waitFor("the lists", () -> count(list(a, StoryListFragment.class)) == 2 && count(highlights) == 2
                && count(list(a, PostGridFragment.class)) == 6 && count(list(a, IgtvFragment.class)) == 2);

        RecyclerView stories = list(a, StoryListFragment.class);
        View newest = row(stories, 0);
        // The newest story is a video, so its video marker shows; the second story, a photo, hides
        // it.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.img_video).getVisibility());
        // The age text comes from TimeUtils applied to the story's timestamp.
        assertEquals(TimeUtils.formatTimeAgo(1700053600), ((TextView) newest.findViewById(R.id.time_ago)).getText().toString());
        assertEquals(View.GONE, row(stories, 1).findViewById(R.id.img_video).getVisibility());
        // A story opens the full image screen with the whole list and the tapped position, here 1
        // of 2.
        Intent story = tap(a, row(stories, 1), R.id.img_story, MyActivityFullImage2.class);
        assertEquals(2, story.getParcelableArrayListExtra("mylist").size());
        assertEquals(1, story.getIntExtra("position", -1));

        RecyclerView posts = list(a, PostGridFragment.class);
        // Each post type picks its screen. A photo opens the full image screen with its id, a
        // video opens the player with its URL, and a multi-page post opens the full image screen
        // with hasMoreMedia and its 2 children.
        Intent single = tap(a, row(posts, 0), R.id.img_story, MyActivityFullImage2.class);
        assertEquals("2901000000000000006", single.getStringExtra("id"));
        Intent video = tap(a, row(posts, 1), R.id.img_story, MyActivityVideoPlay.class);
        assertTrue(video.getStringExtra("url").endsWith("anna_p5.mp4"));
        Intent sidecar = tap(a, row(posts, 2), R.id.img_story, MyActivityFullImage2.class);
        assertTrue(sidecar.getBooleanExtra("hasMoreMedia", false));
        assertEquals(2, sidecar.getParcelableArrayListExtra("mylist").size());

        Intent igtv = tap(a, row(list(a, IgtvFragment.class), 0), R.id.img_story, MyActivityVideoPlay.class);
        assertEquals("2801000000000000002", igtv.getStringExtra("id"));

        View trip = row(highlights, 0);
        assertEquals("Trip", ((TextView) trip.findViewById(R.id.highlight_text)).getText().toString());
        // A highlight reopens this activity in highlight mode, with the highlight id in the userid
        // extra.
        Intent highlight = tap(a, trip, R.id.framelayout, MyActivityStory.class);
        assertTrue(highlight.getBooleanExtra("isHighlight", false));
        assertEquals(TRIP, highlight.getStringExtra("userid"));
    }

    @Test
    public void highlightModeShowsItsItemsWithoutTabs() {
        MyActivityStory a = open(TRIP, true);
        RecyclerView grid = a.findViewById(R.id.gridview);
        waitFor("the highlight's items", () -> count(grid) == 2);
        assertEquals(View.GONE, a.findViewById(R.id.rel_tabs).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.userhighlights).getVisibility());
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.img_video).getVisibility());
    }

    @Test
    public void downloadsTheSelectedStoriesSkippingOneOnDisk() throws Exception {
        MyActivityStory a = open(TRIP, true);
        RecyclerView grid = a.findViewById(R.id.gridview);
        waitFor("the highlight's items", () -> count(grid) == 2);
        // Download-all shows the card, the select-all item and a checkbox on each row.
        shadowOf(a).clickMenuItem(R.id.menu_action_downloadall);
        View card = a.findViewById(R.id.card_view_alldownload);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.menu_action_selectall).isVisible());
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.checkbox_download).getVisibility());

        shadowOf(a).clickMenuItem(R.id.menu_action_selectall);
        assertTrue(a.stories.get(0).isSelected() && a.stories.get(1).isSelected());
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + a.getString(R.string.app_name));
        dir.mkdirs();
        // The first story is already on disk under the name the activity uses, so only the second
        // story, a video, is requested.
        assertTrue(new File(dir, "anna.berg3301000000000000011_101.jpg").createNewFile());
        card.performClick();
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        ShadowDownloadManager.ShadowRequest video = shadowOf(shadowOf(dm).getRequest(0));
        assertTrue(video.getUri().toString().endsWith("anna_h1b.mp4"));
        assertTrue(video.getDestination().getPath().endsWith("/Download/Video Downloader/anna.berg3301000000000000012_101.mp4"));
        // Removing the request leaves none queued, so the completion broadcast ends with the
        // completed toast.
        dm.remove(0);
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download completed", ShadowToast.getTextOfLatestToast());

        // Cancel hides the card and the menu items again and clears every selection.
        shadowOf(a).clickMenuItem(R.id.menu_action_cancel);
        assertEquals(View.GONE, card.getVisibility());
        assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.menu_action_cancel).isVisible());
        assertFalse(a.stories.get(0).isSelected() || a.stories.get(1).isSelected());
    }

    @Test
    public void aTickTakesTheStoryItsRowShowsOnceTheListHasChanged() {
        MyActivityStory a = open(TRIP, true);
        RecyclerView grid = a.findViewById(R.id.gridview);
        waitFor("the highlight's items", () -> count(grid) == 2);
        // secondRow is taken while it shows the second story at position 1.
        FeedItem second = a.stories.get(1);
        View secondRow = row(grid, 1);
        a.stories.remove(0);
        grid.getAdapter().notifyItemRemoved(0);
        // After the removal and a fresh layout, the same row shows that story at position 0.
        // Ticking it must select the story it now shows, not whatever sits at the position it was
        // first bound to.
        row(grid, 0);
        ((CompoundButton) secondRow.findViewById(R.id.checkbox_download)).setChecked(true);
        assertTrue(second.isSelected());
    }
}
