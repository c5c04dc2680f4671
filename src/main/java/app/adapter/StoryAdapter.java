/*
 * Shows feed items as a RecyclerView list. Each row gets a Glide thumbnail, a video badge, a
 * time-ago label and an optional checkbox that writes the tick back into the item's selected flag.
 * Tapping a thumbnail records that item's first media URL and asks InterstitialAdManager to show
 * an ad if one is due. When the ad-closed callback fires, it opens MyActivityFullImage2 with the
 * whole list and the tapped position. Display flags are adapter-wide and read at bind time, so
 * rows pick up a change only when they are rebound.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.misano.videodownload.R;
import com.misano.videodownload._activity.MyActivityFullImage2;
import com.misano.videodownload._textview.MyCustomTextview;
import com.bumptech.glide.Glide;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import app.ads.InterstitialAdManager;
import model.FeedItem;
import app.res.TimeUtils;

public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.StoryViewHolder> {
    public Activity activity;
    /**
     * Written in openFullImage and read later inside the ad callback, so the callback sends the
     * URL from the most recent tap.
     */
    public String currentUrl;
    public String title;
    /**
     * The caller's list reference is kept as given, so ticks made through the checkboxes change
     * items the caller also holds.
     */
    private List<FeedItem> stories;
    public String username;
    boolean hasMoreMedia = false;
    boolean checkboxVisible = false;

    public class StoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatCheckBox checkBox;
        ImageView storyImage;
        MyCustomTextview timeAgo;
        ImageView videoIcon;

        StoryViewHolder(View view) {
            super(view);
            this.storyImage = view.findViewById(R.id.img_story);
            this.videoIcon = view.findViewById(R.id.img_video);
            this.timeAgo = view.findViewById(R.id.time_ago);
            this.checkBox = view.findViewById(R.id.checkbox_download);
            this.storyImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is NO_POSITION while the holder is being removed or is not yet laid
            // out, and using it as an index would fail.
            if (R.id.img_story == view.getId() && getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
                StoryAdapter.this.openFullImage(getAbsoluteAdapterPosition());
            }
        }
    }

    public StoryAdapter(Activity activity, List<FeedItem> stories, String username, String title) {
        this.activity = activity;
        this.stories = stories;
        this.username = username;
        this.title = title;
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new StoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.raw_app_user_story, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(StoryViewHolder storyViewHolder, int position) {
        // The checkbox listener below reads the holder's position when it is ticked, so it updates
        // the item this holder shows then.
        // Items without a video URL show their first media entry and video items show their last,
        // so the media list must be non-empty.
        if (this.stories.get(position).getVideoMedia() == null) {
            storyViewHolder.videoIcon.setVisibility(View.GONE);
            Glide.with(this.activity.getApplicationContext()).load(stories.get(position).getMediaGroup().getMediaList().get(0).getUrl()).into(storyViewHolder.storyImage);
        } else {
            Glide.with(this.activity.getApplicationContext()).load(stories.get(position).getMediaGroup().getMediaList().get(stories.get(position).getMediaGroup().getMediaList().size()-1).getUrl()).into(storyViewHolder.storyImage);
            storyViewHolder.videoIcon.setVisibility(View.VISIBLE);
        }

        storyViewHolder.timeAgo.setText(TimeUtils.formatTimeAgo(this.stories.get(position).getTimestamp()));
        Log.d("CHECK_TIME_AGO","AdapterStory : i "+position);
        Log.d("CHECK_TIME_AGO","AdapterStory : txt_time_ago "+TimeUtils.formatTimeAgo(this.stories.get(position).getTimestamp()));
        // Visibility comes from the shared flag, so every bound row shows or hides its checkbox
        // together.
        if (checkboxVisible){
            storyViewHolder.checkBox.setVisibility(View.VISIBLE);
        }else{
            storyViewHolder.checkBox.setVisibility(View.GONE);
        }
        // Detach the listener of a recycled holder so setChecked does not update the previous item
        storyViewHolder.checkBox.setOnCheckedChangeListener(null);
        // The tick is restored from the model while no listener is attached, so restoring it
        // writes nothing back.
        if (this.stories.get(position).isSelected()) {
            storyViewHolder.checkBox.setChecked(true);
        } else {
            storyViewHolder.checkBox.setChecked(false);
        }

        storyViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The position is read when the box is ticked, not captured at bind time, so a
                // recycled holder updates the item it currently shows.
                StoryAdapter.this.stories.get(storyViewHolder.getAbsoluteAdapterPosition()).setSelected(isChecked);
            }
        });
    }

    /**
     * Only rows bound after this call use the new values, so visible rows stay as they are until
     * they are rebound.
     */
    public void setDisplayFlags(boolean checkboxFlag, boolean hasMoreMedia) {
        this.checkboxVisible = checkboxFlag;
        this.hasMoreMedia = hasMoreMedia;
    }

    public void openFullImage(int position) {
        // The first media entry is used here even for video items, whose thumbnail came from the
        // last entry.
        currentUrl = stories.get(position).getMediaGroup().getMediaList().get(0).getUrl();
        InterstitialAdManager.getInstance().showInterstitialIfDue(activity, new InterstitialAdManager.AdClosedListener() {
            @Override
            public void onAdClosed() {
                // Any exception while building or starting the intent is printed and dropped, so
                // the tap then opens nothing.
                try {
                    Intent intent = new Intent(activity.getApplicationContext(), MyActivityFullImage2.class);
                    intent.putExtra("url", currentUrl);
                    intent.putExtra("username", username);
                    intent.putExtra("title", title);
                    intent.putExtra("isDp", false);
                    intent.putExtra("isStory", true);
                    // The raw cast needs the caller's list to be an ArrayList; with any other List
                    // it throws and the catch above swallows it.
                    intent.putParcelableArrayListExtra("mylist", (ArrayList) stories);
                    intent.putExtra("hasMoreMedia", true);
                    // The viewer gets the tapped index together with the full list, so it can
                    // start on the tapped item.
                    intent.putExtra("position", position);
                    startActivityLogged(activity, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Logs the call through SafeDK and starts the activity unless the intent is null
    private static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list directly, so a caller that changes the list must
        // notify the adapter itself.
        return this.stories.size();
    }
}
