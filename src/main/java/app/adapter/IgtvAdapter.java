/*
 * Lists video posts as thumbnails with duration text, plus a spinner row for each null entry, and
 * opens the video player for a tapped post. getItemViewType marks null items as loading rows,
 * onCreateViewHolder picks the layout from that type, and onBindViewHolder fills only the video
 * rows. The click handler sends the video URL, the post id, the first media node's caption when
 * one exists, and the username and type given to the constructor.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.misano.videodownload.R;
import com.misano.videodownload._activity.MyActivityVideoPlay;
import com.misano.videodownload._textview.MyCustomTextview;
import com.bumptech.glide.Glide;

import java.util.List;

import model.Post;

public class IgtvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final int TYPE_ITEM = 0;
	private final int TYPE_LOADING = 1;
	public Activity activity;
	public String username;
	public String type;
	/**
	 * Shared with the caller by reference; a null entry in this list is shown as a loading row.
	 */
	private List<Post> items;
	private boolean showingLoader = false;

	public IgtvAdapter(Activity activity, List<Post> list, String username, String type) {
		this.activity = activity;
		this.items = list;
		this.username = username;
		this.type = type;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, and the catch also returns 0 if size() throws.
		try {
			if (this.items == null) {
				return 0;
			}
			return this.items.size();
		} catch (Exception unused) {
			return 0;
		}
	}

	// A null entry stands for the loading row at the end of the list
	@Override
	public int getItemViewType(int position) {
		return this.items.get(position) == null ? TYPE_LOADING : TYPE_ITEM;
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
		if (vh instanceof IgtvViewHolder) {
			IgtvViewHolder igtvViewHolder = (IgtvViewHolder) vh;
			// Only video rows are bound here, with the thumbnail loaded by Glide and the play icon
			// always shown; loading rows get no binding.
			Glide.with(this.activity.getApplicationContext()).load(this.items.get(position).getNode().getThumbnailUrl()).into(igtvViewHolder.thumbImage);
			igtvViewHolder.playIcon.setVisibility(View.VISIBLE);
			igtvViewHolder.durationText.setText(this.items.get(position).getNode().getTimeText());
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		Context context = viewGroup.getContext();
		// Any type other than TYPE_ITEM, which in practice means TYPE_LOADING, gets the spinner
		// layout.
		if (i == this.TYPE_ITEM) {
			return new IgtvViewHolder(LayoutInflater.from(context).inflate(R.layout.raw_app_user_igtv, viewGroup, false));
		}
		return new LoadingViewHolder(LayoutInflater.from(context).inflate(R.layout.item_loading_mylg, viewGroup, false));
	}

	public class LoadingViewHolder extends RecyclerView.ViewHolder {
		ProgressBar progressBar;

		public LoadingViewHolder(View view) {
			super(view);
			this.progressBar = view.findViewById(R.id.nProgressBar);
		}
	}

	class IgtvViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		MyCustomTextview durationText;
		ImageView playIcon;
		ImageView thumbImage;

		IgtvViewHolder(View view) {
			super(view);
			this.thumbImage = view.findViewById(R.id.img_story);
			this.playIcon = view.findViewById(R.id.img_video);
			this.durationText = view.findViewById(R.id.time_ago);
			this.thumbImage.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			if (R.id.img_story == view.getId()) {
				// The position is read at tap time, and every extra comes from that same post's
				// node.
				String videoUrl = IgtvAdapter.this.items.get(getAbsoluteAdapterPosition()).getNode().getVideoUrl();
				Intent intent = new Intent(IgtvAdapter.this.activity.getApplicationContext(), MyActivityVideoPlay.class);
				intent.putExtra("url", videoUrl);
				intent.putExtra("username", IgtvAdapter.this.username);
				intent.putExtra("type", IgtvAdapter.this.type);
				intent.putExtra("id", IgtvAdapter.this.items.get(getAbsoluteAdapterPosition()).getNode().getId());
				// The caption is added only when the media node list is non-empty, using the first
				// node's text; otherwise the extra is absent.
				if (IgtvAdapter.this.items.get(getAbsoluteAdapterPosition()).getNode().getMedia().getNodes().size() != 0) {
					intent.putExtra("caption", IgtvAdapter.this.items.get(getAbsoluteAdapterPosition()).getNode().getMedia().getNodes().get(0).getCaption().getText());
				}
				IgtvAdapter.this.activity.startActivity(intent);
			}
		}
	}
}
