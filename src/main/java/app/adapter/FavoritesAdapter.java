/*
 * Lists favorite users, lets each row's favorite icon add or remove the user in the local
 * favorites table, and zooms a tapped profile picture into a full-screen overlay. The caller
 * supplies the overlay views, the empty-state view and the RecyclerView, and the adapter toggles
 * their visibility. loadUserImage fetches the bitmap and zoomIntoImage animates it out from the
 * thumbnail. animateBackToOrigin then shrinks it back using the startBounds and scaleFactor that
 * zoomIntoImage left behind. currentAnimator holds the running animation so that a new one can
 * cancel it.
 */
package app.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.misano.videodownload.R;
import com.misano.videodownload._activity.MyActivityFullImage2;
import com.misano.videodownload._activity.MyActivityStory;
import com.bumptech.glide.Glide;

import app.ads.InterstitialAdManager;
import app.data.AccountDatabase;
import app.util.AppUtils;
import app.res.FavoriteItem;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoritesViewHolder> {
	/**
	 * Thumbnail rectangle relative to the overlay. zoomIntoImage widens it to the overlay's shape,
	 * and animateBackToOrigin uses it as the target of the shrink.
	 */
	final Rect startBounds;
	/**
	 * The latest bitmap delivered by Glide in loadUserImage; zoomIntoImage draws it into the
	 * expanded view.
	 */
	Bitmap thumbBitmap;
	/**
	 * A single ContentValues is reused for every insert, and each new favorite overwrites the same
	 * five keys before insertFavorite.
	 */
	ContentValues favValues;
	/**
	 * The animation running on the expanded image, or null. It is set when an animation starts and
	 * cleared by the end and cancel listeners, so loadUserImage and animateBackToOrigin can stop
	 * it first.
	 */
	Animator currentAnimator;
	AccountDatabase dbHelper;
	ImageView expandedImage;
	RecyclerView recyclerView;
	RelativeLayout overlayLayout;
	TextView captionView;
	TextView emptyView;
	/**
	 * Uids shared with the caller: a uid is removed when the user is favorited here and added back
	 * when the user is unfavorited.
	 */
	ArrayList<String> favIds;
	/**
	 * The thumbnail-to-overlay scale computed by zoomIntoImage; the shrink animation ends at this
	 * value.
	 */
	float scaleFactor;
	private final int animDuration = 200;
	private final ArrayList<FavoriteItem> users;
	private final Activity activity;

	public FavoritesAdapter(Activity activity, ArrayList<FavoriteItem> users, AccountDatabase dbHelper, ArrayList<String> favIds, ImageView imageView, RelativeLayout relativeLayout, TextView captionView, TextView emptyView, RecyclerView recyclerView) {
		this.startBounds = new Rect();
		this.favValues = new ContentValues();
		this.users = users;
		this.activity = activity;
		this.favIds = favIds;
		this.dbHelper = dbHelper;
		this.expandedImage = imageView;
		this.overlayLayout = relativeLayout;
		this.captionView = captionView;
		this.emptyView = emptyView;
		this.recyclerView = recyclerView;
	}

	/**
	 * Zooms only when the caller supplied an expanded image view. pos is the position captured at
	 * bind time.
	 */
	private void onImageClick(FavoritesViewHolder favoritesViewHolder, int pos, View view) {
		if (expandedImage != null) {
			loadUserImage(favoritesViewHolder.userImage, this.users.get(pos).getDp(), this.users.get(pos).getUsername(), this.users.get(pos).getUid());
		}
	}

	/**
	 * The direction of the toggle comes from the holder's isFav flag. Adding copies the user's
	 * fields into the table, with the current user id stored as "status". It keeps the returned
	 * row id on the item so a later removal can find the row, swaps the icon and leaves the row
	 * listed. Removing deletes the row by that stored id and drops the row from the list.
	 */
	private void onFavClick(FavoritesViewHolder favoritesViewHolder, int pos, String userId, View view) {
		if (!favoritesViewHolder.isFav) {
			Log.d("CHECK_FAVORITE", "img_Fav.click !viewHolder.isFav " + favoritesViewHolder.isFav);
			this.favValues.put("uid", this.users.get(pos).getUid());
			this.favValues.put("name", this.users.get(pos).getName());
			this.favValues.put("username", this.users.get(pos).getUsername());
			this.favValues.put("dp", this.users.get(pos).getDp());
			this.favValues.put("status", userId);
			int recordId = (int) this.dbHelper.insertFavorite(this.favValues);
			this.users.get(pos).setFavorite(true);
			this.users.get(pos).setId(recordId);
			favoritesViewHolder.isFav = true;
			favoritesViewHolder.favIcon.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.icg_fav_checked));
			this.favIds.remove(this.users.get(pos).getUid());
			return;
		}
		this.favIds.add(this.users.get(pos).getUid());
		this.dbHelper.executeQuery("delete from fav where id = '" + this.users.get(pos).getId() + "'");
		// Later rows shift up by one, so they are told to rebind from pos onward and pick up their
		// new positions.
		this.users.remove(pos);
		notifyItemRemoved(pos);
		notifyItemRangeChanged(pos, this.users.size());
		// When the last favorite is removed, the list is swapped for the empty-state view.
		if (this.users.size() == 0) {
			this.emptyView.setVisibility(View.VISIBLE);
			this.recyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each ObjectAnimator here gets only an end value, so it starts from the view's current X, Y
	 * and scale. A shrink can therefore begin partway through a cancelled zoom without jumping.
	 */
	private void animateBackToOrigin(ImageView zoomedImage, float scaleFactor, ImageView userImage, View view) {
		if (this.currentAnimator != null) {
			this.currentAnimator.cancel();
		}
		this.captionView.setVisibility(View.GONE);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(ObjectAnimator.ofFloat(zoomedImage, View.X, this.startBounds.left)).with(ObjectAnimator.ofFloat(zoomedImage, View.Y, this.startBounds.top)).with(ObjectAnimator.ofFloat(zoomedImage, View.SCALE_X, scaleFactor)).with(ObjectAnimator.ofFloat(zoomedImage, View.SCALE_Y, scaleFactor));
		animatorSet.setDuration(animDuration);
		animatorSet.setInterpolator(new DecelerateInterpolator());
		// The listener hides the overlay and restores the thumbnail whether the animation ends or
		// is cancelled.
		animatorSet.addListener(new ZoomAnimatorListener(this, userImage, zoomedImage));
		animatorSet.start();
		this.currentAnimator = animatorSet;
	}

	/**
	 * Opens the full-size picture screen and then hides the overlay at once, with no shrink
	 * animation. The username is sent as both "username" and "title", and isDp is always true from
	 * here.
	 */
	private void openFullImage(String dp, String username, String userId, ImageView userImage, ImageView zoomedImage, View view) {
		Intent intent = new Intent(this.activity.getApplicationContext(), MyActivityFullImage2.class);
		intent.putExtra("url", dp);
		intent.putExtra("username", username);
		intent.putExtra("title", username);
		intent.putExtra("isDp", true);
		intent.putExtra("userid", userId);
		this.activity.startActivity(intent);
		userImage.setAlpha(1.0f);
		zoomedImage.setVisibility(View.GONE);
		this.overlayLayout.setVisibility(View.GONE);
		this.currentAnimator = null;
	}

	@Override
	public int getItemCount() {
		Log.d("CHECK_FAVORITE", "getItemCount " + this.users.size());
		return this.users.size();
	}

	/**
	 * Both rectangles are measured in screen coordinates, then shifted by the overlay's global
	 * offset so that both are relative to the overlay's origin.
	 */
	public void zoomIntoImage(ImageView zoomedImage, ImageView userImage) {
		zoomedImage.setImageBitmap(this.thumbBitmap);
		Rect finalBounds = new Rect();
		Point globalOffset = new Point();
		userImage.getGlobalVisibleRect(this.startBounds);
		this.overlayLayout.getGlobalVisibleRect(finalBounds, globalOffset);
		this.startBounds.offset(-globalOffset.x, -globalOffset.y);
		finalBounds.offset(-globalOffset.x, -globalOffset.y);
		// Widen the start bounds to the overlay's aspect ratio so the image does not stretch while zooming
		float startScale;
		// Example: a 100x100 thumbnail at (50,300) and a 1080x1920 overlay at the origin.
		// 1080/1920 = 0.5625 is not above 100/100 = 1.0, so the else branch runs. startScale =
		// 100/1080 ≈ 0.0926, startHeight ≈ 177.8 and deltaHeight ≈ 38.9. After int truncation, top
		// becomes 261 and bottom 438, giving a 100x177 start box with the overlay's shape.
		if (((float) finalBounds.width() / finalBounds.height()) > ((float) this.startBounds.width() / this.startBounds.height())) {
			// Here the overlay is relatively wider than the thumbnail, so the heights are matched
			// and the start box grows sideways by half the extra width on each side.
			startScale = (float) this.startBounds.height() / finalBounds.height();
			this.scaleFactor = startScale;
			float startWidth = startScale * finalBounds.width();
			float deltaWidth = (startWidth - this.startBounds.width()) / 2.0f;
			this.startBounds.left = (int) (this.startBounds.left - deltaWidth);
			this.startBounds.right = (int) (this.startBounds.right + deltaWidth);
		} else {
			startScale = (float) this.startBounds.width() / finalBounds.width();
			this.scaleFactor = startScale;
			float startHeight = startScale * finalBounds.height();
			float deltaHeight = (startHeight - this.startBounds.height()) / 2.0f;
			this.startBounds.top = (int) (this.startBounds.top - deltaHeight);
			this.startBounds.bottom = (int) (this.startBounds.bottom + deltaHeight);
		}
		this.overlayLayout.setVisibility(View.VISIBLE);
		zoomedImage.setVisibility(View.VISIBLE);
		this.captionView.setVisibility(View.VISIBLE);
		// Scaling pivots on the top-left corner, so animating that corner's X and Y together with
		// the scale maps startBounds exactly onto finalBounds.
		zoomedImage.setPivotX(0.0f);
		zoomedImage.setPivotY(0.0f);
		AnimatorSet set = new AnimatorSet();
		// The zoom runs for animDuration (200 ms), from the start box at scaleFactor to
		// finalBounds at scale 1.
		set.play(ObjectAnimator.ofFloat(zoomedImage, View.X, this.startBounds.left, finalBounds.left)).with(ObjectAnimator.ofFloat(zoomedImage, View.Y, this.startBounds.top, finalBounds.top)).with(ObjectAnimator.ofFloat(zoomedImage, View.SCALE_X, this.scaleFactor, 1.0f)).with(ObjectAnimator.ofFloat(zoomedImage, View.SCALE_Y, this.scaleFactor, 1.0f));
		set.setDuration(animDuration);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				currentAnimator = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				currentAnimator = null;
			}
		});
		set.start();
		this.currentAnimator = set;
	}

	@Override
	public void onBindViewHolder(FavoritesViewHolder favoritesViewHolder, int pos) {
		favoritesViewHolder.nameText.setText(this.users.get(pos).getName());
		favoritesViewHolder.usernameText.setText(this.users.get(pos).getUsername());
		Glide.with(this.activity.getApplicationContext()).load(this.users.get(pos).getDp()).into(favoritesViewHolder.userImage);
		// The current user id is read on each bind and stored with any favorite added from this
		// row.
		String userId = AppUtils.getPreference(this.activity, "userid");
		// isFav is reset on every bind because holders are recycled; onFavClick relies on it to
		// decide whether to insert or delete.
		if (this.users.get(pos).isFavorite()) {
			favoritesViewHolder.isFav = true;
			favoritesViewHolder.favIcon.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.icg_fav_checked));
		} else {
			favoritesViewHolder.isFav = false;
			favoritesViewHolder.favIcon.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.icg_fav_unchecked));
		}
		favoritesViewHolder.userImage.setOnClickListener(view -> onImageClick(favoritesViewHolder,pos,view));
		favoritesViewHolder.favIcon.setOnClickListener(view -> onFavClick(favoritesViewHolder,pos,userId,view));
	}

	@Override
	@NonNull
	public FavoritesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return new FavoritesViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.raw_app_users_list, viewGroup, false));
	}

	public class FavoritesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView nameText;
		TextView usernameText;
		ImageView userImage;
		AppCompatImageView favIcon;
		boolean isFav = false;

		FavoritesViewHolder(View itemView) {
			super(itemView);
			this.nameText = itemView.findViewById(R.id.txtname);
			this.usernameText = itemView.findViewById(R.id.txtusername);
			this.userImage = itemView.findViewById(R.id.img_user);
			this.favIcon = itemView.findViewById(R.id.img_fav);
			// A tap on the row opens the user's stories after the ad manager's ad-closed callback.
			// The picture and the favorite icon get their own listeners in onBindViewHolder.
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			InterstitialAdManager.getInstance().showInterstitialIfDue(activity, new InterstitialAdManager.AdClosedListener() {
				@Override
				public void onAdClosed() {
					try {
						Intent intent = new Intent(activity, MyActivityStory.class);
						// The position is read when the callback fires. A row removed in the
						// meantime gives -1, and the resulting exception is caught and printed.
						intent.putExtra("dp", FavoritesAdapter.this.users.get(getAbsoluteAdapterPosition()).getDp());
						intent.putExtra("name", FavoritesAdapter.this.users.get(getAbsoluteAdapterPosition()).getName());
						intent.putExtra("username", FavoritesAdapter.this.users.get(getAbsoluteAdapterPosition()).getUsername());
						intent.putExtra("title", FavoritesAdapter.this.users.get(getAbsoluteAdapterPosition()).getUsername());
						intent.putExtra("userid", FavoritesAdapter.this.users.get(getAbsoluteAdapterPosition()).getUid());
						// Always false here, whereas HighlightAdapter forwards the flag it was
						// constructed with.
						intent.putExtra("isHighlight", false);
						FavoritesAdapter.this.activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Cancels any running zoom, asks Glide for the picture as a Bitmap and zooms once it arrives.
	 * A null result skips the zoom, and any exception thrown by the zoom is swallowed.
	 */
	public void loadUserImage(ImageView userImage, String dp, String username,String userId) {
        ImageView zoomedImage = this.expandedImage;
        if (this.currentAnimator != null) {
            this.currentAnimator.cancel();
            this.currentAnimator = null;
        }
        // The bitmap arrives asynchronously, so the overlay and caption listeners below are in
        // place before the zoom starts.
        Glide.with(this.activity).asBitmap().load(dp).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable errorDrawable) {
            }

            @Override
            public void onResourceReady(Bitmap result, Transition<? super Bitmap> transition) {
                thumbBitmap = result;
                try {
                    if (result != null) {
                        zoomIntoImage(zoomedImage, userImage);
                    }
                } catch (Exception e) {
                }
            }
        });
        // scaleFactor is read when the overlay is tapped, once zoomIntoImage has set it for this image.
        this.overlayLayout.setOnClickListener(view -> animateBackToOrigin(zoomedImage,scaleFactor,userImage,view));
        // Tapping the caption opens the full-size screen for this same picture and user.
        this.captionView.setOnClickListener(view -> openFullImage(dp,username,userId,userImage,zoomedImage,view));
    }
}
