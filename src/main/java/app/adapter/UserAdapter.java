/*
 * Shows a list of UserItem rows with name, username and avatar, in one of two modes chosen by
 * directOpen. In the normal mode, a row tap goes through InterstitialAdManager and then opens the
 * story screen. An avatar tap zooms that avatar into a shared transition image over an overlay,
 * and the fav button inserts or deletes a record in AccountDatabase. In direct-open mode the fav
 * button is hidden and a row tap opens the full picture at once. The zoom keeps state shared
 * across all rows (thumbnail, thumbBounds, scale and runningAnimator); animateFromThumb sets it,
 * and the overlay tap reads it to shrink back.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.misano.videodownload.R;
import com.misano.videodownload._activity.MyActivityFullImage2;
import com.misano.videodownload._activity.MyActivityStory;
import com.bumptech.glide.Glide;

import java.util.List;

import app.ads.InterstitialAdManager;

import app.user.UserItem;

import app.data.AccountDatabase;
import app.util.AppUtils;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {

    public Activity activity;
    /**
     * Favorites store that the fav button writes to and deletes from.
     */
    AccountDatabase favDb;
    /**
     * The enlarged image, the overlay behind it and the link to the full picture belong to the
     * hosting screen and are shared by every row.
     */
    ImageView transitionImage;
    RelativeLayout overlay;
    TextView profileLink;
    boolean directOpen;
    Bitmap thumbnail;
    /**
     * One ContentValues is reused for every insert; each insert puts the same five keys, so values
     * from an earlier row are overwritten rather than carried over.
     */
    ContentValues values = new ContentValues();
    /**
     * Start scale of the zoom, the avatar's size over the overlay's along the matching side; it is
     * reused as the target of the shrink-back.
     */
    float scale;
    /**
     * Avatar bounds relative to the overlay, widened to the overlay's aspect ratio;
     * animateFromThumb fills them and the overlay tap reads them.
     */
    final Rect thumbBounds = new Rect();
    private List<UserItem> users;
    /**
     * The grow or shrink animation in progress, if any; it is cancelled before a new zoom or
     * shrink starts and cleared by the end and cancel listeners.
     */
    private Animator runningAnimator;
    /**
     * Length in milliseconds of both the grow and the shrink animation.
     */
    private int animDuration = 200;

    public UserAdapter(Activity activity, List<UserItem> users, ImageView transitionImage, RelativeLayout overlay, TextView profileLink, AccountDatabase favDb, boolean directOpen) {
        this.activity = activity;
        this.users = users;
        this.transitionImage = transitionImage;
        this.overlay = overlay;
        this.profileLink = profileLink;
        this.favDb = favDb;
        this.directOpen = directOpen;
    }

    /**
     * Empties the caller's list in place, since it is held by reference, then redraws all rows.
     */
    public void clear() {
        users.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final UserViewHolder holder, final int pos) {
        // The click listeners below use this position from bind time.
        // Any exception while binding is swallowed, which can leave the row partly filled.
        try {
            holder.nameView.setText(users.get(pos).getName());
            holder.usernameView.setText(users.get(pos).getUsername());
            Glide.with(activity.getApplicationContext()).load(users.get(pos).getDp()).into(holder.avatarImage);

            // In direct-open mode the fav button is hidden and the holder's favorited flag is left
            // unchanged.
            if (directOpen) {
                holder.favButton.setVisibility(View.GONE);
            } else if (users.get(pos).isFavorited()) {
                // The holder's flag mirrors the item's flag, so a fav tap can decide between
                // insert and delete without reading the item.
                holder.favorited = true;
                holder.favButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icg_fav_checked));

            } else {
                holder.favorited = false;
                holder.favButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icg_fav_unchecked));

            }
        } catch (Exception e) {
        }


        // load dp with transition animation
        if (!directOpen) {
            // Listeners are replaced on every bind and capture this bind's pos; an avatar tap
            // zooms only when the host passed a transition image.
            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (transitionImage != null)
                        expandImage(holder.avatarImage, users.get(pos).getDp(), users.get(pos).getUsername(), users.get(pos).getUserId());

                }
            });


            // The stored user id is read once per bind and saved with each new favorite under the
            // status key.
            final String userId = AppUtils.getPreference(activity, "userid");

            // add to favorites
            holder.favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Not yet a favorite: insert a record, keep the returned record id on the item
                    // so a later tap can delete it, then switch the icon.
                    if (!holder.favorited) {
                        values.put("uid", users.get(pos).getUserId());
                        values.put("name", users.get(pos).getName());
                        values.put("username", users.get(pos).getUsername());
                        values.put("dp", users.get(pos).getDp());
                        values.put("status", userId);
                        long recordId = favDb.insertFavorite(values);
                        users.get(pos).setFavorited(true);
                        users.get(pos).setFavId(recordId);
                        holder.favorited = true;
                        holder.favButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icg_fav_checked));
                    } else {
                        // Deletes by the record id saved at insert time; the item keeps that stale
                        // favId, but it is read only after a new insert has replaced it.
                        String sql = "delete from fav where id = '" + users.get(pos).getFavId() + "'";
                        favDb.executeQuery(sql);
                        users.get(pos).setFavorited(false);
                        holder.favorited = false;
                        holder.favButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icg_fav_unchecked));
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.raw_app_users_list, viewGroup, false);
        return new UserViewHolder(view);
    }

    /**
     * Row holder; the whole row is the click target, while the avatar and fav taps are handled by
     * the listeners set during bind.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatarImage, favButton;
        TextView nameView, usernameView;
        /**
         * Per-holder copy of the item's favorite state, set during bind and flipped by the fav
         * button.
         */
        boolean favorited = false;


        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txtname);
            usernameView = itemView.findViewById(R.id.txtusername);
            avatarImage = itemView.findViewById(R.id.img_user);
            favButton = itemView.findViewById(R.id.img_fav);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (!directOpen) {
                // If the zoomed image is showing, its overlay is hidden before leaving. The intent
                // is built only after the interstitial step calls back, using the position at that
                // moment.
                if (transitionImage.isShown()) overlay.setVisibility(View.GONE);
                InterstitialAdManager.getInstance().showInterstitialIfDue(activity, new InterstitialAdManager.AdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        // If the row is gone by then, its position is -1 and users.get throws; the
                        // catch prints the error and the tap does nothing.
                        try {
                            Intent intent = new Intent(activity, MyActivityStory.class);
                            intent.putExtra("dp", users.get(getAbsoluteAdapterPosition()).getDp());
                            intent.putExtra("name", users.get(getAbsoluteAdapterPosition()).getName());
                            intent.putExtra("username", users.get(getAbsoluteAdapterPosition()).getUsername());
                            intent.putExtra("title", users.get(getAbsoluteAdapterPosition()).getUsername());
                            intent.putExtra("userid", users.get(getAbsoluteAdapterPosition()).getUserId());
                            intent.putExtra("isHighlight", false);

                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Direct-open mode skips the ad step and the story screen, and opens the avatar as
                // a full picture with isDp true.
                Intent intent = new Intent(activity.getApplicationContext(), MyActivityFullImage2.class);
                intent.putExtra("url", users.get(getAbsoluteAdapterPosition()).getDp());
                intent.putExtra("username", users.get(getAbsoluteAdapterPosition()).getUsername());
                intent.putExtra("title", users.get(getAbsoluteAdapterPosition()).getUsername());
                intent.putExtra("isDp", true);
                intent.putExtra("userid", users.get(getAbsoluteAdapterPosition()).getUserId());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Any running animation is cancelled first, then Glide fetches the bitmap, and
     * animateFromThumb runs only when it arrives. The overlay and link listeners are set right
     * away and capture this avatar and user, replacing those from any earlier call.
     */
    public void expandImage(ImageView avatar, String imageUrl, String username, String userId) {
        final ImageView transitionView = transitionImage;

        if (runningAnimator != null) {
            runningAnimator.cancel();
            runningAnimator = null;
        }

        // Glide delivers the bitmap asynchronously, so thumbnail is set in the callback; an
        // exception from the animation is swallowed there.
        Glide.with(activity)
                .asBitmap()
                .load(imageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        thumbnail = resource;
                        if (thumbnail != null) {
                            try {
                                animateFromThumb(transitionView, avatar);
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                });

        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Animate the four positioning/sizing properties in parallel,
                // back to their original values.
                if (runningAnimator != null) {
                    runningAnimator.cancel();
                }
                profileLink.setVisibility(View.GONE);
                AnimatorSet set = new AnimatorSet();
                // thumbBounds and scale are read at tap time, so they reflect the latest
                // animateFromThumb call.
                set.play(ObjectAnimator
                        .ofFloat(transitionView, View.X, thumbBounds.left))
                        .with(ObjectAnimator
                                .ofFloat(transitionView, View.Y, thumbBounds.top))
                        .with(ObjectAnimator
                                .ofFloat(transitionView, View.SCALE_X, scale))
                        .with(ObjectAnimator
                                .ofFloat(transitionView, View.SCALE_Y, scale));
                set.setDuration(animDuration);
                set.setInterpolator(new DecelerateInterpolator());
                // End and cancel both restore the avatar's alpha, hide the enlarged view and the
                // overlay, and clear runningAnimator, so an interrupted shrink still leaves the
                // views reset.
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        avatar.setAlpha(1f);
                        transitionView.setVisibility(View.GONE);
                        overlay.setVisibility(View.GONE);
                        runningAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        avatar.setAlpha(1f);
                        transitionView.setVisibility(View.GONE);
                        overlay.setVisibility(View.GONE);
                        runningAnimator = null;
                    }
                });
                set.start();
                // Stored after start so that a repeat overlay tap or a new zoom can cancel it.
                runningAnimator = set;
            }
        });


        // Opens the full picture for the avatar captured by this call, then hides the zoom views
        // at once without animating.
        profileLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity.getApplicationContext(), MyActivityFullImage2.class);
                intent.putExtra("url", imageUrl);
                intent.putExtra("username", username);
                intent.putExtra("title", username);
                intent.putExtra("isDp", true);
                intent.putExtra("userid", userId);
                activity.startActivity(intent);
                avatar.setAlpha(1f);
                transitionView.setVisibility(View.GONE);
                overlay.setVisibility(View.GONE);
                runningAnimator = null;
            }
        });
    }

    /**
     * Puts the bitmap in the transition view and grows it from the avatar's spot until it fills
     * the overlay. Both rectangles start in window coordinates and are shifted by the overlay's
     * global offset, so that both are relative to the overlay's origin.
     */
    public void animateFromThumb(ImageView transitionView, ImageView avatar) {
        transitionView.setImageBitmap(thumbnail);

        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        avatar.getGlobalVisibleRect(thumbBounds);
        overlay.getGlobalVisibleRect(finalBounds, globalOffset);
        thumbBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        int finalWidth = finalBounds.width();
        int finalHeight = finalBounds.height();
        int startWidth = thumbBounds.width();
        int startHeight = thumbBounds.height();
        // Grow the start bounds to the final aspect ratio so the scale stays uniform
        if ((float) finalWidth / finalHeight > (float) startWidth / startHeight) {
            // The overlay is relatively wider than the avatar, so heights set the scale and the
            // start rectangle is widened on both sides; e.g. a 1000x500 overlay and a 100x100
            // avatar give scale 100/500 = 0.2 and overflow (200-100)/2 = 50px per side.
            scale = (float) startHeight / finalHeight;
            float startOverflow = (scale * finalWidth - startWidth) / 2;
            thumbBounds.left -= startOverflow;
            thumbBounds.right += startOverflow;
        } else {
            // The overlay is relatively taller, e.g. 1000x2000 with a 100x100 avatar: scale =
            // 100/1000 = 0.1 and overflow = (0.1*2000-100)/2 = 50, so the start rectangle grows
            // 50px up and down to 100x200.
            scale = (float) startWidth / finalWidth;
            float startOverflow = (scale * finalHeight - startHeight) / 2;
            thumbBounds.top -= startOverflow;
            thumbBounds.bottom += startOverflow;
        }
        overlay.setVisibility(View.VISIBLE);
        transitionView.setVisibility(View.VISIBLE);
        profileLink.setVisibility(View.VISIBLE);
        // Pivot at the top-left corner, so that while scaled the view's X and Y stay its visible
        // corner and line up with thumbBounds.left and top.
        transitionView.setPivotX(0f);
        transitionView.setPivotY(0f);

        AnimatorSet set = new AnimatorSet();
        // Moves from the widened avatar rectangle to the overlay's origin while scaling from scale
        // up to full size, with all four properties in parallel.
        set.play(ObjectAnimator.ofFloat(transitionView,
                View.X, thumbBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(transitionView,
                        View.Y, thumbBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(transitionView,
                        View.SCALE_X, scale, 1f))
                .with(ObjectAnimator.ofFloat(transitionView,
                        View.SCALE_Y, scale, 1f));
        set.setDuration(animDuration);
        set.setInterpolator(new DecelerateInterpolator());
        // Ending or cancelling only clears runningAnimator; the views stay shown until the overlay
        // or the profile link is tapped.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                runningAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                runningAnimator = null;
            }
        });
        set.start();
        // Saved so that a repeat avatar tap or an overlay tap cancels this grow before starting
        // its own animation.
        runningAnimator = set;
    }
}
