/*
 * Shows a grid of downloaded media from a list of URL strings and opens a full-image screen when
 * one is tapped. onCreateViewHolder inflates the same row layout for every position, and
 * onBindViewHolder loads each URL into the thumbnail with Glide, adding a play badge when the URL
 * contains ".mp4". The holder's click handler waits for InterstitialAdManager's ad-closed callback
 * before it starts MyActivityFullImage with the tapped position.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misano.videodownload.R;
import com.misano.videodownload._activity.MyActivityFullImage;
import com.misano.videodownload._textview.MyCustomTextview;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.ads.InterstitialAdManager;

public class DownloadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    /**
     * The caller's list is kept by reference, so rows reflect later changes once the adapter is
     * notified; only getItemCount checks it for null.
     */
    private final ArrayList<String> mediaUrls;

    public DownloadsAdapter(Activity activity, ArrayList<String> urls) {
        this.activity = activity;
        this.mediaUrls = urls;
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, and also if the size lookup or the logging throws, so
        // RecyclerView then binds no rows.
        try {
            if (mediaUrls == null) {
                Log.e("CHECK_DOWNLOAD", "getItemCount stringArrayList == null :");
                return 0;
            }
            Log.d("CHECK_DOWNLOAD", "getItemCount: stringArrayList.size()" + mediaUrls.size());
            return mediaUrls.size();
        } catch (Exception unused) {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StoryViewHolder) {
            // Video detection is a substring test: "clip.mp4" and "clip.mp4?x=1" both get the play
            // icon, and any other URL is treated as an image. Both branches load the same URL into
            // the thumbnail.
            if (!mediaUrls.get(position).contains(".mp4")) {
                ((StoryViewHolder) holder).videoIcon.setVisibility(View.GONE);
                Glide.with(activity.getApplicationContext()).load(mediaUrls.get(position)).into(((StoryViewHolder) holder).thumbImage);
            } else {
                Glide.with(activity.getApplicationContext()).load(mediaUrls.get(position)).into(((StoryViewHolder) holder).thumbImage);
                ((StoryViewHolder) holder).videoIcon.setVisibility(View.VISIBLE);
            }
            ((StoryViewHolder) holder).timeAgoText.setVisibility(View.GONE);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // getItemViewType is not overridden, so the view type is ignored and every row uses
        // raw_app_user_story.
        return new StoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_app_user_story, parent, false));
    }

    class StoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbImage;
        ImageView videoIcon;
        MyCustomTextview timeAgoText;
        ImageView multiIcon;

        StoryViewHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.img_story);
            videoIcon = itemView.findViewById(R.id.img_video);
            timeAgoText = itemView.findViewById(R.id.time_ago);
            multiIcon = itemView.findViewById(R.id.img_multi);
            thumbImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (R.id.img_story == v.getId()) {
                try {
                    // Navigation runs inside the ad-closed callback, so the full-image screen
                    // opens only when the ad manager calls onAdClosed.
                    InterstitialAdManager.getInstance().showInterstitialIfDue(activity, new InterstitialAdManager.AdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            try {
                                Bundle bundle = new Bundle();
                                // The position is read when the callback runs, not at tap time. A
                                // row no longer in the adapter yields RecyclerView.NO_POSITION
                                // (-1), and that value is still sent.
                                int pos = getAbsoluteAdapterPosition();
                                bundle.putInt("position", pos);
                                // Only the index goes into the extras, under "position"; the URL
                                // itself is not sent.
                                Intent intent = new Intent(activity.getApplicationContext(), MyActivityFullImage.class);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
