/*
 * Drives the profile screen against the test server started in setUp. It checks that the posts and
 * IGTV tabs page correctly, that a lost next page is recovered, and that empty lists show their
 * texts. Helpers find a tab's view, force a RecyclerView layout after a scroll, and walk a tab
 * from its first page through the loading row to the last page, polling each change with waitFor.
 */
package app.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static support.AppTestSupport.startServer;
import static support.AppTestSupport.storeSession;
import static support.AppTestSupport.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.ProxySelector;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.misano.videodownload.R;
import com.misano.videodownload._activity.MyActivityStory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostGridFragmentTest {
    @Before
    public void setUp() {
        // Each test needs a running server and a stored session before the screen opens.
        startServer();
        storeSession(RuntimeEnvironment.getApplication());
    }

    static MyActivityStory open(String userId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyActivityStory.class).putExtra("userid", userId).putExtra("isHighlight", false);
        return Robolectric.buildActivity(MyActivityStory.class, i).setup().get();
    }

    static View tab(MyActivityStory a, Class<?> type) {
        // Returns null until the tab's fragment is attached, so callers wait for it before reading
        // views.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        return null;
    }

    /** Lays the list out showing its last row, as a user scrolling to the end does. */
    static void scrollToEnd(RecyclerView r) {
        scrollTo(r, r.getAdapter().getItemCount() - 1);
    }

    static void scrollTo(RecyclerView r, int row) {
        // scrollToPosition takes effect only at the next layout pass, so measuring and laying out
        // at the current size runs that pass at once and binds the target row.
        r.scrollToPosition(row);
        r.measure(View.MeasureSpec.makeMeasureSpec(r.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(r.getHeight(), View.MeasureSpec.EXACTLY));
        r.layout(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
    }

    /** The tab's first page holds `page` rows; scrolling to its end shows the loading row, then the rest; there it stops. */
    static void pagesToTheEnd(MyActivityStory a, Class<?> type, int page, int all) {
        waitFor("the first page", () -> tab(a, type) != null && ((RecyclerView) tab(a, type).findViewById(R.id.recycler_view_igtvpost)).getAdapter() != null);
        RecyclerView r = tab(a, type).findViewById(R.id.recycler_view_igtvpost);
        RecyclerView.Adapter<?> rows = r.getAdapter();
        assertEquals(page, rows.getItemCount());
        scrollToEnd(r);
        // Example for posts: 18 rows, then 19 with row 18 of view type 1, the loading row; after
        // the second page, 20 rows ending in type 0.
        assertEquals(page + 1, rows.getItemCount());
        assertEquals(1, rows.getItemViewType(page));
        waitFor("the last page", () -> rows.getItemCount() == all && rows.getItemViewType(all - 1) == 0);
        // Scrolling again and draining the main looper must leave the count at all, so nothing is
        // appended after the last page.
        scrollToEnd(r);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(all, rows.getItemCount());
    }

    @Test
    public void postsAndIgtvPageByTheCursorToTheEndWithTheLoadingRowBetween() {
        MyActivityStory a = open("104");
        // The arguments say user 104 has 20 posts in pages of 18 and 12 IGTV videos in pages of
        // 10.
        pagesToTheEnd(a, PostGridFragment.class, 18, 20);
        pagesToTheEnd(a, IgtvFragment.class, 10, 12);
    }

    @Test
    public void aNextPageLostToANetworkDropLoadsOnTheNextScroll() {
        MyActivityStory a = open("104");
        ProxySelector direct = ProxySelector.getDefault();
        for (Class<?> type : new Class<?>[]{PostGridFragment.class, IgtvFragment.class}) {
            waitFor("the first page", () -> tab(a, type) != null && ((RecyclerView) tab(a, type).findViewById(R.id.recycler_view_igtvpost)).getAdapter() != null);
            RecyclerView r = tab(a, type).findViewById(R.id.recycler_view_igtvpost);
            int rows = r.getAdapter().getItemCount();
            // Requests through the default proxy selector now go to a proxy that cannot be
            // reached, so the next page fails.
            ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9))); // the network drops
            try {
                scrollToEnd(r);
                assertEquals(rows + 1, r.getAdapter().getItemCount());
                // The loading row is removed on failure, which brings the count back to rows.
                waitFor("the failure", () -> r.getAdapter().getItemCount() == rows);
            } finally {
                // Restored in finally, so a failed assertion cannot leave later tabs and tests
                // without a network.
                ProxySelector.setDefault(direct);
            }
            scrollTo(r, 0); // the user scrolls up, then to the end again
            // Scrolling to the end again must load the two remaining rows, which shows the lost
            // page was requested again rather than skipped.
            pagesToTheEnd(a, type, rows, rows + 2);
        }
    }

    @Test
    public void emptyListsShowTheirTexts() {
        // User 9001 has no posts, IGTV or stories, and no highlights, so the highlights row is
        // hidden.
        MyActivityStory a = open("9001");
        waitFor("the empty texts", () -> tab(a, IgtvFragment.class) != null && tab(a, IgtvFragment.class).findViewById(R.id.txt_noMedia).getVisibility() == View.VISIBLE
                && tab(a, PostGridFragment.class).findViewById(R.id.txt_noMedia).getVisibility() == View.VISIBLE
                && tab(a, StoryListFragment.class).findViewById(R.id.no_story_found).getVisibility() == View.VISIBLE);
        assertEquals("No Post Found", ((TextView) tab(a, PostGridFragment.class).findViewById(R.id.txt_noMedia)).getText().toString());
        assertEquals("No IGTV Found", ((TextView) tab(a, IgtvFragment.class).findViewById(R.id.txt_noMedia)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.userhighlights).getVisibility());
    }
}
