/*
 * Finishes a FavoritesAdapter shrink-back animation: it makes the thumbnail fully opaque again,
 * hides the expanded image and the adapter's overlay, and clears the adapter's currentAnimator.
 */
package app.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

// Restores the thumbnail and hides the zoom overlay once the shrink animation stops
class ZoomAnimatorListener extends AnimatorListenerAdapter {
	final FavoritesAdapter adapter;
	final ImageView userImage;
	final ImageView expandedImage;

	ZoomAnimatorListener(FavoritesAdapter adapter, ImageView userImage, ImageView expandedImage) {
		this.adapter = adapter;
		this.userImage = userImage;
		this.expandedImage = expandedImage;
	}
	/**
	 * A cancel gets the same reset as a normal end, so a shrink interrupted by a new zoom still
	 * leaves no stale animator on the adapter.
	 */
	@Override
	public void onAnimationCancel(Animator animation) {
		this.userImage.setAlpha(1.0f);
		this.expandedImage.setVisibility(View.GONE);
		this.adapter.overlayLayout.setVisibility(View.GONE);
		this.adapter.currentAnimator = null;
	}
	@Override
	public void onAnimationEnd(Animator animation) {
		this.userImage.setAlpha(1.0f);
		this.expandedImage.setVisibility(View.GONE);
		this.adapter.overlayLayout.setVisibility(View.GONE);
		this.adapter.currentAnimator = null;
	}
}
