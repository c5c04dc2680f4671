/*
 * Shows downloaded media in a three-column grid. onCreate scans the app's folder inside the public
 * Downloads directory for jpg, jpeg, png and mp4 files, newest first, stores the paths in the
 * static downloadedPaths list and hands that same list object to DownloadsAdapter.
 * MyActivityFullImage reads and removes entries from that shared list, and onResume refreshes the
 * adapter so those removals show up here. Back presses go through InterstitialAdManager, which is
 * given callSuperOnBackPressed as the action that leaves the screen.
 */
package com.misano.videodownload._activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misano.videodownload.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.ads.AdDispatcher;
import app.ads.InterstitialAdManager;

import app.adapter.DownloadsAdapter;

public class MyActivityDownloads extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView noMediaText;
    private DownloadsAdapter adapter;
    /**
     * Extensions are compared after lowercasing, so "PHOTO.PNG" counts while "clip.webm" or
     * "a.gif" do not.
     */
    private static final List<String> MEDIA_EXTENSIONS = Arrays.asList("jpg", "mp4", "jpeg", "png");
    /**
     * Static and shared: loadDownloads replaces it on each onCreate, and MyActivityFullImage
     * indexes into it and removes from it. The adapter holds this same object, which is why
     * notifying it in onResume is enough to reflect deletions.
     */
    public static ArrayList<String> downloadedPaths = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity_download);
        Log.e("CHECK_ACTIVITY", "MyActivityDownloads : MyActivityDownloads");
        getSupportActionBar().hide();
        this.recyclerView = this.findViewById(R.id.recycler_view_igtvpost);
        progressBar = findViewById(R.id.nProgressbar);
        noMediaText = findViewById(R.id.txt_noMedia);
        ImageView onbackclick = this.findViewById(R.id.onbackclick);
        onbackclick.setOnClickListener(this::onBackClicked);
        AdDispatcher.showAd(this, "MEDIUM");
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        loadDownloads();
    }
    private void onBackClicked(View v) {onBackPressed();}
    public void callSuperOnBackPressed() {
        // Any exception thrown while leaving the screen is swallowed.
        try {super.onBackPressed();} catch (Exception ignored) {}
    }
    @Override
    public void onBackPressed() {
        InterstitialAdManager.getInstance()
                .showInterstitialIfDue(this, this::callSuperOnBackPressed);
    }
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // The empty-list text is only ever made visible here, never hidden again.
            if (downloadedPaths.isEmpty()) {
                noMediaText.setVisibility(View.VISIBLE);
                noMediaText.setText(getResources().getString(R.string.no_downloads));
            }
        }
    }
    private void loadDownloads() {
        // Scanning runs on the main thread before the adapter is created; the progress bar is
        // hidden once it finishes.
        downloadedPaths = scanDownloadedFiles();
        if (downloadedPaths.size() == 0 ) {
            noMediaText.setVisibility(View.VISIBLE);
            noMediaText.setText(getResources().getString(R.string.no_downloads));
        }
        progressBar.setVisibility(View.GONE);
        adapter = new DownloadsAdapter(this,downloadedPaths);
        recyclerView.setAdapter(adapter);
    }


    public ArrayList<String> scanDownloadedFiles() {
        ArrayList<String> paths = new ArrayList<>();
        // For example, with app_name set to "X" the folder is <external storage>/Download/X.
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name));
        // A missing folder, or a path that is a plain file, yields an empty list.
        if (!folder.isDirectory()) return paths;
        try {
            File[] files = folder.listFiles();
            // listFiles returns null when the directory cannot be read.
            if (files == null) return paths;
            // Sort files by last modified date in descending order (newest first)
            Arrays.sort(files, (file1, file2) -> compareByLastModified(file1, file2));
            // Add sorted media files (newest first) to the paths list
            for (File file : files) {
                // Subdirectories are skipped, and only files whose extension is in
                // MEDIA_EXTENSIONS are kept.
                if (file.isFile() && isMediaFile(file.getAbsolutePath())) {paths.add(file.getAbsolutePath());}
            }
        } catch (Exception e) {e.printStackTrace();}
        return paths;
    }

    private String getFileExtension(String path) {
        int lastDotIndex = path.lastIndexOf(".");
        // No dot, or a dot as the last character, gives "". "/d/a.MP4" gives "mp4"; a dot only in
        // a folder name, as in "/d.x/file", gives "x/file", which matches no media extension.
        if (lastDotIndex == -1 || lastDotIndex >= path.length() - 1) return "";
        return path.substring(lastDotIndex + 1).toLowerCase(Locale.getDefault());
    }

    private boolean isMediaFile(String path) {
        String extension = getFileExtension(path);
        return MEDIA_EXTENSIONS.contains(extension.toLowerCase(Locale.getDefault()));
    }

    /**
     * Reverses the natural order of timestamps so newer files sort first: 2000 against 1000
     * returns -1, placing the 2000 file earlier; equal times return 0.
     */
    private static int compareByLastModified(File file1, File file2) {
        long lastModified1 = file1.lastModified();
        long lastModified2 = file2.lastModified();
        if (lastModified1 > lastModified2) return -1;
        else if (lastModified1 < lastModified2) return 1;
        return 0;
    }

    /**
     * The toolbar home button takes the same ad-gated back path as the back key.
     */
    public boolean onOptionsItemSelected(MenuItem item) {int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
