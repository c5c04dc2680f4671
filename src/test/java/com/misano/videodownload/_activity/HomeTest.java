/*
 * Exercises the home screen against the test server. setUp stores a signed-in session and seeds
 * the fav table with one favourite of that account and one of another account. It then opens
 * MyActivityHome and waits for the three tray rows. Helpers find a row by its username text, read
 * a star's state from the drawable resource it was created from, and count fav rows by uid for
 * account 9001. Tests cover the stars, the favourites screen result, the avatar zoom overlay and
 * navigation to the other screens.
 */
package com.misano.videodownload._activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misano.videodownload.AppPhotoVideoService;
import com.misano.videodownload.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.data.AccountDatabase;
import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    AccountDatabase db;
    MyActivityHome home;
    RecyclerView list;

    /** Ben (102) is a favourite of the signed-in account; Anna (101) only of another account. */
    @Before
    public void openHome() {
        AppTestSupport.startServer();
        String me = AppTestSupport.storeSession(ctx);
        db = AccountDatabase.getInstance(ctx);
        // The database helper outlives a single test, so the fav table is emptied before seeding.
        db.executeQuery("delete from fav");
        db.insertFavorite(fav("102", me));
        // status holds the owning account's id. 4242 is another account, so anna.berg must still
        // show unstarred.
        db.insertFavorite(fav("101", "4242"));
        home = Robolectric.buildActivity(MyActivityHome.class).setup().get();
        list = home.findViewById(R.id.recyclerView);
        // The tray arrives asynchronously, so setUp waits until all three rows are laid out before
        // any test looks them up.
        AppTestSupport.waitFor("tray rows", () -> list.getChildCount() == 3);
    }

    static ContentValues fav(String uid, String status) {
        ContentValues v = new ContentValues();
        v.put("uid", uid);
        v.put("status", status);
        return v;
    }

    View row(String username) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (username.equals(((TextView) row.findViewById(R.id.txtusername)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + username);
    }

    boolean starred(String username) {
        ImageView star = row(username).findViewById(R.id.img_fav);
        // Only the icg_fav_checked resource counts as starred; any other drawable reads as
        // unstarred.
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.icg_fav_checked;
    }

    int favRows(String uid) {
        // status is fixed to 9001, so this helper assumes the session from storeSession belongs to
        // account 9001.
        Cursor c = db.query("select * from fav where uid = ? and status = ?", uid, "9001");
        int n = c.getCount();
        c.close();
        return n;
    }

    String started(Activity from) {
        // Pops the next started activity, so successive calls consume the started intents in
        // order.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeListsTheTrayWithFavouritesOfThisAccountAndReachesTheOtherScreens() {
        assertEquals("Chloe Ramos", ((TextView) row("chloe.ramos").findViewById(R.id.txtname)).getText().toString());
        assertTrue(starred("ben.okafor"));
        assertTrue(!starred("anna.berg") && !starred("chloe.ramos"));
        // Home must have started AppPhotoVideoService, read from the application's queue of
        // started services.
        assertEquals(AppPhotoVideoService.class.getName(), shadowOf(home.getApplication()).getNextStartedService().getComponent().getClassName());

        home.findViewById(R.id.btn_timeline).performClick();
        assertEquals(MyActivityTimeline.class.getName(), started(home));
        home.findViewById(R.id.btn_downloads).performClick();
        assertEquals(MyActivityDownloads.class.getName(), started(home));
        home.findViewById(R.id.btn_accounts).performClick();
        assertEquals(MyActivityMultiAccount.class.getName(), started(home));
    }

    @Test
    public void starAddsTheFavouriteAndASecondTapDeletesThatRow() {
        row("anna.berg").findViewById(R.id.img_fav).performClick();
        assertTrue(starred("anna.berg"));
        // The tapped row's name, username and avatar URL must be copied into a new fav row owned
        // by 9001.
        Cursor c = db.query("select name, username, dp from fav where uid = ? and status = ?", "101", "9001");
        assertTrue(c.moveToFirst());
        assertEquals("Anna Berg", c.getString(0));
        assertEquals("anna.berg", c.getString(1));
        assertEquals("https://scontent.cdninstagram.com/v/anna_dp.jpg", c.getString(2));
        c.close();

        row("anna.berg").findViewById(R.id.img_fav).performClick();
        assertTrue(!starred("anna.berg"));
        // The second tap deletes only uid 101's row; the row for 102 seeded in setUp remains.
        assertEquals(0, favRows("101"));
        assertEquals(1, favRows("102"));
    }

    @Test
    public void favouritesScreenResultTurnsTheirStarsOff() {
        home.findViewById(R.id.btn_favorites).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MyActivityFavorite.class.getName(), request.intent.getComponent().getClassName());
        // Simulates the favourites screen returning 102 among the ids it removed, which must turn
        // that user's star off on home.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("ids", new ArrayList<>(Arrays.asList("102"))));
        AppTestSupport.waitFor("star off", () -> !starred("ben.okafor"));
    }

    @Test
    public void avatarZoomsToTheFullPictureAndRowOpensTheStories() {
        row("chloe.ramos").findViewById(R.id.img_user).performClick();
        View overlay = home.findViewById(R.id.activity_main);
        // Tapping the avatar shows the zoom overlay. Tapping the username inside it opens the full
        // picture with isDp and the avatar URL, and hides the overlay again.
        AppTestSupport.waitFor("zoom overlay", () -> overlay.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.textUsername).performClick();
        Intent picture = shadowOf(home).getNextStartedActivity();
        assertEquals(MyActivityFullImage2.class.getName(), picture.getComponent().getClassName());
        assertTrue(picture.getBooleanExtra("isDp", false));
        assertEquals("https://scontent.cdninstagram.com/v/chloe_dp.jpg", picture.getStringExtra("url"));
        assertEquals(View.GONE, overlay.getVisibility());

        row("chloe.ramos").performClick();
        Intent story = shadowOf(home).getNextStartedActivity();
        assertEquals(MyActivityStory.class.getName(), story.getComponent().getClassName());
        // A row tap opens the stories screen, passing the user's id as a String extra.
        assertEquals("103", story.getStringExtra("userid"));
    }
}
