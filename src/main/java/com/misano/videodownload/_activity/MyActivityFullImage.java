/*
 * Full-screen pager over the media paths held in MyActivityDownloads.downloadedPaths, opened at
 * the "position" extra. Each page is a VideoFragment for paths containing ".mp4" and a
 * PhotoFragment otherwise. currentPosition follows the selected page and is the index used by
 * share, Instagram repost and delete. Deleting removes the file, asks the media scanner to rescan
 * its path, removes the entry from the shared list and refreshes the pager, so the downloads grid
 * picks up the change when it resumes.
 */
package com.misano.videodownload._activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.misano.videodownload.R;

import java.io.File;
import java.util.ArrayList;

import app.ads.AdDispatcher;

import app.feed.PhotoFragment;

import app.feed.VideoFragment;

import app.util.AppUtils;

public class MyActivityFullImage extends AppCompatActivity {
    ViewPager viewPager;
    ImagePagerAdapter pagerAdapter;
    AppCompatImageView backButton, deleteButton, downloadButton, shareButton;
    TextView pageNumberText, repostButton;
    /**
     * Index into the shared path list for the page on screen; onPageSelected keeps it current.
     */
    int currentPosition = 0;

    String logTag = "ActivityFullImage";

    ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.my_activity_fulllimage);
        Log.d("CHECK_ACTIVITY", "MyActivityFullImage : my_activity_fulllimage");
        // Extras are read only when present; otherwise the first page opens.
        if (getIntent().getExtras() != null)
            currentPosition = getIntent().getIntExtra("position", 0);
        AdDispatcher.showAd(this, "MEDIUM");
        initViews();
        setClickListeners();
    }

    private void initViews(){
        deleteButton = findViewById(R.id.txt_nDelete);
        deleteButton.setVisibility(View.VISIBLE);
        downloadButton = findViewById(R.id.txt_nDownload);
        downloadButton.setVisibility(View.GONE);
        shareButton = findViewById(R.id.txt_nShare);
        backButton = findViewById(R.id.btnBackArrow);
        pageNumberText = findViewById(R.id.txt_nPage_number);
        viewPager = findViewById(R.id.nViewpager);
        // The adapter keeps the shared list object, so removals in onFileDeleted change its
        // getCount directly.
        pagerAdapter = new ImagePagerAdapter(MyActivityFullImage.this, MyActivityDownloads.downloadedPaths, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        // Integer addition happens before the string join: position 2 with 5 paths gives 2 + 1 = 3
        // and then "3/5".
        pageNumberText.setText(currentPosition +1 + "/"+ MyActivityDownloads.downloadedPaths.size());
        progressBar = findViewById(R.id.progressbar_image);
        repostButton = findViewById(R.id.txt_nRepost);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Stored so the buttons act on the page the user is viewing.
                currentPosition = position;
                pageNumberText.setText(currentPosition +1 + "/"+ MyActivityDownloads.downloadedPaths.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }
    private void setClickListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {confirmDelete();}
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {shareFile();}
        });
        repostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {shareToInstagram();}
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onBackPressed();}
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void shareFile() {
        try {
            File image = new File(MyActivityDownloads.downloadedPaths.get(currentPosition));
            if (image.exists()) {
                // The authority string must match a FileProvider declared by the app; a file
                // outside its configured paths makes getUriForFile throw, which lands in the catch
                // below and shows the error toast.
                Uri contentUri = FileProvider.getUriForFile(this, "com.misano.videodownload.provider", image);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                if (MyActivityDownloads.downloadedPaths.get(currentPosition).contains(".mp4")) shareIntent.setType("video/*");
                else shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // Grants the receiving app read access to the content URI for this share.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share"));
            } else AppUtils.showToast(this, "Try Again Or Later, Can't share! Error!", Toast.LENGTH_LONG);
        } catch (Exception e) {
            AppUtils.showToast(this, "Try Again Or Later, Can't share! Error!", Toast.LENGTH_LONG);
        }
    }

    public void confirmDelete() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyActivityFullImage.this);
        alertDialogBuilder.setTitle("Delete");
        alertDialogBuilder.setMessage("Are you sure you want to delete?");
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                // The index is read when "Yes" is tapped, so the page shown at that moment is the
                // one deleted.
                deleteFile(new File(MyActivityDownloads.downloadedPaths.get(currentPosition)));
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }



    public void deleteFile(File file) {
        // A missing file or a failed delete both end in the same error toast, and the list is left
        // unchanged.
        if (file.exists() && file.delete()) {
            onFileDeleted(file);
        } else AppUtils.showToast(this, "Problem Occured While Deleting", Toast.LENGTH_LONG);
    }

    public void onFileDeleted(File file) {
        // Rescanning the deleted path lets the media index drop it; nothing is done when the scan
        // completes.
        MediaScannerConnection.scanFile(this
                , new String[]{
                        file.getAbsolutePath()
                }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
        AppUtils.showToast(this, "Deleted", Toast.LENGTH_SHORT);
        // Removes by index. For example, deleting at index 1 of 5 paths leaves 4, the label reads
        // "2/4" and the next item now sits at index 1.
        MyActivityDownloads.downloadedPaths.remove(currentPosition);
        pageNumberText.setText(currentPosition +1 + "/"+ MyActivityDownloads.downloadedPaths.size());
        // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild its pages
        // after the shift.
        pagerAdapter.notifyDataSetChanged();
        // When the last path is deleted there is nothing left to show, so the screen is closed.
        if (MyActivityDownloads.downloadedPaths.size() == 0) {onBackPressed();}
    }



    public void shareToInstagram() {
        try {
            File image = new File(MyActivityDownloads.downloadedPaths.get(currentPosition));
            if (image.exists()) {
                Uri contentUri = FileProvider.getUriForFile(this, "com.misano.videodownload.provider", image);
                if (contentUri != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    if (MyActivityDownloads.downloadedPaths.get(currentPosition).contains(".mp4"))
                        shareIntent.setType("video/*");
                    else
                        shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    // Restricting the intent to the Instagram package limits the chooser to that
                    // app.
                    shareIntent.setPackage("com.instagram.android");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "Share To Instagram."));
                }
            } else {
                AppUtils.showToast(this, "Try Again Or Later, Can't share to Instagram! Error!", Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            AppUtils.showToast(this, "Try Again Or Later, Can't share to Instagram! Error!", Toast.LENGTH_LONG);
        }

    }

    public void callSuperOnBackPressed() {
        // Any exception thrown while leaving the screen is swallowed.
        try {super.onBackPressed(); } catch (Exception ignored) {}
    }
    @Override
    public void onBackPressed() {
        callSuperOnBackPressed();
    }

    /**
     * Builds one fragment per path in the shared list. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
     * only the visible page's fragment reaches the resumed state; the others stay started.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private Context context;
        ArrayList<String> paths;
        LayoutInflater inflater;

        public ImagePagerAdapter(Context context, ArrayList<String> paths, FragmentManager fragmentManager) {
            super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.context = context;
            this.paths = paths;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Fragment getItem(int position) {
            // The ".mp4" substring check selects the fragment type; a video gets its path under
            // "vidurl", any other file under "picurl".
            if (paths.get(position).contains(".mp4")) {
                Bundle bundle = new Bundle();
                bundle.putString("vidurl", paths.get(position));
                Fragment fragment = new VideoFragment();
                fragment.setArguments(bundle);
                return fragment;
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("picurl", paths.get(position));
                Fragment fragment = new PhotoFragment();
                fragment.setArguments(bundle);
                return fragment;
            }
        }

        @Override
        public int getCount() {
            return paths.size();
        }


        @Override
        public int getItemPosition(Object object) {
            // Every page is treated as changed, so after a deletion no fragment stays bound to a
            // position whose path has moved.
            return POSITION_NONE; //Update view after refresh.
        }
    }
}
