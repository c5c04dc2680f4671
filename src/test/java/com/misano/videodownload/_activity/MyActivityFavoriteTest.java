/*
 * Tests the favourites screen. setUp resets Glide, starts the test server, stores a session and
 * empties the fav table. fav inserts a row owned by the given account, with a name and avatar URL
 * derived from the username. open builds the activity and waits until every adapter item is laid
 * out. Tests check that only the signed-in account's favourites are listed, the avatar zoom and
 * its link to the picture, removal by the star with the removed ids returned on back, and the
 * empty-list text.
 */
package com.misano.videodownload._activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppTestSupport.waitFor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.misano.videodownload.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import app.data.AccountDatabase;
import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MyActivityFavoriteTest {
    AccountDatabase db;
    String me;

    @Before
    public void signIn() {
        Context app = RuntimeEnvironment.getApplication();
        Glide.tearDown();   // Glide outlives a test; its disk cache would stay in the last test's folders
        AppTestSupport.startServer();
        me = AppTestSupport.storeSession(app);
        db = AccountDatabase.getInstance(app);
        db.createDatabase();
        db.executeQuery("delete from fav");
    }

    void fav(String uid, String username, String owner) {
        ContentValues row = new ContentValues();
        row.put("uid", uid);
        row.put("name", username + " name");
        row.put("username", username);
        // The avatar file uses the username up to its first dot, so anna.berg gives
        // .../anna_dp.jpg, and the name becomes "anna.berg name".
        row.put("dp", "https://scontent.cdninstagram.com/v/" + username.replaceAll("\\..*", "") + "_dp.jpg");
        // status holds the owning account id; rows owned by any other account must not be listed.
        row.put("status", owner);
        db.insertFavorite(row);
    }

    /**
     * A one-element array serves as an out-parameter, so the helper can hand back the activity as
     * well as the list it returns.
     */
    RecyclerView open(MyActivityFavorite[] activity) {
        activity[0] = Robolectric.buildActivity(MyActivityFavorite.class).setup().get();
        RecyclerView list = activity[0].findViewById(R.id.userRecyList);
        // Waits for the adapter and for a child view per item, so child indexes line up with
        // adapter positions.
        waitFor("the favourites", () -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    @Test
    public void listsTheUsersFavouritesZoomsTheAvatarAndOpensTheirStories() {
        fav("101", "anna.berg", me);
        fav("102", "ben.okafor", "555");
        fav("103", "chloe.ramos", me);
        MyActivityFavorite[] a = new MyActivityFavorite[1];
        RecyclerView list = open(a);
        // ben.okafor belongs to account 555, so only anna.berg and chloe.ramos are listed, in
        // insertion order.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("chloe.ramos", ((TextView) list.getChildAt(1).findViewById(R.id.txtusername)).getText().toString());

        ShadowChoreographer.setPaused(true);   // frame by frame, to see where the zoom starts
        list.getChildAt(0).findViewById(R.id.img_user).performClick();
        ImageView zoomed = a[0].findViewById(R.id.ImageUserProfile);
        waitFor("the zoom", () -> zoomed.getVisibility() == View.VISIBLE);
        // Advances about one frame after the overlay becomes visible, so the scale read next is
        // near the start of the zoom.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        assertTrue("zoom starts at the avatar's scale, not 0: " + zoomed.getScaleX(), zoomed.getScaleX() > 0.05f && zoomed.getScaleX() < 1f);
        a[0].findViewById(R.id.textUsername).performClick();
        Intent picture = shadowOf(a[0]).getNextStartedActivity();
        assertEquals(MyActivityFullImage2.class.getName(), picture.getComponent().getClassName());
        assertTrue(picture.getBooleanExtra("isDp", false));
        assertEquals("https://scontent.cdninstagram.com/v/anna_dp.jpg", picture.getStringExtra("url"));

        list.getChildAt(1).performClick();
        Intent story = shadowOf(a[0]).getNextStartedActivity();
        assertEquals(MyActivityStory.class.getName(), story.getComponent().getClassName());
        assertEquals("103", story.getStringExtra("userid"));
    }

    @Test
    public void starRemovesTheFavouriteAndBackReturnsItsId() {
        fav("101", "anna.berg", me);
        fav("103", "chloe.ramos", me);
        MyActivityFavorite[] a = new MyActivityFavorite[1];
        RecyclerView list = open(a);
        // Starring the first row (uid 101) removes it both from the list and from the fav table.
        list.getChildAt(0).findViewById(R.id.img_fav).performClick();
        waitFor("the row to go", () -> list.getChildCount() == 1);
        assertEquals("chloe.ramos", ((TextView) list.getChildAt(0).findViewById(R.id.txtusername)).getText().toString());
        Cursor rows = db.query("select uid from fav");
        assertEquals(1, rows.getCount());
        rows.close();

        a[0].findViewById(R.id.onbackclick).performClick();
        assertTrue(a[0].isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a[0]).getResultCode());
        // The result lists the removed uid, in the form home reads from its favourites result.
        assertEquals("[101]", shadowOf(a[0]).getResultIntent().getStringArrayListExtra("ids").toString());
    }

    @Test
    public void noFavouritesShowsItsText() {
        fav("102", "ben.okafor", "555");
        MyActivityFavorite[] a = new MyActivityFavorite[1];
        RecyclerView list = open(a);
        assertEquals(View.VISIBLE, a[0].findViewById(R.id.text_no_of_favorite).getVisibility());
        // When no favourite belongs to the signed-in account, the list is hidden and the
        // no-favourites text is shown.
        assertEquals(View.GONE, list.getVisibility());
    }
}
