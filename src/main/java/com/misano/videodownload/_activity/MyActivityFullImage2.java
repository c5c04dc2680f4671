/*
 * Shows one image, or a swipeable set of posts or story items, full screen, with a collapsible
 * caption and buttons to download, share or repost the current item. onCreate reads intent extras
 * into fields, then setupViews picks one of three modes: a profile picture fetched through
 * Retrofit, a ViewPager over the parcelled list, or a single image loaded with Glide. Each button
 * calls resolveCurrentMedia so that mediaUrl, mediaId and isVideo match the visible page, then
 * looks for a saved file named from username and mediaId under the public Downloads folder. A
 * missing file is queued with DownloadManager, and the flags isDownloading, isSharing and
 * isReposting tell downloadReceiver what to do when a completion broadcast arrives. A file that
 * already exists is shared at once.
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
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.misano.videodownload.R;
import com.bumptech.glide.Glide;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ads.AdDispatcher;
import app.ads.InterstitialAdManager;
import app.feed.PhotoFragment;
import app.feed.VideoFragment;
import app.res.ApiService;

import model.FeedItem;
import model.UserResponse;

import app.util.AppUtils;
import app.util.ApiClient;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import model.Post;

/**
 * Also acts as the Retrofit callback for the profile request made in fetchProfilePicture, so
 * onResponse and onFailure below run only for that call.
 */
public class MyActivityFullImage2 extends AppCompatActivity implements Callback<UserResponse> {

    /**
     * Set from the intent, replaced by resolveCurrentMedia on each button press in pager mode and
     * by onResponse in profile-picture mode; together with username they form the local file name.
     */
    public String mediaId;
    public String mediaUrl;
    boolean captionExpanded;
    TouchImageView fullImage;
    ProgressBar progressBar;
    String caption;
    /**
     * Becomes true only when the intent carries hasMoreMedia=true; it selects pager mode and makes
     * resolveCurrentMedia read from the list.
     */
    boolean hasMoreMedia = false;
    /**
     * Each button handler sets exactly one of isDownloading, isSharing and isReposting to true
     * before a download starts, and downloadReceiver tests them in that order.
     */
    boolean isDownloading = false;
    boolean isStory = false;
    /**
     * Chooses the .mp4 or .jpg extension and the MIME type. Only resolveCurrentMedia assigns it,
     * and it returns early outside pager mode, so single-item and profile-picture modes always use
     * .jpg.
     */
    boolean isVideo = false;
    boolean isSharing = false;
    boolean isSaveRequested = false;
    boolean isReposting = false;
    boolean isDp = false;

    String logTag = "ActivityFullImage2";

    AppCompatImageView downloadButton;
    AppCompatImageView shareButton;
    ProgressDialog progressDialog;
    TextView repostButton;
    TextView captionText;
    ImageView copyButton;
    RelativeLayout dpLayout;
    RelativeLayout captionLayout;
    RelativeLayout pageNumberCard;

    /**
     * Both lists start empty, and onCreate replaces one of them with the parcelled mylist extra,
     * chosen by isStory. The adapter receives these references in setupViews, so the replacement
     * has to happen before that call, as it does in onCreate.
     */
    private List<Post> postList = new ArrayList<>();
    private List<FeedItem> storyList = new ArrayList<>();

    /**
     * Index of the shown page. It starts from the intent, onPageSelected keeps it current, and
     * resolveCurrentMedia reads the selected list at this index.
     */
    int position = 0;
    MediaPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TextView pageNumberText;
    public String username;
    public String userId;
    public String title;
    /**
     * Written by every Glide target when a load succeeds.
     */
    Bitmap bitmap;

    /**
     * Builds a client whose base URL ends in users/<userId>/ and calls getUserInfo on it
     * asynchronously, with this activity as the callback. If ApiClient returns no client, the
     * spinner is hidden and a toast is shown instead, and onResponse never runs.
     */
    private void fetchProfilePicture(String userId) {
        String url = ApiClient.BASE_URL + "users/" + userId + "/";
        Retrofit retrofit = ApiClient.getClient(this, url);
        if (retrofit == null) {
            progressBar.setVisibility(View.GONE);
            AppUtils.showToast(MyActivityFullImage2.this, "Problem occured while fetching dp, go back  try again", Toast.LENGTH_LONG);
            return;
        }
        ApiService apiService = retrofit.create(ApiService.class);
        Call<UserResponse> call = apiService.getUserInfo();

        call.enqueue(MyActivityFullImage2.this);
    }

    /**
     * Branches on isDp, hasMoreMedia, caption and position, so it must run after onCreate has read
     * the intent extras.
     */
    private void setupViews() {
        copyButton = findViewById(R.id.txt_nCopy);
        progressDialog = new ProgressDialog(this);
        captionLayout = findViewById(R.id.rel_caption_up_down);
        captionText = findViewById(R.id.txt_nCaption);
        // The caption area and copy button start hidden and appear only for a caption with
        // non-whitespace text; a null or blank caption keeps both hidden.
        captionLayout.setVisibility(View.GONE);
        copyButton.setVisibility(View.GONE);
        if (caption != null && !caption.trim().equals("")) {
            copyButton.setVisibility(View.VISIBLE);
            captionLayout.setVisibility(View.VISIBLE);
        }

        // Runs even when the caption area is hidden. The truncation work inside is posted to the
        // view, so it happens after layout.
        setupCaption();

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the full caption string, not the shortened spannable shown on screen.
                ClipData clip = ClipData.newPlainText("Caption", caption);

                clipboardManager.setPrimaryClip(clip);
                AppUtils.showToast(MyActivityFullImage2.this, "Caption Copied", Toast.LENGTH_LONG);
            }
        });
        downloadButton = findViewById(R.id.txt_nDownload);
        shareButton = findViewById(R.id.txt_nShare);
        repostButton =  findViewById(R.id.txt_nRepost);
        dpLayout = findViewById(R.id.rel_dp);
        fullImage = findViewById(R.id.nfull_image);
        AppCompatImageView backArrow = findViewById(R.id.btnBackArrow);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pageNumberText = findViewById(R.id.txt_nPage_number);
        pageNumberCard = findViewById(R.id.cardPageNumber);
        progressBar = findViewById(R.id.progressbar_image);


        viewPager = findViewById(R.id.nViewpager);
// Create and set the adapter
        pagerAdapter = new MediaPagerAdapter(this, postList, storyList, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Called before the page listener is added below, so this first jump does not reach
        // onPageSelected; the page label is set directly further down instead.
        viewPager.setCurrentItem(position);
        // The three modes exclude each other and isDp takes priority. For example, isDp=true
        // together with hasMoreMedia=true still hides the pager and fetches the profile picture.
        if (isDp) {
            viewPager.setVisibility(View.GONE);
            dpLayout.setVisibility(View.VISIBLE);
            fetchProfilePicture(userId);
            pageNumberCard.setVisibility(View.GONE);

        } else if (hasMoreMedia) {
            viewPager.setVisibility(View.VISIBLE);
            dpLayout.setVisibility(View.GONE);
        } else {
            pageNumberCard.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            dpLayout.setVisibility(View.VISIBLE);
        }

        // Only single-item mode loads mediaUrl here. Profile-picture mode loads in onResponse, and
        // pager mode leaves loading to the page fragments.
        if (!isDp && !hasMoreMedia) {

            Glide.with(this)
                    .asBitmap().load(mediaUrl).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);

                            // On failure the same URL is tried once more, and only a second
                            // failure shows the error toast. The spinner is hidden on both success
                            // paths and on the final failure.
                            Glide.with(MyActivityFullImage2.this)
                                    .asBitmap().load(mediaUrl).into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onLoadStarted(@Nullable Drawable placeholder) {

                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            AppUtils.showToast(MyActivityFullImage2.this, "Problem Occured While Fetching Photo, Go Back And Try Again", Toast.LENGTH_LONG);
                                            progressBar.setVisibility(View.GONE);

                                        }

                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            // Keeps the decoded bitmap and shows it in the
                                            // zoomable image view.
                                            bitmap = resource;
                                            fullImage.setImageBitmap(resource);
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    });

                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            bitmap = resource;
                            fullImage.setImageBitmap(resource);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }

        // The label is one-based: position 0 in a 5-item list shows 1/5. It counts the list chosen
        // by isStory, the same list the adapter's getCount uses.
        if (hasMoreMedia) {
            if (isStory)
                pageNumberText.setText((position + 1) + "/" + storyList.size());
            else
                pageNumberText.setText((position + 1) + "/" + postList.size());

        }


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the field in step with swipes so that later button presses resolve the
                // visible item.
                position = i;
                if (isStory)
                    pageNumberText.setText((position + 1) + "/" + storyList.size());
                else
                    pageNumberText.setText((position + 1) + "/" + postList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * maxCaptionLines is the collapsed height; the two labels are the clickable tails added to the
     * collapsed and expanded text.
     */
    final int maxCaptionLines = 3;
    final String showMoreLabel = " ... Showmore";
    final String showLessLabel = "Showless";



    /**
     * Constructs the caption that is displayed when text is expanded.
     * It appends the caption text with a "Show less" label.
     */
    private SpannableString buildExpandedCaption(String showLessLabel) {
        // Full caption, one space, then the label. For a 10-character caption the string has 19
        // characters and the span covers indexes 11 up to 19, that is, only the label.
        SpannableString spannableString = new SpannableString(caption + " " + showLessLabel);

        Log.e("CHECK_CAPTION", "getExpandedCaption :" +
                "\n *showLessText :" + showLessLabel +
                "\n * spannableString :" + spannableString);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View textView) {
                captionExpanded = false;
                // Collapsing from this span cuts at the end of the last of maxCaptionLines lines.
                // The index is taken from the layout at click time, while the expanded text is
                // showing. It is used as an offset into caption, so it stays in range only while
                // those lines lie within the caption and not within the trailing label.
                captionText.setText(buildTruncatedCaption(0, maxCaptionLines, captionText.getLayout().getLineEnd(maxCaptionLines - 1), showMoreLabel));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Styles only the label range with the accent colour, the bold font and no
                // underline, in place of ClickableSpan's default link look.
                ds.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                ds.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.roboto_bold));
                ds.setUnderlineText(false);
            }
        };
        // The span starts just past the space that separates caption and label.
        spannableString.setSpan(clickableSpan, caption.length() + 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Constructs the text that should be displayed when the caption is not expanded.
     * Truncates the caption and appends a "Show more" expansion button.
     *
     * @return A SpannableString containing the truncated caption with a clickable "Show more" span.
     */
    private SpannableString buildTruncatedCaption(int start, int end, int lastCharIndex, String showMoreLabel) {
        // Take the caption up to the end of the last visible line
        String text = caption.substring(start, lastCharIndex);
        //Remove new line character at the end of the caption and attach expansion button(show more) with text
        String formattedText = text.replaceAll("\\n$", "") + showMoreLabel;
        //Create SpannableString of text with expansion button.
        SpannableString spannableString = new SpannableString(formattedText);

        Log.e("CHECK_CAPTION", "getFormattedCaption :" +
                "\n *lastCharIndex :" + lastCharIndex +
                "\n *displayedText :" + text +
                "\n * spannableString :" + spannableString);

        //Make showmore typeface bold, set accent color and remove underline.
        ClickableSpan showMoreSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View textView) {
                // Expanding rebuilds the text from the full caption instead of reusing the
                // shortened string.
                captionExpanded = true;
                captionText.setText(buildExpandedCaption(showLessLabel));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                ds.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.roboto_bold));
                ds.setUnderlineText(false);
            }
        };

        // The span covers only the trailing label. For the text "abc\n", the final newline is
        // removed and the 13-character label is added, giving 16 characters with the span over 3
        // up to 16.
        spannableString.setSpan(showMoreSpan, formattedText.length() - showMoreLabel.length(), formattedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * Must run after setupViews, because it uses the button views looked up there.
     */
    private void setupClickListeners() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshes mediaUrl, mediaId and isVideo from the current page in pager mode. In
                // the other modes the fields keep the values from the intent or from the profile
                // response.
                resolveCurrentMedia();

                // Null, for example, when the intent had no url extra and nothing has replaced it
                // yet.
                if (mediaUrl == null) {
                    AppUtils.showToast(MyActivityFullImage2.this, "Image/Video Not Loaded, Please Try Again Later", Toast.LENGTH_LONG);
                } else {

                    if (!AppUtils.isNetworkAvailable(MyActivityFullImage2.this)) {
                        AppUtils.showToast(MyActivityFullImage2.this, getString(R.string.no_internet), Toast.LENGTH_LONG);
                        return;
                    }
                    File mediaFile;

                    if (isVideo) {
                        // Same location that downloadMedia asks DownloadManager to write to:
                        // public Downloads, then the app-name folder, then username plus mediaId
                        // plus the extension. Finding the file there means nothing is queued
                        // again.
                        mediaFile = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + username + mediaId + ".mp4");
                    } else {
                        mediaFile = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + username + mediaId + ".jpg");
                    }
                    if (mediaFile.exists()) {
                        AppUtils.showToast(MyActivityFullImage2.this, "Already Saved", Toast.LENGTH_SHORT);
                    } else {
                        // The flags are set before enqueueing so that the completion broadcast
                        // shows a toast rather than sharing.
                        isDownloading = true;
                        isSharing = false;
                        isReposting = false;
                        downloadMedia(mediaUrl);
                        AppUtils.showToast(MyActivityFullImage2.this, "Download Started", Toast.LENGTH_LONG);
                    }
                }
            }
        });

        repostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resolveCurrentMedia();
                if (mediaUrl == null) {
                    AppUtils.showToast(MyActivityFullImage2.this, "Image/Video Not Loaded, Please Try Again Later", Toast.LENGTH_LONG);
                } else {

                    if (!AppUtils.isNetworkAvailable(MyActivityFullImage2.this)) {
                        AppUtils.showToast(MyActivityFullImage2.this, getString(R.string.no_internet), Toast.LENGTH_LONG);
                        return;
                    }

                    File mediaFile;

                    if (isVideo) {
                        mediaFile = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + username + mediaId + ".mp4");
                    } else {
                        mediaFile = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + username + mediaId + ".jpg");
                    }
                    // If the file is not saved yet, repost mode is flagged and RepostTask queues
                    // the download; downloadReceiver then calls shareToInstagram once the
                    // completion broadcast arrives. A saved file goes straight to that step.
                    if (!mediaFile.exists()) {
                        isDownloading = false;
                        isSharing = false;
                        isReposting = true;
                        new RepostTask().execute();
                    } else {
                        shareToInstagram();
                    }
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(logTag, "SHARE CLICK");
                resolveCurrentMedia();
                if (mediaUrl == null) {
                    AppUtils.showToast(MyActivityFullImage2.this, "Image/Video Not Loaded, Please Try Again Later", Toast.LENGTH_LONG);
                } else {

                    if (!AppUtils.isNetworkAvailable(MyActivityFullImage2.this)) {
                        AppUtils.showToast(MyActivityFullImage2.this, getString(R.string.no_internet), Toast.LENGTH_LONG);
                        return;
                    }

                    File mediaFile;

                    if (isVideo) {
                        mediaFile = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + username + mediaId + ".mp4");
                    } else {
                        mediaFile = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + username + mediaId + ".jpg");
                    }
                    // Same pattern for plain sharing: if the file is missing, ShareTask downloads
                    // it and downloadReceiver later calls shareMedia; otherwise shareMedia runs at
                    // once.
                    if (!mediaFile.exists()) {
                        isDownloading = false;
                        isSharing = true;
                        isReposting = false;
                        new ShareTask().execute();
                    } else {
                        shareMedia();
                    }
                }
            }
        });

    }

    /**
     * Reached directly when the file already exists, or from downloadReceiver after a download. It
     * closes the dialog a task may have shown, then offers the saved file through a chooser using
     * a FileProvider content URI for the declared authority.
     */
    public void shareMedia() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            if (isVideo) {
                File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + username + mediaId + ".mp4");
                if (file.exists()) {
                    Uri fileUri = FileProvider.getUriForFile(this, "com.misano.videodownload.provider", file);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    startActivitySafely(this,Intent.createChooser(shareIntent, "Share"));

                } else {
                    // The file is not at the expected path, for example when the download has not
                    // produced it.
                    AppUtils.showToast(this, "Try Again!", Toast.LENGTH_LONG);
                }
            } else {
                File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + username + mediaId + ".jpg");
                if (file.exists()) {
                    Uri fileUri = FileProvider.getUriForFile(this, "com.misano.videodownload.provider", file);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    startActivitySafely(this,Intent.createChooser(shareIntent, "Share"));
                } else {
                    AppUtils.showToast(this, "Try Again!", Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {
            // Any exception ends here, including FileProvider.getUriForFile rejecting a path
            // outside the provider's configured roots.
            AppUtils.showToast(this, "catch Error!", Toast.LENGTH_LONG);
        }
    }

    /**
     * Queues url with the system DownloadManager and returns at once; completion is reported
     * through the ACTION_DOWNLOAD_COMPLETE receiver registered in onCreate. The target name uses
     * the same username, mediaId and extension rule as the button handlers, so their existence
     * check finds the file afterwards.
     */
    public void downloadMedia(String url) {
        try {

            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Overwritten by the branch below, which sets a title naming the user and the media
            // kind.
            request.setTitle(mediaId);
            String filename;
            if (isVideo) {
                filename = username + mediaId + ".mp4";
                request.setTitle(username + "'s video");
            } else {
                filename = username + mediaId + ".jpg";
                request.setTitle(username + "'s photo");
            }

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getString(R.string.app_name) + "/" + filename);
            request.setDescription(getString(R.string.app_name) + "/" + filename);
            request.allowScanningByMediaScanner();
            // Failures such as a URL the Request constructor rejects are printed by the catch
            // below, and nothing is queued.
            downloadManager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the URL and id of the media on the current page; returns whether it is a video.
     */
    public boolean resolveCurrentMedia() {
        // Profile-picture and single-item modes leave the fields unchanged and report false.
        if (isDp || !hasMoreMedia) return false;

        if (isStory) {
            // A story item counts as a video when getVideoMedia() is non-null; the URL comes from
            // the first entry of the video list, or else of the image list.
            if (storyList.get(position).getVideoMedia() != null) {
                mediaUrl = storyList.get(position).getVideoMedia().get(0).getUrl();
                mediaId = storyList.get(position).getId();
                isVideo = true;
            } else {
                mediaUrl = storyList.get(position).getMediaGroup().getMediaList().get(0).getUrl();
                mediaId = storyList.get(position).getId();
                isVideo = false;
            }
        } else {
            // Post items decide video versus image from isVideo() on their media. The id comes
            // from the media, not the post.
            if (postList.get(position).getMedia().isVideo()) {
                mediaUrl = postList.get(position).getMedia().getVideoUrl();
                mediaId = postList.get(position).getMedia().getId();

                isVideo = true;
            } else {
                mediaUrl = postList.get(position).getMedia().getImageUrl();
                mediaId = postList.get(position).getMedia().getId();

                isVideo = false;
            }
        }
        return isVideo;
    }

    public void showDownloadComplete() {
        AppUtils.showToast(this, "Download completed", Toast.LENGTH_LONG);
    }

    /**
     * Reads only the mode flags, not the broadcast's contents, so every completion broadcast it
     * receives triggers the action for the current mode.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isDownloading) {
                showDownloadComplete();
            } else if (isSharing) {
                shareMedia();
            } else if (isReposting)
                shareToInstagram();
        }
    };

    /**
     * Back goes through the interstitial manager, and the activity closes only when onAdClosed
     * calls exitActivity.
     */
    @Override
    public void onBackPressed() {
        InterstitialAdManager.getInstance().showInterstitialIfDue(this, new InterstitialAdManager.AdClosedListener() {
            @Override
            public void onAdClosed() {
                try {
                    exitActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which fixes the order of
        // these first calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.my_activity_fulllimage2);
        Log.d("CHECK_ACTIVITY", "MyActivityFullImage2 : my_activity_fulllimage2");
        AdDispatcher.showAd(this, "MEDIUM");
        // Registered here and unregistered in onDestroy, so completions are received for the
        // activity's whole lifetime.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        String url = getIntent().getStringExtra("url");
        userId=getIntent().getStringExtra("userid");
        username = getIntent().getStringExtra("username");
        title = getIntent().getStringExtra("title");
        caption = getIntent().getStringExtra("caption");
        isDp = getIntent().getBooleanExtra("isDp", false);
        isStory = getIntent().getBooleanExtra("isStory", false);
        position = getIntent().getIntExtra("position", 0);

        // Changes hasMoreMedia only when the extra is present; otherwise it stays false and
        // single-item or profile-picture mode applies.
        if (getIntent().hasExtra("hasMoreMedia"))
            hasMoreMedia = getIntent().getBooleanExtra("hasMoreMedia", false);

        // In pager mode the id comes from the list when a button is pressed, so the intent's id is
        // read only for the other two modes.
        if (!hasMoreMedia)
            mediaId = getIntent().getStringExtra("id");

        // Only the list matching isStory is replaced; the other stays empty.
        if (getIntent().hasExtra("mylist")) {
            if (isStory)
                storyList = getIntent().getParcelableArrayListExtra("mylist");
            else
                postList = getIntent().getParcelableArrayListExtra("mylist");
        }

        // Single-item mode loads this URL, and profile-picture mode later overwrites it from the
        // response.
        mediaUrl = url;

        // setupViews must come first, because setupClickListeners attaches listeners to views it
        // looks up.
        setupViews();
        setupClickListeners();

        if (!AppUtils.getPreference(this, "dontshowagain").equals("true")) {
            if (!AppUtils.getPreference(this, "israte").equals("true")) {

            }
        }
    }

    /**
     * Supplies one fragment per item of whichever list isStory selects, reading the outer field on
     * each call. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT means only the visible page's fragment
     * reaches the resumed state.
     */
    public class MediaPagerAdapter extends FragmentPagerAdapter {
        private Context context;
        List<Post> feedItems;
        List<FeedItem> storyItems;
        LayoutInflater inflater;

        public MediaPagerAdapter(Context context, List<Post> feedItems, List<FeedItem> storyItems, FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.context = context;
            // Stores the activity's list references rather than copies, so these are the lists
            // that resolveCurrentMedia indexes.
            this.feedItems = feedItems;
            this.storyItems = storyItems;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (isStory) {
                return storyItems.size();
            } else {
                return feedItems.size();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed and rebuild it whenever
            // the data set is reported changed.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Uses the same video-or-image tests as resolveCurrentMedia, so the fragment type
            // matches what the buttons download. Video pages receive only the URL; photo pages
            // also receive isstory.
            if (isStory) {
                if (storyItems.get(position).getVideoMedia() != null) {
                    String vidUrl = storyItems.get(position).getVideoMedia().get(0).getUrl();

                    Bundle bundle = new Bundle();
                    bundle.putString("vidurl", vidUrl);

                    Fragment videoFragment = new VideoFragment();
                    videoFragment.setArguments(bundle);
                    return videoFragment;

                } else {

                    String picUrl = storyItems.get(position).getMediaGroup().getMediaList().get(0).getUrl();
                    Bundle bundle = new Bundle();
                    bundle.putString("picurl", picUrl);
                    bundle.putBoolean("isstory", isStory);

                    Fragment photoFragment = new PhotoFragment();
                    photoFragment.setArguments(bundle);

                    return photoFragment;
                }
            } else {
                if (feedItems.get(position).getMedia().isVideo()) {
                    String vidUrl = feedItems.get(position).getMedia().getVideoUrl();

                    Bundle bundle = new Bundle();
                    bundle.putString("vidurl", vidUrl);

                    Fragment videoFragment = new VideoFragment();
                    videoFragment.setArguments(bundle);
                    return videoFragment;


                } else {
                    String picUrl = feedItems.get(position).getMedia().getImageUrl();

                    Bundle bundle = new Bundle();
                    bundle.putString("picurl", picUrl);


                    Fragment photoFragment = new PhotoFragment();
                    bundle.putBoolean("isstory", isStory);

                    photoFragment.setArguments(bundle);
                    return photoFragment;
                }

            }
        }
    }

    /**
     * Shows the dialog on the UI thread, then queues the download off it. The dialog is closed
     * later by shareToInstagram when the completion broadcast arrives, not in onPostExecute.
     */
    private class RepostTask extends AsyncTask<String, String, List<String>> {
        public RepostTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Reposting, Please Wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            // Touches outside the dialog do not close it.
            progressDialog.show();
        }

        @Override
        public List<String> doInBackground(String... params) {
            try {
                downloadMedia(mediaUrl);
            } catch (Exception e) {
            }
            // The result is null, and onPostExecute does nothing with it.
            return null;
        }

        @Override
        public void onPostExecute(List<String> files) {
        }
    }

    /**
     * Same flow as RepostTask with a different message; here shareMedia closes the dialog after
     * the completion broadcast.
     */
    private class ShareTask extends AsyncTask<String, String, List<String>> {
        public ShareTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Sharing, Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public List<String> doInBackground(String... params) {
            try {
                downloadMedia(mediaUrl);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(List<String> files) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so broadcasts stop reaching this activity once
        // it is destroyed.
        unregisterReceiver(downloadReceiver);
    }

    /**
     * Calls AppCompatActivity's onBackPressed directly and skips the override above, so closing
     * after an ad does not ask for another ad.
     */
    public void exitActivity() {
        super.onBackPressed();
    }



    /**
     * Like shareMedia, but the send intent is limited with setPackage to one app package and
     * grants read access to the content URI; the chooser wraps that intent. A missing file or any
     * exception gives the same toast.
     */
    public void shareToInstagram() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        try {
            if (isVideo) {

                File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + username + mediaId + ".mp4");
                if (file.exists()) {
                    Uri uri = FileProvider.getUriForFile(MyActivityFullImage2.this,
                            "com.misano.videodownload.provider", file);
                    if (null != uri) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setPackage("com.instagram.android");
                        // Lets the receiving app open the content URI without holding storage
                        // permission.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivitySafely(this,Intent.createChooser(shareIntent, "Share To Instagram."));
                    }

                } else {
                    AppUtils.showToast(this, "Try Again Or Later, Can't share to Instagram! Error!", Toast.LENGTH_LONG);
                }

            } else {

                File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + username + mediaId + ".jpg");
                if (file.exists()) {
                    Uri uri = FileProvider.getUriForFile(MyActivityFullImage2.this,
                            "com.misano.videodownload.provider", file);

                    if (null != uri) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setPackage("com.instagram.android");
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivitySafely(this,Intent.createChooser(shareIntent, "Share To Instagram."));
                    }

                } else {
                    AppUtils.showToast(this, "Try Again Or Later, Can't share to Instagram! Error!", Toast.LENGTH_LONG);
                }
            }

        } catch (Exception ignored) {
            AppUtils.showToast(this, "Try Again Or Later, Can't share to Instagram! Error!", Toast.LENGTH_LONG);
        }
    }

    /**
     * Sets the plain caption first so the TextView can lay it out; the posted runnable then runs
     * after layout, when getLineCount and getLayout are valid. A caption that fits within
     * maxCaptionLines stays plain, with no label.
     */
    public void setupCaption() {
        captionText.setText(caption);
        captionText.post(new Runnable() {
            int lineCount = 0;

            @Override
            public void run() {
                // Read when the runnable runs, not when it is posted, so any change to the flag in
                // between decides which form is built.
                boolean localIsExpanded = captionExpanded;
                Log.d("CHECK_CAPTION", "text_caption_runnable : localIsExpanded " + localIsExpanded);
                lineCount = captionText.getLineCount();
                Log.d("CHECK_CAPTION", "text_caption_runnable : lineCount " + lineCount);

                // For example, a caption laid out in 5 lines exceeds 3, so the text is cut at the
                // end offset of line index 2, the third line.
                if (lineCount > maxCaptionLines) {
                    SpannableString builtCaption;
                    // Find the index of the end of the last (caption max lines) line
                    int captionMaxLinesEndIndex = captionText.getLayout().getLineEnd(maxCaptionLines - 1);

                    if (localIsExpanded) {
                        Log.e("CHECK_CAPTION", "IF localIsExpanded" + localIsExpanded);
                        // Builds the expanded form inline. Unlike buildExpandedCaption's span,
                        // collapsing here also sets maxLines and reuses the end offset captured
                        // from the plain layout.
                        builtCaption = new SpannableString(caption + " " + showLessLabel);

                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View textView) {
                                captionExpanded = false;
                                captionText.setMaxLines(maxCaptionLines);
                                captionText.setText(buildTruncatedCaption(0, maxCaptionLines, captionMaxLinesEndIndex, showMoreLabel));
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                //The change color & font family of part of text view
                                ds.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                                ds.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.roboto_bold));
                                ds.setUnderlineText(false);
                            }
                        };
                        builtCaption.setSpan(clickableSpan, caption.length() + 1, builtCaption.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        Log.e("CHECK_CAPTION", "Else getFormattedCaption :");

                        builtCaption = buildTruncatedCaption(0, maxCaptionLines, captionMaxLinesEndIndex, showMoreLabel);
                    }

                    captionText.setText(builtCaption);
                    // ClickableSpan taps reach onClick only with LinkMovementMethod; a caption
                    // that fits never gets it because it has no spans.
                    captionText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        });
    }

    @Override
    public void onFailure(Call<UserResponse> call, Throwable t) {
        // Runs when the profile call fails, for example on a network error: the spinner is hidden
        // and a toast is shown.
        progressBar.setVisibility(View.GONE);
        AppUtils.showToast(MyActivityFullImage2.this, "Problem occured while fetching dp, go back  try again", Toast.LENGTH_LONG);
    }

    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is skipped. Exceptions from startActivity are not caught here; both
        // callers wrap the call in try.
        if (intent == null) return;
        context.startActivity(intent);
    }


    @Override
    public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
        try {
            // Continues only on a 2xx response with a body. The getData().getUser() chain throws
            // if a part is missing, and the catch below turns that into the same toast.
            if (response.isSuccessful() && response.body() != null) {

                String url = response.body().getData().getUser().getProfilePicUrl();
                // Stored before loading so that the buttons then act on the profile picture under
                // this id.
                mediaId = response.body().getData().getId();
                mediaUrl = url;
                Glide.with(this)
                        .asBitmap()
                        .load(mediaUrl).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadStarted(@Nullable Drawable placeholder) {

                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // The retry uses the local url, the same value just stored in
                                // mediaUrl.
                                Glide.with(MyActivityFullImage2.this)
                                        .asBitmap()
                                        .load(url).into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onLoadStarted(@Nullable Drawable placeholder) {

                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                super.onLoadFailed(errorDrawable);
                                                AppUtils.showToast(MyActivityFullImage2.this, "Problem Occured While Fetching Dp, Go Back And Try Again", Toast.LENGTH_LONG);
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                // Keeps the decoded bitmap, shows it and hides the
                                                // spinner, as in the first attempt's success path.
                                                bitmap = resource;

                                                fullImage.setImageBitmap(resource);
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        });
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                bitmap = resource;

                                fullImage.setImageBitmap(resource);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            } else {
                progressBar.setVisibility(View.GONE);
                AppUtils.showToast(MyActivityFullImage2.this, "Problem Occured While Fetching Dp, Go Back And Try Again", Toast.LENGTH_LONG);
            }

        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            AppUtils.showToast(MyActivityFullImage2.this, "Problem Occured While Fetching Dp, Go Back And Try Again", Toast.LENGTH_LONG);
        }
    }

}
