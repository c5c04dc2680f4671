/*
 * Tests the downloads gallery and its full-screen viewer on the storage prepared by
 * AppTestSupport.sdcard. save creates empty files in Download/<app_name> with modification times
 * one minute apart, which fixes their expected order. downloads opens the list and drains the main
 * looper, and viewer taps a tile and builds the MyActivityFullImage it starts. Tests check
 * newest-first ordering, extension filtering, the grid's video marker, paging, the share and
 * repost intents, and deleting files from the viewer.
 */
package com.misano.videodownload._activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misano.videodownload.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import support.AppTestSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.feed.PhotoFragment;
import app.feed.VideoFragment;

@RunWith(RobolectricTestRunner.class)
public class MyActivityDownloadsTest {
    File folder;

    @Before
    public void setUp() {
        AppTestSupport.sdcard();
        folder = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOWNLOADS + "/" + RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    /** Writes the files into Download/<app_name>, each n minutes old by its place. */
    List<String> save(String... names) throws Exception {
        folder.mkdirs();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            File f = new File(folder, names[i]);
            f.createNewFile();
            // For three names the times are T, T - 60000 and T - 120000 ms with T =
            // 1_700_000_000_000, so the argument order is newest first.
            f.setLastModified(1_700_000_000_000L - i * 60_000L);
            paths.add(f.getPath());
        }
        return paths;
    }

    ActivityController<MyActivityDownloads> downloads() {
        ActivityController<MyActivityDownloads> c = Robolectric.buildActivity(MyActivityDownloads.class).setup();
        // Draining the looper lets the folder listing reach the grid before tests read it.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    MyActivityFullImage viewer(MyActivityDownloads list, int tile) {
        RecyclerView grid = list.findViewById(R.id.recycler_view_igtvpost);
        grid.getChildAt(tile).findViewById(R.id.img_story).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MyActivityFullImage.class.getName(), next.getComponent().getClassName());
        MyActivityFullImage v = Robolectric.buildActivity(MyActivityFullImage.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    static String page(MyActivityFullImage v) {
        return ((TextView) v.findViewById(R.id.txt_nPage_number)).getText().toString();
    }

    @Test
    public void listsTheFolderNewestFirstAndPagesSharesAndRepostsAFile() throws Exception {
        List<String> p = save("new.mp4", "mid.png", "old.jpg");
        new File(p.get(1)).setLastModified(1_600_000_000_000L);   // mid.png becomes the oldest
        MyActivityDownloads list = downloads().get();
        // downloadedPaths is sorted by modification time, newest first: new.mp4, old.jpg, then
        // mid.png after its time was pushed back.
        assertEquals(List.of(p.get(0), p.get(2), p.get(1)), MyActivityDownloads.downloadedPaths);
        RecyclerView grid = list.findViewById(R.id.recycler_view_igtvpost);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // A video tile shows the img_video marker and a picture tile hides it.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.img_video).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.img_video).getVisibility());

        MyActivityFullImage v = viewer(list, 1);
        // Tile 1 is old.jpg, the second of three files, so the pager label reads 2/3.
        assertEquals("2/3", page(v));
        boolean photo = false, video = false;
        for (Fragment f : v.getSupportFragmentManager().getFragments()) {
            // Photo pages receive the path as picurl and video pages as vidurl; at least one of
            // each must be among the pager's fragments.
            photo |= f instanceof PhotoFragment && p.get(2).equals(f.getArguments().getString("picurl"));
            video |= f instanceof VideoFragment && p.get(0).equals(f.getArguments().getString("vidurl"));
        }
        assertTrue("a photo page and a video page", photo && video);

        v.findViewById(R.id.txt_nShare).performClick();
        // Share is wrapped in a chooser, so the intent under test is the EXTRA_INTENT of the one
        // actually started.
        Intent share = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content URI under the app's provider authority, and its path ends
        // in the current page's file name.
        assertEquals("com.misano.videodownload.provider", shared.getAuthority());
        assertTrue(shared.getPath(), shared.getPath().endsWith("/old.jpg"));
        v.findViewById(R.id.txt_nRepost).performClick();
        Intent repost = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Repost targets the Instagram app package and carries the same stream URI as share.
        assertEquals("com.instagram.android", repost.getPackage());
        assertEquals(shared, repost.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Taps delete, confirms with the dialog's positive button, and drains the looper so the file
     * removal and the pager update land before the asserts.
     */
    void confirmDelete(MyActivityFullImage v) {
        v.findViewById(R.id.txt_nDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletingTheLastFileLeavesAndTheListSaysNoDownloads() throws Exception {
        List<String> p = save("a.jpg", "b.mp4");
        ActivityController<MyActivityDownloads> list = downloads();
        MyActivityFullImage v = viewer(list.get(), 0);
        confirmDelete(v);
        assertFalse(new File(p.get(0)).exists());
        // After the first of two files goes, the viewer stays open on the remaining page 1/1.
        // Deleting the last file must then finish it.
        assertEquals("1/1", page(v));
        assertFalse(v.isFinishing());
        confirmDelete(v);
        assertFalse(new File(p.get(1)).exists());
        assertTrue(v.isFinishing());

        // Pausing and resuming the list makes it rescan the now empty folder, which must leave no
        // tiles and show the no_downloads text.
        list.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) list.get().findViewById(R.id.recycler_view_igtvpost)).getChildCount());
        TextView none = list.get().findViewById(R.id.txt_noMedia);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(list.get().getString(R.string.no_downloads), none.getText().toString());
    }

    @Test
    public void onlyJpgJpegPngAndMp4FilesAreListed() throws Exception {
        List<String> p = save("a.jpg", "b.JPEG", "c.png", "d.Mp4", "e.gif", "f.txt", "g", "h.");
        new File(folder, "sub.jpg").mkdir();
        // Extensions match case-insensitively (b.JPEG, d.Mp4). gif, txt, no extension, a trailing
        // dot and a directory named sub.jpg are all left out, and the kept files stay newest
        // first.
        assertEquals(p.subList(0, 4), downloads().get().scanDownloadedFiles());
    }
}
