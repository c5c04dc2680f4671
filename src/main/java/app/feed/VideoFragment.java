/*
 * Plays one video from the vidurl argument in an ExoPlayer shown through a PlayerView without
 * controls, loops it, and pairs it with a seek bar that follows playback and a mute toggle stored
 * in SoundPreferences. onCreateView calls startProgressUpdates, which runs setupPlayer and then
 * polls the position into the seek bar every 100 ms. setupPlayer attaches two listeners: an inner
 * one that restarts the video at STATE_ENDED and updates the seek bar on position jumps, and the
 * fragment itself, which shows or hides the thumbnail. onPause and a hidden visibility hint pause
 * the player, while a back press or onDestroy releases it and stops the polling.
 */
package app.feed;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

import com.misano.videodownload.R;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;

import prefs.SoundPreferences;

import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.text.Cue;

import com.google.android.exoplayer2.metadata.Metadata;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.audio.AudioAttributes;

public class VideoFragment extends Fragment implements Player.Listener {

    /**
     * Rebuilt by every setupPlayer call and set to null after each release, so null means there is
     * no live player.
     */
    ExoPlayer player;
    PlayerView playerView = null;
    private String videoUrl;
    ImageView soundToggle;
    SeekBar seekBar;

    /**
     * Registered in onViewCreated against the view lifecycle. It frees the player and stops the
     * polling, then disables itself and calls onBackPressed again, so the dispatcher passes the
     * press to the next handler instead of back to this one.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (player != null) {
                player.release();
                // Nulling the field makes the later releasePlayer call in onDestroy skip the
                // already released player.
                player = null;
            }
            if (handler != null && progressUpdater != null) {
                handler.removeCallbacks(progressUpdater);
            }

            if (isEnabled()) {
                setEnabled(false);
                requireActivity().onBackPressed();
            }
        }
    };
    /**
     * Set by startProgressUpdates. Both are null-checked before removal because a back press or
     * onDestroy may run before they exist.
     */
    private Handler handler;
    private Runnable progressUpdater;
    private ImageView thumbnail;

    private void setupPlayer() {
        // releasePlayer always leaves player null, so each call frees any previous player and then
        // builds a fresh ExoPlayer.
        releasePlayer();
        if (player == null) {
            // Create a new player instance
            player = new ExoPlayer.Builder(requireContext())
                    .build();
        }

        playerView.setPlayer(player);

        // Seeking and setting playWhenReady before the media is set means playback starts from 0
        // as soon as prepare finishes.
        player.seekTo(0); // Seek to 0 position

        player.setPlayWhenReady(true); // Play the video

        String uriStr = videoUrl;
        // With no URL the method stops here: the player stays attached without media, and the seek
        // bar, listeners and sound toggle below are not set up.
        if (uriStr == null) {
            Toast.makeText(requireContext(), "Video URL is not available.", Toast.LENGTH_SHORT).show();
            return;
        }



        MediaItem mediaItem = MediaItem.fromUri(uriStr);
        player.setMediaItem(mediaItem);
        player.prepare();


        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_seekbar_progress));
        seekBar.setBackground(null);
        // Returning true consumes every touch, so the user cannot drag the bar; it only shows
        // progress.
        seekBar.setOnTouchListener((v, event) -> true);

        playerView.setUseController(false);
        // RESIZE_MODE_FILL stretches the video to the view's size and ignores its aspect ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        // Every override in this listener forwards to the interface defaults except
        // onPlaybackStateChanged and onPositionDiscontinuity.
        player.addListener(new Player.Listener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                Player.Listener.super.onLoadingChanged(isLoading);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.Listener.super.onTimelineChanged(timeline, reason);
            }

            @Override
            public void onAvailableCommandsChanged(Player.Commands availableCommands) {
                Player.Listener.super.onAvailableCommandsChanged(availableCommands);
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                // Restarting at STATE_ENDED is what makes the video loop; the fragment's own
                // listener does not react to this state.
                if (state == Player.STATE_ENDED) {
                    // Video finished playing
                    player.seekTo(0); // Seek back to the start
                    player.setPlayWhenReady(true); // Play again
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                Player.Listener.super.onMediaItemTransition(mediaItem, reason);
            }

            @Override
            public void onDeviceVolumeChanged(int volume, boolean muted) {
                Player.Listener.super.onDeviceVolumeChanged(volume, muted);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                Player.Listener.super.onVideoSizeChanged(videoSize);
            }

            @Override
            public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
                Player.Listener.super.onAudioAttributesChanged(audioAttributes);
            }

            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
            }

            @Override
            public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
                Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                Player.Listener.super.onSurfaceSizeChanged(width, height);
            }

            @Override
            public void onEvents(Player player, Player.Events events) {
                Player.Listener.super.onEvents(player, events);
            }

            @Override
            public void onAudioSessionIdChanged(int audioSessionId) {
                Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
            }

            // Position jumps, such as the seek back to 0 when the video loops, update the bar at
            // once instead of at the next 100 ms poll. For example, 15000 ms of a 60000 ms video
            // gives 15000 * 100 / 60000 = 25.
            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                // Update SeekBar progress on position change
                int progress = (int) (player.getCurrentPosition() * 100 / player.getDuration());
                seekBar.setProgress(progress);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Player.Listener.super.onIsLoadingChanged(isLoading);
            }

            @Override
            public void onVolumeChanged(float volume) {
                Player.Listener.super.onVolumeChanged(volume);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onCues(List<Cue> cues) {
                Player.Listener.super.onCues(cues);
            }

            @Override
            public void onPlayerErrorChanged(PlaybackException error) {
                Player.Listener.super.onPlayerErrorChanged(error);
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
            }

            @Override
            public void onTrackSelectionParametersChanged(TrackSelectionParameters param) {
                Player.Listener.super.onTrackSelectionParametersChanged(param);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
            }

            @Override
            public void onSkipSilenceEnabledChanged(boolean skipSilentAudio) {
                Player.Listener.super.onSkipSilenceEnabledChanged(skipSilentAudio);
            }

            @Override
            public void onCues(CueGroup cueGroup) {
                Player.Listener.super.onCues(cueGroup);
            }

            @Override
            public void onMetadata(Metadata metadata) {
                Player.Listener.super.onMetadata(metadata);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Player.Listener.super.onRepeatModeChanged(repeatMode);
            }
        });
        // The fragment is registered as a second listener and handles only thumbnail visibility.
        player.addListener(this);
        // Add a SeekBar listener to control playback position
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean isTracking = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the percentage back to milliseconds: progress 50 of a 60000 ms video seeks
                // to 30000. The arithmetic is done in long because getDuration returns a long.
                if (fromUser) {
                    // Seek to the new position when the user moves the SeekBar
                    long newPosition = (progress * player.getDuration()) / 100;
                    player.seekTo(newPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The stored mute state sets the initial volume and icon. If getInstance returns null,
        // both are left unchanged.
        SoundPreferences soundPreferences = SoundPreferences.getInstance();
        if (soundPreferences != null) {
            if (soundPreferences.isMuted()) {
                player.setVolume(0.0f); // Set player mute (volume 0)
                soundToggle.setImageResource(R.drawable.ic_sound_off);
            } else {
                player.setVolume(1.0f); // Set player unmute (volume 1)
                soundToggle.setImageResource(R.drawable.ic_sound_on);
            }
        }
        soundToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the stored flag and applies volume 0 or 1 with the matching
                // icon, so the next setupPlayer starts in the same sound state.
                if (soundPreferences.isMuted()) {
                    // Currently muted, so unmute
                    soundPreferences.setMuted(false);
                    player.setVolume(1.0f); // Set player unmute (volume 1)
                    soundToggle.setImageResource(R.drawable.ic_sound_on);
                } else {
                    // Currently unmuted, so mute
                    soundPreferences.setMuted(true);
                    player.setVolume(0.0f); // Set player mute (volume 0)
                    soundToggle.setImageResource(R.drawable.ic_sound_off);
                }
            }
        });
    }

    /**
     * Pauses without releasing, so the player and its position are kept.
     */
    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }


    /**
     * release frees the player's resources; nulling the field lets every caller test for a live
     * player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Must run after the views are bound, because setupPlayer uses playerView, seekBar and
     * soundToggle. The no-argument Handler uses the calling thread's looper, here the main thread
     * from onCreateView.
     */
    private void startProgressUpdates() {
        setupPlayer();
        handler = new Handler();
        if (player != null && seekBar != null) {
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    // The runnable re-posts itself every 100 ms whether or not a player exists,
                    // and only removeCallbacks ends the loop; after a release it just skips the
                    // update.
                    if (player != null) { // Check if ExoPlayer instance is valid
                        // Update SeekBar progress
                        int progress = (int) (player.getCurrentPosition() * 100 / player.getDuration());
                        seekBar.setProgress(progress);
                    }
                    handler.postDelayed(this, 100); // Update every 100ms
                }
            };
            handler.postDelayed(progressUpdater, 100); // Start updates
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_fragment_video, container, false);
        Log.e("CHECK_ACTIVITY", "MyVideoFragment : my_fragment_video");
        // Only vidurl is read here; setupPlayer reports a missing URL with a toast.
        if (getArguments() != null) {
            videoUrl = getArguments().getString("vidurl");
        }
        thumbnail = v.findViewById(R.id.img_video);
        playerView = v.findViewById(R.id.video_nFullScreenPlayer);
        seekBar = v.findViewById(R.id.seekBar);
        soundToggle = v.findViewById(R.id.soundToggleBtn);
        startProgressUpdates();

        // setupPlayer always builds a player before it can return, so player is non-null here.
        player.setPlayWhenReady(true);
        // The thumbnail is hidden at once; onPlaybackStateChanged may show it again if the player
        // becomes ready while not playing.
        thumbnail.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onDestroy() {
        // Clean up the ExoPlayer instance
        releasePlayer();
        // Without removeCallbacks the poll would keep re-posting itself after the fragment is
        // destroyed.
        if (handler != null && progressUpdater != null) {
            handler.removeCallbacks(progressUpdater);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Pauses when the host marks the fragment invisible; becoming visible again does not
        // restart playback here.
        if (!visible && player != null) {
            pausePlayer();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tying the callback to the view lifecycle owner removes it when the view is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
    }

    /**
     * The fragment's own listener acts only in onPlaybackStateChanged and onPlayWhenReadyChanged;
     * the other overrides are empty or forward to the interface defaults.
     */
    @Override
    @Deprecated
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Player.Listener.super.onPlayerError(error);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {

    }

    /**
     * Thumbnail visibility follows isPlaying only for STATE_READY. Every other state leaves the
     * thumbnail as it is.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        switch (state) {
            case Player.STATE_READY:
                // isPlaying is true only when the player is ready, playWhenReady is set and
                // playback is not suppressed, so a player that is ready but paused shows the
                // thumbnail again.
                if (player.isPlaying()) {
                    // Hide the thumbnail while the video is playing
                    thumbnail.setVisibility(View.GONE);
                } else {
                    // Show the thumbnail while the video is not playing
                    thumbnail.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {

    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {

    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

    }

    @Override
    public void onEvents(Player player, Player.Events events) {

    }

    @Override
    @Deprecated
    public void onAudioSessionIdChanged(int audioSessionId) {

    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onVolumeChanged(float volume) {

    }

    @Override
    @Deprecated
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onCues(List<Cue> cues) {

    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // Any request to play hides the thumbnail, whatever the reason; setting playWhenReady to
        // false changes nothing here.
        if (playWhenReady) {
            thumbnail.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters param) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilentAudio) {

    }

    @Override
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onMetadata(Metadata metadata) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }
}
