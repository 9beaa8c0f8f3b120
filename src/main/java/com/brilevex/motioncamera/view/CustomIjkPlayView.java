/*
 * Plays a video through an IjkMediaPlayer that draws on the TextureView's surface. setPlayUrl
 * stores the URL and start position, startPlay builds a fresh player and prepares it
 * asynchronously, and preparedPlayer applies volume and seek, then starts or holds the video.
 * Completion, errors, stoptPlay and detaching release the player and show the thumbnail again. The
 * mediaPlayer field, the prepared and paused flags and the surface are shared by every path, and
 * the surface may arrive before or after the player. Each player callback compares its player with
 * mediaPlayer, so events from a player that has already been replaced are ignored.
 */
package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.utils.UtilFunction;
import com.bumptech.glide.Glide;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one video (a local path or an http URL) on a TextureView with an IjkMediaPlayer. The
 * thumbnail covers the picture until playback runs and again after it stops. With the control
 * view on, a tap on the picture shows or hides a bar with a play/pause button and the position.
 */
public class CustomIjkPlayView extends FrameLayout implements TextureView.SurfaceTextureListener {

    public interface PlayLisener {
        /**
         * A tap on the picture. isControlShowing tells whether the control bar shows after the
         * tap; isShowControlView whether this view has its control bar on at all.
         */
        void videoViewClick(boolean isPlaying, boolean isControlShowing, boolean isShowControlView);

        void videoPlayComplete(CustomIjkPlayView customIjkPlayView);

        void videoResumePlay(CustomIjkPlayView customIjkPlayView);

        void videoPausePlay(CustomIjkPlayView customIjkPlayView, boolean isEndPlay);

        void videoPlayError(CustomIjkPlayView customIjkPlayView);

        void onPrepared(CustomIjkPlayView customIjkPlayView);

        /**
         * A tap on the thumbnail, shown while nothing plays.
         */
        void clickThumail();
    }

    /**
     * Milliseconds between refreshes of the position text.
     */
    private static final int PROGRESS_INTERVAL = 500;
    private TextureView textureView;
    private ImageView thumbnail;
    private View controlBar;
    private ImageView playPause;
    private TextView positionText;
    /**
     * Wraps the TextureView's SurfaceTexture; it is null until the texture is available and again
     * after it is destroyed, so it is attached either in startPlay or later in
     * onSurfaceTextureAvailable.
     */
    private Surface surface;
    private IMediaPlayer mediaPlayer;
    private String playUrl;
    /**
     * Applied with seekTo on every prepare when it is above zero, so it is kept for each later
     * startPlay until setPlayUrl changes it.
     */
    private int startPosition;
    /**
     * True only between the current player's prepare callback and its release; position and
     * isPlaying queries check it first.
     */
    private boolean prepared;
    /**
     * May be set before the player is prepared; preparedPlayer reads it to choose between pause
     * and start, and releasePlayer clears it.
     */
    private boolean paused;
    /**
     * Becomes volume 1 or 0 on both channels, and is applied only once the player is prepared.
     */
    private boolean audioOn = true;
    private boolean showControlView;
    /**
     * Zero until the player reports a size, and fitPicture does nothing while either value is
     * zero.
     */
    private int videoWidth;
    private int videoHeight;
    private PlayLisener playLisener;

    /**
     * Reposts itself while a prepared player exists, so the chain ends by itself after release.
     * releasePlayer also removes it, and the position and duration are cast from long milliseconds
     * to int.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared) {
                positionText.setText(UtilFunction.formatetime((int) mediaPlayer.getCurrentPosition())
                        + "/" + UtilFunction.formatetime((int) mediaPlayer.getDuration()));
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public CustomIjkPlayView(Context context) {
        this(context, null);
    }

    public CustomIjkPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the layout as children of this FrameLayout; the findViewById calls below need
        // its ids.
        inflate(context, R.layout.m_custom_ijk_play_view, this);
        textureView = findViewById(R.id.ijk_texture_view);
        thumbnail = findViewById(R.id.ijk_thumbnail);
        controlBar = findViewById(R.id.ijk_control_bar);
        playPause = findViewById(R.id.ijk_play_pause);
        positionText = findViewById(R.id.ijk_position_text);
        textureView.setSurfaceTextureListener(this);
        textureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar toggles only when the control view is on, but the listener is called on
                // every tap and gets the visibility after the toggle.
                if (showControlView) {
                    controlBar.setVisibility(controlBar.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
                if (playLisener != null) {
                    playLisener.videoViewClick(isPlaying(), controlBar.getVisibility() == VISIBLE, showControlView);
                }
            }
        });
        thumbnail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playLisener != null) {
                    playLisener.clickThumail();
                }
            }
        });
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no player a new start uses the last audio setting; a paused player resumes;
                // otherwise the player is paused as a normal pause, not an end of play.
                if (mediaPlayer == null) {
                    startPlay(audioOn);
                } else if (paused) {
                    resumePlay();
                } else {
                    pausePlay(false);
                }
            }
        });
    }

    /**
     * Sets what the next startPlay plays; startPosition is in milliseconds. A different URL stops
     * the current playback.
     */
    public void setPlayUrl(String url, String thumb, int startPosition) {
        // Only a null or different URL stops playback. With the same URL the video keeps playing,
        // and the new start position takes effect only at the next prepare.
        if (mediaPlayer != null && (url == null || !url.equals(playUrl))) {
            stoptPlay();
        }
        this.playUrl = url;
        this.startPosition = startPosition;
        // Glide loads the thumbnail asynchronously into the ImageView.
        Glide.with(getContext()).load(thumb).into(thumbnail);
    }

    public String getPlayUrl() {
        return playUrl;
    }

    /**
     * Starts the URL from the beginning, with sound on or muted.
     */
    public void startPlay(boolean audioOn) {
        // With no URL nothing starts and no listener is told.
        if (playUrl == null) return;
        // Releases any earlier player first, so only one player exists; this also resets prepared
        // and paused.
        releasePlayer();
        this.audioOn = audioOn;
        paused = false;
        IjkMediaPlayer player = new IjkMediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                preparedPlayer(mp);
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // A completion from a player that has already been replaced is dropped.
                if (mp != mediaPlayer) return;
                releasePlayer();
                showStopped();
                if (playLisener != null) {
                    playLisener.videoPlayComplete(CustomIjkPlayView.this);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // playFailed runs only for the current player; errors from a replaced one are
                // still marked handled.
                if (mp == mediaPlayer) {
                    playFailed();
                }
                return true;
            }
        });
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                videoWidth = width;
                videoHeight = height;
                // Each reported size change refits the picture to the view.
                fitPicture();
            }
        });
        // An exception from setting the source or preparing goes through playFailed, which
        // releases the player and calls videoPlayError, and updateControl is then skipped.
        try {
            player.setDataSource(getContext(), Uri.parse(playUrl), null);
            // Without a surface yet, the player is prepared anyway and the surface is attached
            // when the texture becomes available.
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            playFailed();
            return;
        }
        // Shows the pause icon while preparing, because a player now exists and is not paused.
        updateControl();
    }

    private void preparedPlayer(IMediaPlayer mp) {
        // Ignores prepare events from a player that has already been replaced.
        if (mp != mediaPlayer) return;
        prepared = true;
        float volume = audioOn ? 1f : 0f;
        mp.setVolume(volume, volume);
        // A start position of 0 or less plays from the start; 5000 seeks to five seconds.
        if (startPosition > 0) {
            mp.seekTo(startPosition);
        }
        // The listener may still change the sound before playback starts.
        if (playLisener != null) {
            playLisener.onPrepared(this);
        }
        // Checked again because the onPrepared callback may have stopped, restarted or replaced
        // the player.
        if (mp != mediaPlayer) return;
        // A pause that came while preparing keeps the player waiting for resumePlay (the player
        // may start by itself once prepared).
        if (paused) {
            mp.pause();
        } else {
            mp.start();
            thumbnail.setVisibility(GONE);
        }
        updateControl();
        // Removing before posting keeps a single refresh chain, even if a chain is already queued.
        removeCallbacks(progressRunnable);
        post(progressRunnable);
    }

    public void pausePlay(boolean isEndPlay) {
        // Without a player this does nothing and the listener is not told.
        if (mediaPlayer == null) return;
        paused = true;
        // Before prepare only the flag is set, and preparedPlayer then pauses instead of starting.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        updateControl();
        if (playLisener != null) {
            playLisener.videoPausePlay(this, isEndPlay);
        }
    }

    public void resumePlay() {
        // Acts only on a paused player; before prepare, clearing the flag lets preparedPlayer
        // start the video.
        if (mediaPlayer == null || !paused) return;
        paused = false;
        if (prepared) {
            mediaPlayer.start();
            thumbnail.setVisibility(GONE);
        }
        updateControl();
        if (playLisener != null) {
            playLisener.videoResumePlay(this);
        }
    }

    /**
     * Stops and releases the player and shows the thumbnail again; the URL stays for a new start.
     */
    public void stoptPlay() {
        // The listener gets no callback here, unlike completion and error.
        releasePlayer();
        showStopped();
    }

    public void setShowControlView(boolean showControlView) {
        this.showControlView = showControlView;
        // The bar's visibility follows the setting at once, not only on the next tap.
        controlBar.setVisibility(showControlView ? VISIBLE : GONE);
    }

    public boolean isShowControlView() {
        return showControlView;
    }

    /**
     * true plays the sound, false mutes it.
     */
    public void setAudioStatus(boolean audioOn) {
        this.audioOn = audioOn;
        // Before prepare the value is only stored, and preparedPlayer applies it.
        if (mediaPlayer != null && prepared) {
            float volume = audioOn ? 1f : 0f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setPlayLisener(PlayLisener playLisener) {
        this.playLisener = playLisener;
    }

    private boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    private void playFailed() {
        releasePlayer();
        showStopped();
        if (playLisener != null) {
            playLisener.videoPlayError(this);
        }
    }

    private void releasePlayer() {
        removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            // The field is cleared before stop and release, so callbacks from this player fail the
            // mp == mediaPlayer checks. An exception from stop is caught so release still runs.
            IMediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.release();
        }
        // The flags are reset even when there was no player.
        prepared = false;
        paused = false;
    }

    /**
     * With the control view on, the bar stays up so its play button can start the video again.
     */
    private void showStopped() {
        thumbnail.setVisibility(VISIBLE);
        positionText.setText("");
        if (showControlView) {
            controlBar.setVisibility(VISIBLE);
        }
        updateControl();
    }

    private void updateControl() {
        // The pause icon shows while a player exists and is not paused, including while it is
        // preparing.
        playPause.setImageResource(mediaPlayer != null && !paused
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * Sizes the picture to the largest rectangle of the video's shape that fits this view.
     */
    private void fitPicture() {
        int width = getWidth();
        int height = getHeight();
        // Skips the fit until both the video size and the view size are known.
        if (videoWidth <= 0 || videoHeight <= 0 || width == 0 || height == 0) return;
        // Example: a 1080x1920 view and a 1920x1080 video give scale min(0.5625, 1.78) = 0.5625,
        // so the picture is 1080x608 and centred.
        float scale = Math.min(width / (float) videoWidth, height / (float) videoHeight);
        LayoutParams layoutParams = new LayoutParams(Math.round(videoWidth * scale), Math.round(videoHeight * scale), Gravity.CENTER);
        textureView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the new layout params are set after the current layout pass instead of during
        // it.
        post(new Runnable() {
            @Override
            public void run() {
                fitPicture();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window releases the player and shows the thumbnail, without calling the
        // listener.
        releasePlayer();
        showStopped();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface is made for each available texture and handed to a player that is already
        // running.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player lets go of the surface before the surface is released.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
