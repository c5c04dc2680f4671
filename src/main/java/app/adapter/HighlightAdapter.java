/*
 * Shows a row of story highlights, each with a title and a cover image, and opens the story screen
 * for the tapped one. onBindViewHolder fills the title and loads the cover URL with Glide. The
 * holder's click handler waits for InterstitialAdManager's ad-closed callback and then starts
 * MyActivityStory with that highlight's title, owner username and id, plus the isHighlight flag
 * given to the constructor.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misano.videodownload.R;
import com.misano.videodownload._activity.MyActivityStory;
import com.bumptech.glide.Glide;

import java.util.List;

import app.ads.InterstitialAdManager;
import model.FavUser;

public class HighlightAdapter extends RecyclerView.Adapter<HighlightAdapter.HighlightViewHolder> {

    private final Activity activity;
    private List<FavUser> highlights;
    /**
     * Forwarded unchanged to MyActivityStory on every tap.
     */
    private boolean isHighlight;

    public HighlightAdapter(Activity activity, List<FavUser> list, boolean isHighlight) {
        this.highlights = list;
        this.activity = activity;
        this.isHighlight = isHighlight;
    }

    @Override
    public void onBindViewHolder(HighlightViewHolder highlightViewHolder, int position) {
        FavUser highlight = this.highlights.get(position);
        highlightViewHolder.highlightText.setText(highlight.getTitle());
        // A null anywhere in the cover-media chain lands in the catch. The title is still set, and
        // the cover of a recycled row is cleared first.
        Glide.with(this.activity).clear(highlightViewHolder.highlightImage);
        try {
            // Only URLs starting with "http" are loaded, which covers "https" too. Any other value
            // is only logged, and the image cleared above stays empty.
            if (highlight.getCoverMedia().getImage().getUrl().startsWith("http")) {
                Log.e("MY_APP", "Highlight_URL " + highlight.getCoverMedia().getImage().getUrl());
                Glide.with(this.activity).load(highlight.getCoverMedia().getImage().getUrl()).into(highlightViewHolder.highlightImage);
            } else {
                Log.e("MY_APP", "Highlight_URL " + highlight.getCoverMedia().getImage().getUrl());
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public HighlightViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new HighlightViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.raw_app_highlight, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        Log.e("ERROR_HIGHTLIGHTS", "getItemCount " + this.highlights.size());
        return this.highlights.size();
    }
    public class HighlightViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView highlightImage;
        private TextView highlightText;
        LinearLayout frameLayout;

        HighlightViewHolder(View view) {
            super(view);
            this.highlightImage = view.findViewById(R.id.highlight_image);
            this.highlightText = view.findViewById(R.id.highlight_text);
            this.frameLayout = view.findViewById(R.id.framelayout);
            // Clicks are taken on the row's frame layout, and onClick checks that id before
            // acting.
            this.frameLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(R.id.framelayout == v.getId()) {
                InterstitialAdManager.getInstance().showInterstitialIfDue(activity, new InterstitialAdManager.AdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        try {
                            Intent intent = new Intent(activity, MyActivityStory.class);
                            intent.putExtra("isHighlight", isHighlight);
                            // Each extra re-reads the position when the ad-closed callback fires.
                            // A row that is no longer bound gives -1, and the exception this
                            // throws is caught and printed.
                            intent.putExtra("name", highlights.get(getAbsoluteAdapterPosition()).getTitle());
                            intent.putExtra("username", highlights.get(getAbsoluteAdapterPosition()).getUser().getUsername());
                            intent.putExtra("title", highlights.get(getAbsoluteAdapterPosition()).getTitle());
                            // The highlight's own id, not its owner's, is sent under "userid".
                            intent.putExtra("userid", highlights.get(getAbsoluteAdapterPosition()).getId());
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
