/*
 * Feeds a RecyclerView from a list of Post entries. A null entry stands for a loading row, and any
 * other entry becomes a thumbnail tile. getItemViewType picks the row kind, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills each tile with a Glide-loaded thumbnail
 * plus icons for video and for child media. A tap on a tile reads the post at the holder's current
 * position. It then starts either a full-image screen or a video player, passing the username and
 * type given to the constructor as extras.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misano.videodownload.R;
import com.misano.videodownload._activity.MyActivityFullImage2;
import com.misano.videodownload._activity.MyActivityVideoPlay;
import com.misano.videodownload._textview.MyCustomTextview;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import model.Post;

public class StoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes: a null list entry maps to TYPE_LOADING and anything else to TYPE_STORY.
     * onCreateViewHolder only tests for TYPE_STORY, so every other code yields a loading row.
     */
    private final int TYPE_STORY = 0;
    private final int TYPE_LOADING = 1;
    /**
     * Holds the image URL of the most recent image tap; it is overwritten on each such tap before
     * being put into the intent.
     */
    public String url;
    public Activity activity;
    public String username;
    public String type;
    /**
     * Set on each image tap from whether that post has children, then sent as the hasMoreMedia
     * extra; one field is shared by all rows, so it reflects only the latest tap.
     */
    private boolean hasMoreMedia = false;
    private List<Post> items;


    /**
     * The list is stored as given, so the adapter sees later changes the caller makes to it once
     * the caller notifies the adapter.
     */
    public StoryAdapter2(Activity activity, List<Post> stories, String username, String type) {
        this.activity = activity;
        this.items = stories;
        this.username = username;
        this.type = type;

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, and any exception from size() is also reported as zero
        // rows.
        int count;

        try {
            if (items == null) return 0;
            count = items.size();
        } catch (Exception e) {
            count = 0;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Loading rows are marked by null entries, e.g. a list [post, post, null] shows two tiles
        // and then a spinner at index 2.
        return (items.get(position) == null ? TYPE_LOADING : TYPE_STORY);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof StoryViewHolder) {
            // Uses the holder's live adapter position rather than the bound index, and returns
            // early when that position lies outside the list, e.g. NO_POSITION (-1) while the
            // holder is not attached to the adapter.
            int pos = holder.getAbsoluteAdapterPosition();
            if (pos < 0 || pos >= items.size()) return;

            // Both branches load the same thumbnail URL; they differ only in whether the video
            // icon is shown.
            if (!items.get(pos).getItem().isVideo()) {

                ((StoryViewHolder) holder).videoBadge.setVisibility(View.GONE);
                Glide.with(activity.getApplicationContext()).load(items.get(pos).getItem().getThumbnailUrl()).into(((StoryViewHolder) holder).storyImage);
            } else {
                Glide.with(activity.getApplicationContext()).load(items.get(pos).getItem().getThumbnailUrl()).into(((StoryViewHolder) holder).storyImage);
                ((StoryViewHolder) holder).videoBadge.setVisibility(View.VISIBLE);

            }


            // Any non-null children object, even an empty one, shows the multi-media icon.
            if (items.get(pos).getItem().getChildren() != null) {
                ((StoryViewHolder) holder).multiImage.setVisibility(View.VISIBLE);
            } else ((StoryViewHolder) holder).multiImage.setVisibility(View.GONE);


            // The time-ago label is hidden for every tile; the log records the index passed to
            // this bind.
            Log.d("CHECK_TIME_AGO", "AdapterPost : i " + i);
            ((StoryViewHolder) holder).timeAgo.setVisibility(View.GONE);

        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        if (viewType == TYPE_STORY) {
            View view = LayoutInflater.from(context).inflate(R.layout.raw_app_user_story, parent, false);
            return new StoryViewHolder(view);
        } else {
            Log.d("CHECK_LOADING", "onCreateViewHolder i : " + viewType);
            View view = LayoutInflater.from(context).inflate(R.layout.item_loading_mylg, parent, false);
            return new LoadingViewHolder(view);
        }

    }

    /**
     * Inner class, so it reads the adapter's items, activity, username and type directly; only the
     * image has a click listener, so taps elsewhere on the tile are not handled here.
     */
    class StoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView storyImage;
        ImageView videoBadge;
        MyCustomTextview timeAgo;
        ImageView multiImage;

        StoryViewHolder(@NonNull View itemView) {
            super(itemView);
            storyImage = itemView.findViewById(R.id.img_story);
            videoBadge = itemView.findViewById(R.id.img_video);
            timeAgo = itemView.findViewById(R.id.time_ago);
            multiImage = itemView.findViewById(R.id.img_multi);

            storyImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only img_story is registered with this listener, so the switch has one case; the
            // post is looked up again at tap time through getAbsoluteAdapterPosition.
            switch (v.getId()) {
                case R.id.img_story:
                    // Image posts open the full-image screen with isDp and isStory false and
                    // position 0.
                    if (!items.get(getAbsoluteAdapterPosition()).getItem().isVideo()) {
                        url = items.get(getAbsoluteAdapterPosition()).getItem().getImageUrl();
                        Intent intent = new Intent(activity.getApplicationContext(), MyActivityFullImage2.class);
                        intent.putExtra("url", url);
                        intent.putExtra("username", username);
                        intent.putExtra("title", username);
                        intent.putExtra("isDp", false);
                        intent.putExtra("isStory", false);
                        intent.putExtra("position", 0);


                        // The caption comes from the first media node, and is sent only when the
                        // node list is non-empty.
                        if (items.get(getAbsoluteAdapterPosition()).getItem().getMedia().getNodes().size() != 0)
                            intent.putExtra("caption", items.get(getAbsoluteAdapterPosition()).getItem().getMedia().getNodes().get(0).getCaption().getText());


                        // Posts with children send the child edge list under mylist, which needs
                        // getEdges to return an ArrayList or the cast throws; posts without
                        // children send only their id.
                        if (items.get(getAbsoluteAdapterPosition()).getItem().getChildren() != null) {
                            hasMoreMedia = true;
                            intent.putParcelableArrayListExtra("mylist", (ArrayList<? extends Parcelable>) items.get(getAbsoluteAdapterPosition()).getItem().getChildren().getEdges());

                        } else {
                            hasMoreMedia = false;
                            intent.putExtra("id", items.get(getAbsoluteAdapterPosition()).getItem().getId());

                        }


                        intent.putExtra("hasMoreMedia", hasMoreMedia);


                        activity.startActivity(intent);
                    } else {
                        // Video posts open the player with the video URL, the post id and the
                        // adapter's type string.
                        String videoUrl = items.get(getAbsoluteAdapterPosition()).getItem().getVideoUrl();
                        Intent intent = new Intent(activity.getApplicationContext(), MyActivityVideoPlay.class);
                        intent.putExtra("url", videoUrl);
                        intent.putExtra("username", username);
                        intent.putExtra("type", type);
                        intent.putExtra("id", items.get(getAbsoluteAdapterPosition()).getItem().getId());

                        if (items.get(getAbsoluteAdapterPosition()).getItem().getMedia().getNodes().size() != 0)
                            intent.putExtra("caption", items.get(getAbsoluteAdapterPosition()).getItem().getMedia().getNodes().get(0).getCaption().getText());


                        activity.startActivity(intent);

                    }

                    break;
            }
        }
    }

    /**
     * Row shown for null entries; it only finds its progress bar and is never bound with data.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.nProgressBar);
        }
    }
}
