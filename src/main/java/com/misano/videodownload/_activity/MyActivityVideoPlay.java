/*
 * Plays one video named by the launching intent and lets the user download, share or repost it, or
 * copy its caption. onCreate reads the extras, builds the ExoPlayer and calls initViews, which
 * starts playback at once or, for type "igtv", first fetches media info and takes the first
 * version's URL in onResponse. Each action button that must fetch the file sets exactly one of
 * downloadPending, sharePending and repostPending before asking DownloadManager for it.
 * downloadReceiver reads those flags on completion to toast, share or repost. Leaving goes through
 * an interstitial ad, after which exitAfterAd releases the player and stops the progress poll.
 */
package com.misano.videodownload._activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;

import com.misano.videodownload.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import app.ads.AdDispatcher;
import app.ads.InterstitialAdManager;

import app.res.ApiService;

import prefs.SoundPreferences;

import java.io.File;
import java.util.List;

import app.util.AppUtils;
import app.util.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import model.MediaResponse;
import model.MediaVersion;

public class MyActivityVideoPlay extends AppCompatActivity implements Callback<MediaResponse> {
    ProgressDialog progressDialog;
    TextView repostButton;
    AppCompatImageView shareButton;
    AppCompatImageView backButton;
    ProgressBar progressBar;
    /**
     * Playback and download source; for igtv media it stays null until onResponse fills it, so
     * every button treats null as "not loaded".
     */
    public String videoUrl;
    public String username;
    public String mediaId;
    AppCompatImageView downloadButton;
    SeekBar seekBar;
    String caption;
    private Handler handler;
    private Runnable progressRunnable;
    RelativeLayout captionLayout;
    boolean loading = false;
    String logTag = "ActivityVideoPlay";
    /**
     * Starts empty so the equals("igtv") checks work when the intent has no "type" extra.
     */
    public String mediaType = "";
    /**
     * Each button that has to fetch the file sets one of these three; downloadReceiver checks them
     * in this order.
     */
    boolean downloadPending = false;
    boolean sharePending = false;
    boolean repostPending = false;
    ImageView copyButton;
    TextView captionView;

    /**
     * Request held while the user is on the all-files-access settings screen; onActivityResult
     * enqueues it once access is granted.
     */
    private DownloadManager.Request  pendingRequest;

    /**
     * Asks Retrofit for the media info of mediaId with this activity as the callback, so the reply
     * lands in onResponse or onFailure; with no client the spinner is hidden and nothing else
     * happens.
     */
    private void loadIgtvMedia() {
        Log.e("CHECK_VIDEOPLAYER","appGetMediaIgtv : ");
        progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = ApiClient.getClient(this, "https://i.instagram.com/api/v1/media/" + mediaId + "/");
        if (retrofit == null)
            progressBar.setVisibility(View.GONE);
        else
            retrofit.create(ApiService.class).getMediaInfo().enqueue(this);
    }

    /**
     * Must run after onCreate has set caption, mediaType and videoUrl, because it uses all three.
     */
    private void initViews() {
        repostButton = findViewById(R.id.txt_nRepost);
        backButton = findViewById(R.id.txt_nback);
        progressBar = findViewById(R.id.progressbar_video);
        downloadButton = findViewById(R.id.txt_nDownload);
        shareButton = findViewById(R.id.txt_nShare);

        playerView = findViewById(R.id.id_activity_video_player);
        seekBar = findViewById(R.id.seekBar);

        copyButton = findViewById(R.id.txt_nCopy);
        captionLayout = findViewById(R.id.rel_caption_up_down);
        // Hidden by default and shown only for a caption with non-whitespace text.
        captionLayout.setVisibility(View.GONE);
        // Show copy button and caption header only if caption is available
        if (caption != null && !caption.trim().equals("")) {
            copyButton.setVisibility(View.VISIBLE);
            captionLayout.setVisibility(View.VISIBLE);
        }

        captionView = findViewById(R.id.txt_nCaption);
        captionView.setText(caption);

        // Initialize CaptionExpander and post it on captionView to be run once view is laid out
        CaptionExpander captionExpander = new CaptionExpander(this, caption);
        // Queued rather than run now because CaptionExpander.run reads getLineCount and getLayout,
        // which need the caption set above to have been laid out.
        captionView.post(captionExpander);

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) MyActivityVideoPlay.this.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw caption, not the spanned text in captionView, so no Showmore or
                // Showless suffix is included.
                ClipData clipData = ClipData.newPlainText("Caption", caption);
                clipboardManager.setPrimaryClip(clipData);
                AppUtils.showToast(MyActivityVideoPlay.this, "Caption Copied", Toast.LENGTH_LONG);
            }
        });

        // Non-igtv media already has videoUrl from the intent; igtv must first resolve it over the
        // network.
        if (!mediaType.equals("igtv"))
            initVideoPlayer(this.videoUrl);
        else
            loadIgtvMedia();
    }

    /**
     * Nulling the field lets pausePlayer and later calls skip the released instance.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    ExoPlayer player;
    PlayerView playerView = null;

    /**
     * The url argument is only null-checked; startPlayback reads the videoUrl field, so callers
     * set that field first.
     */
    private void initVideoPlayer(final String url) {
        Log.e("CHECK_VIDEOPLAYER", "initVideoPlayer : str " + url);
        if (url != null)
            startPlayback();
    }


    /**
     * Reports every touch as consumed, so the seek bar's own touch handling never runs and the
     * user cannot drag it.
     */
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    private void setClickListeners() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoUrl == null)
                    AppUtils.showToast(MyActivityVideoPlay.this, "Video Not Loaded, Please Try Again Later", Toast.LENGTH_LONG);
                else if (AppUtils.isNetworkAvailable(MyActivityVideoPlay.this)) {
                    // Same location downloadVideo writes to: the app-name folder in public
                    // Downloads, file named username plus mediaId plus ".mp4"; an existing file
                    // stops a second download.
                    File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + MyActivityVideoPlay.this.getString(R.string.app_name) + "/" + MyActivityVideoPlay.this.username + MyActivityVideoPlay.this.mediaId + ".mp4");
                    if (file.exists()) {
                        AppUtils.showToast(MyActivityVideoPlay.this, "Video Is Already Saved", Toast.LENGTH_LONG);
                        return;
                    }
                    // Marks a plain download so the completion broadcast only shows a toast.
                    downloadPending = true;
                    sharePending = false;
                    repostPending = false;
                    downloadVideo(videoUrl);
                    AppUtils.showToast(MyActivityVideoPlay.this, "Download Started", Toast.LENGTH_LONG);
                } else {
                    AppUtils.showToast(MyActivityVideoPlay.this, MyActivityVideoPlay.this.getString(R.string.no_internet), Toast.LENGTH_LONG);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoUrl == null)
                    AppUtils.showToast(MyActivityVideoPlay.this, "Video Not Loaded, Please Try Again Later", Toast.LENGTH_LONG);
                else if (AppUtils.isNetworkAvailable(MyActivityVideoPlay.this)) {
                    File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + MyActivityVideoPlay.this.getString(R.string.app_name) + "/" + MyActivityVideoPlay.this.username + MyActivityVideoPlay.this.mediaId + ".mp4");
                    // Missing file: download first and let downloadReceiver call shareVideo on
                    // completion; an existing file is shared at once.
                    if (!file.exists()) {
                        downloadPending = false;
                        sharePending = true;
                        repostPending = false;
                        // The task shows the progress dialog, which shareVideo dismisses when the
                        // completion broadcast arrives.
                        new ShareVideoTask().execute(new String[0]);
                        return;
                    }
                    shareVideo();
                } else {
                    AppUtils.showToast(MyActivityVideoPlay.this, MyActivityVideoPlay.this.getString(R.string.no_internet), Toast.LENGTH_LONG);
                }
            }
        });
        repostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoUrl == null) {
                    AppUtils.showToast(MyActivityVideoPlay.this, "Video Not Loaded, Please Try Again Later", Toast.LENGTH_LONG);
                } else if (AppUtils.isNetworkAvailable(MyActivityVideoPlay.this)) {
                    File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + MyActivityVideoPlay.this.getString(R.string.app_name) + "/" + MyActivityVideoPlay.this.username + MyActivityVideoPlay.this.mediaId + ".mp4");
                    // Same split as share: download then shareToInstagram from the receiver, or
                    // repost the saved file directly.
                    if (!file.exists()) {
                        downloadPending = false;
                        sharePending = false;
                        repostPending = true;
                        new RepostVideoTask().execute(new String[0]);
                    } else shareToInstagram();

                } else {
                    AppUtils.showToast(MyActivityVideoPlay.this, MyActivityVideoPlay.this.getString(R.string.no_internet), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Runs after the interstitial closes; cleanup errors are swallowed so super.onBackPressed
     * still runs and the activity leaves.
     */
    public void exitAfterAd() {
        try {
            RelativeLayout captionLayout = findViewById(R.id.rel_caption_up_down);
            captionLayout.setVisibility(View.GONE);
            if (player != null) {
                player.release();
                player = null;
            }
            if (handler != null && progressRunnable != null) {
                handler.removeCallbacks(progressRunnable);
            }
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Enqueue the download held back until all-files access was granted
        if (requestCode == 0
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Environment.isExternalStorageManager()
                && pendingRequest != null) {

            // Request code 0 matches the startActivityForResult in downloadVideo; access is
            // checked again because the user may come back without granting it.
            DownloadManager downloadManager =
                    (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            downloadManager.enqueue(pendingRequest);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity leaves only inside onAdClosed, which calls exitAfterAd.
        InterstitialAdManager
                .getInstance()
                .showInterstitialIfDue(this, new InterstitialAdManager.AdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        try {
                            exitAfterAd();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity_video_player);
        Log.d("CHECK_ACTIVITY","MyActivityVideoPlay : my_activity_video_player");
        AdDispatcher.showAd(this,"MEDIUM");
        // Paired with unregisterReceiver in onDestroy; the pending flags decide what a completion
        // does.
        registerReceiver(downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Built before initViews so startPlayback can attach it to playerView.
        if (player == null) {
            player = new ExoPlayer.Builder(this).build();
        }

        // Kept in a local because the field is assigned only for non-igtv media; igtv keeps
        // videoUrl null until the API reply.
        String videoUrl = getIntent().getStringExtra("url");
        this.username = getIntent().getStringExtra("username");
        this.caption = getIntent().getStringExtra("caption");
        if (getIntent().hasExtra("type"))
            this.mediaType = getIntent().getStringExtra("type");
        this.mediaId = getIntent().getStringExtra("id");

        progressDialog = new ProgressDialog(this);
        if (!this.mediaType.equals("igtv"))
            this.videoUrl = videoUrl;
        // initViews comes first because setClickListeners uses the buttons it looks up.
        initViews();
        setClickListeners();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Stops the 100 ms progress poll so it no longer reads the player being released.
        if (handler != null && progressRunnable != null)
            handler.removeCallbacks(progressRunnable);
        releasePlayer();
    }

    @Override
    public void onFailure(Call<MediaResponse> call, Throwable t) {
        t.printStackTrace();
        progressBar.setVisibility(View.GONE);
        AppUtils.showToast(this, "Video Not Loaded, Please Try Again Later", Toast.LENGTH_LONG);
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
    }

    /**
     * Takes the first version of the first item as the video URL; an empty list or missing field
     * throws and is turned into the same toast as onFailure, while an unsuccessful reply or null
     * body is ignored.
     */
    @Override
    public void onResponse(Call<MediaResponse> call, Response<MediaResponse> response) {
        try {
            if (response.isSuccessful() && response.body() != null) {
                List<MediaVersion> versions = response.body().getItems().get(0).getVersions();
                this.videoUrl = versions.get(0).getUrl();
                initVideoPlayer(this.videoUrl);
            }
        } catch (Exception e) {
            AppUtils.showToast(this, "Video Not Loaded, Please Try Again Later", Toast.LENGTH_LONG);
        }
    }

    /**
     * Builds a request that saves to the app-name folder in public Downloads over mobile or Wi-Fi,
     * then enqueues it, or on Android 11 and later without all-files access parks it in
     * pendingRequest and opens the settings screen. Exceptions are only printed.
     */
    public void downloadVideo(String url) {

        try {
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Android 10 and later get VISIBLE; older versions get VISIBLE_NOTIFY_COMPLETED, which
            // keeps the notification after completion.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            } else {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            }
            request.setTitle(this.username + "'s video");
            String fileName = this.username + this.mediaId + ".mp4";
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    getString(R.string.app_name) + File.separator + fileName
            );

            request.setDescription(getString(R.string.app_name) + File.separator + fileName);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.allowScanningByMediaScanner();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && !Environment.isExternalStorageManager()) {

                Intent intent =
                        new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.fromParts("package", getPackageName(), null));

                startActivityForResult(intent, 0);

                // onActivityResult with request code 0 enqueues this after the user returns.
                pendingRequest = request;
                return;
            }
            downloadManager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Attaches the player, loads videoUrl and wires the UI: looping at the end, a seek bar driven
     * by a 100 ms poll, and a mute toggle backed by SoundPreferences.
     */
    public void startPlayback() {

        playerView.setPlayer(player);
        player.seekTo(0);
        player.setPlayWhenReady(true);
        // A null URL returns after the player is attached but before any media item, listener or
        // poll is set up.
        if (videoUrl == null) {
            Toast.makeText(this, "Video URL is not available.", Toast.LENGTH_SHORT).show();
            return;
        }
        player.setMediaItem(MediaItem.fromUri(videoUrl));
        player.prepare();
        progressBar.setVisibility(View.GONE);

        playerView.setUseController(false);

        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_seekbar_progress));
        seekBar.setBackground(null);

        seekBar.setOnTouchListener((view, motionEvent) -> consumeTouch(view, motionEvent));

        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Reaching the end restarts from zero, so the video loops.
                if (state == Player.STATE_ENDED) {
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                }
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                // Percent of duration: 15000 ms of 60000 ms gives 15000*100/60000 = 25;
                // multiplying before dividing keeps the long math from truncating to 0.
                int progress = (int) (player.getCurrentPosition() * 100 / player.getDuration());
                seekBar.setProgress(progress);
            }
        });

        // No-argument Handler uses the looper of the thread calling startPlayback.
        handler = new Handler();

        if (player != null && seekBar != null) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Reschedules itself every 100 ms until onDestroy or exitAfterAd removes it.
                    int progress = (int) (player.getCurrentPosition() * 100 / player.getDuration());
                    seekBar.setProgress(progress);
                    handler.postDelayed(this, 100);
                }
            };

            handler.postDelayed(progressRunnable, 100);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean isTracking = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user changes seek; the poll's setProgress calls pass fromUser false and so
                // never feed back into seekTo.
                if (fromUser) {
                    // Inverse of the poll: progress 25 on a 60000 ms video seeks to 25*60000/100 =
                    // 15000 ms; getDuration is long, so the product is computed in long.
                    long seekPosition = progress * player.getDuration() / 100;
                    player.seekTo(seekPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Mute state lives in the shared SoundPreferences instance; volume and icon are set from
        // it here and each tap flips the preference, volume and icon together.
        ImageView soundToggle = findViewById(R.id.soundToggleBtn);
        SoundPreferences prefs = SoundPreferences.getInstance();
        if (prefs.isMuted()) {
            player.setVolume(0f);
            soundToggle.setImageResource(R.drawable.ic_sound_off);
        } else {
            player.setVolume(1f);
            soundToggle.setImageResource(R.drawable.ic_sound_on);
        }
        soundToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.isMuted()) {
                    prefs.setMuted(false);
                    player.setVolume(1f);
                    soundToggle.setImageResource(R.drawable.ic_sound_on);
                } else {
                    prefs.setMuted(true);
                    player.setVolume(0f);
                    soundToggle.setImageResource(R.drawable.ic_sound_off);
                }
            }
        });
    }

    /**
     * Dismisses the share or repost dialog, then sends the saved file as a FileProvider content
     * URI with read permission to a chooser limited to one app package; a missing file or any
     * exception gives the same error toast.
     */
    public void shareToInstagram() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + this.username + this.mediaId + ".mp4");
            if (file.exists()) {
                // The authority must match a provider declared for this app, or getUriForFile
                // throws and the catch shows the toast.
                Uri uri = FileProvider.getUriForFile(this, "com.misano.videodownload.provider", file);
                if (uri != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("video/*");
                    intent.setPackage("com.instagram.android");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Share this story to Instagram."));
                }
            } else {
                AppUtils.showToast(this, "Try Again Or Later, Can't share to Instagram! Error!", Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            AppUtils.showToast(this, "Try Again Or Later, Can't share to Instagram! Error!", Toast.LENGTH_LONG);
        }
    }

    /**
     * Same as shareToInstagram but the chooser is not tied to any package.
     */
    public void shareVideo() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + this.username + this.mediaId + ".mp4");
            if (file.exists()) {
                Uri uri = FileProvider.getUriForFile(this, "com.misano.videodownload.provider", file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share video"));
            } else {
                AppUtils.showToast(this, "Try Again Or Later, Can't share! Error!", Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            AppUtils.showToast(this, "Try Again Or Later, Can't share! Error!", Toast.LENGTH_LONG);
        }
    }

    /**
     * Shows a progress dialog that outside touches cannot cancel and calls downloadVideo off the
     * UI thread; that only enqueues, so completion arrives later through downloadReceiver, whose
     * shareVideo call dismisses the dialog.
     */
    private class ShareVideoTask extends AsyncTask<String, String, List<String>> {
        @Override
        public List<String> doInBackground(String... params) {
            try {
                downloadVideo(videoUrl);
                // The result is unused because onPostExecute does nothing.
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Sharing the video, Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(List<String> list) {
        }
    }

    /**
     * Repost counterpart of ShareVideoTask: the dialog is dismissed by shareToInstagram when
     * downloadReceiver sees repostPending.
     */
    private class RepostVideoTask extends AsyncTask<String, String, List<String>> {
        private RepostVideoTask() {
        }

        @Override
        public List<String> doInBackground(String... params) {
            try {
                downloadVideo(videoUrl);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Reposting the video, Please Wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(List<String> list) {
        }
    }

    /**
     * Flags are not reset here, so each later completion broadcast repeats the same action until a
     * button sets new flags.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (downloadPending) {
                onDownloadComplete();
            } else if (sharePending) {
                shareVideo();
            } else if (repostPending) {
                shareToInstagram();
            }
        }
    };

    public void onDownloadComplete() {
        AppUtils.showToast(this, "Download completed", Toast.LENGTH_LONG);
    }
}
