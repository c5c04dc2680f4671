/*
 * Shows one full-size image whose URL arrives in the picurl argument, loading it with Glide as a
 * Bitmap into a TouchImageView. The first request uses a placeholder. If it fails, the same URL is
 * requested once more without the placeholder, and only that second failure shows a toast. Either
 * success stores the Bitmap in the bitmap field, displays it and hides the progress bar.
 */
package app.feed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.misano.videodownload.R;
import com.misano.videodownload._activity.TouchImageView;
import com.bumptech.glide.Glide;

import app.util.AppUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class PhotoFragment extends Fragment {
    String imageUrl;
    boolean isStory = false;
    TouchImageView imageView;
    ProgressBar progressBar;
    /**
     * Latest loaded image; null until one of the two requests succeeds.
     */
    Bitmap bitmap;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_fragment_image, container, false);

        Log.e("CHECK_ACTIVITY", "MyPhotoFragment : my_fragment_image");
        imageView = view.findViewById(R.id.nfull_image);
        progressBar = view.findViewById(R.id.progressbar_customimage);

        // Both values come from the arguments bundle; without it, imageUrl stays null and isStory
        // stays false.
        if (getArguments() != null) {
            imageUrl = getArguments().getString("picurl");
            isStory = getArguments().getBoolean("isstory");
        }

        // A SimpleTarget receives the Bitmap instead of letting Glide set the view, so the
        // fragment can keep the Bitmap and hide the progress bar in the same callback.
        Glide.with(requireContext())
                .asBitmap()
                .load(imageUrl)
                .placeholder(R.drawable.bgd_img)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // The retry repeats the request without the placeholder. Its failure ends
                        // the attempts: it shows a toast and hides the progress bar so it does not
                        // keep spinning.
                        Glide.with(requireContext())
                                .asBitmap()
                                .load(imageUrl)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        AppUtils.showToast(requireContext(), "Problem Occured While Fetching Photo, Go Back And Try Again", Toast.LENGTH_LONG);
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                        PhotoFragment.this.bitmap = bitmap;
                                        imageView.setImageBitmap(bitmap);
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // Stores the Bitmap on the fragment, not in the callback parameter that
                        // shadows the field, so the loaded image stays available after this
                        // callback.
                        PhotoFragment.this.bitmap = bitmap;
                        imageView.setImageBitmap(bitmap);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });


        return view;
    }
}
