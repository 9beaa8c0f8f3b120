/*
 * Shows a recorded camera video in a small floating preview that slides in from one screen edge.
 * The preview can be dragged or flung back off that edge to close, tapped to fill the screen, or
 * deleted after a confirmation overlay. showPlaybackView stores the path, resets the box to its
 * small corner size, starts playback and installs the gesture listener. dismissPlayBackView is the
 * single exit used by back, container taps, the delete button and the player's completion and
 * error callbacks. roundFrame, palybackgestview and roundRelativeLayout are always switched
 * together between little and full-screen state, and roundFrame's state decides whether dismissal
 * animates.
 */
package com.brilevex.motioncamera.layout.layout_land;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.Log;
import com.brilevex.motioncamera.R;
import com.brilevex.motioncamera.communication.CMD;
import com.brilevex.motioncamera.communication.MediaFileUtils;
import com.brilevex.motioncamera.utils.UtilFunction;
import com.brilevex.motioncamera.view.AbsLinearView;
import com.brilevex.motioncamera.view.CustomIjkPlayView;
import com.brilevex.motioncamera.view.GestureNullView;
import com.brilevex.motioncamera.view.RoundFrame;
import com.brilevex.motioncamera.view.RoundRelativeLayout;

public class L_PlayBackLayout extends AbsLinearView implements View.OnClickListener, CustomIjkPlayView.PlayLisener {

    private static final String TAG = "L_PlayBackLayout";
    private RoundRelativeLayout roundRelativeLayout;
    private RoundFrame roundFrame;
    private GestureNullView palybackgestview;
    private RelativeLayout playbackwholeView;
    private RelativeLayout playbackView;

    /**
     * Captured in setContentResID; every edge rule, margin, drag clamp and slide direction below
     * branches on it, mirroring the layout for left-hand use.
     */
    private boolean isLeftHandModel;
    private CustomIjkPlayView customIjkPlayView;
    private View playbackcontrolview;
    private ImageView back_main_view;
    private ImageView delect_video_icom;
    private View delectview;
    private Button delect_file;
    private Button cancle_delect;
    /**
     * URL from the last showPlaybackView; the delete branch assumes it begins with CMD.CMDURL and
     * strips that many characters from the front.
     */
    private String filePath;
    /**
     * Blocks a second slide-out while one is running. Only showPlaybackView clears it, not the
     * animation end, so after an animated dismissal every dismiss call returns early until the
     * preview is shown again.
     */
    private boolean doingPlayBackViewDismiss;

    public L_PlayBackLayout(Context context) {
        super(context);
    }

    public L_PlayBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public L_PlayBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Picks the mirrored layout file in left-hand mode and records the mode for the rest of the
     * class.
     */
    @Override
    public int setContentResID() {
        isLeftHandModel = MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.lefthandSwitch;
        if (isLeftHandModel) {
            return R.layout.playbacklayout_l;
        } else {
            return R.layout.playbacklayout_r;
        }
    }

    @Override
    public void onCreateView() {

        playbackwholeView = findViewById(R.id.playbackwholeView);
        playbackView = findViewById(R.id.playbackView);
        // Both start hidden; only showPlaybackView makes them visible.
        playbackwholeView.setVisibility(GONE);
        setVisibility(GONE);
        playbackwholeView.setOnClickListener(this);
        roundRelativeLayout = findViewById(R.id.roundRelativeLayout);

        roundFrame = findViewById(R.id.roundframe);
        palybackgestview = findViewById(R.id.palybackgestview);
        customIjkPlayView = findViewById(R.id.customIjkPlayView);
        playbackcontrolview = findViewById(R.id.playbackcontrolview);
        back_main_view = findViewById(R.id.back_main_view);
        delect_video_icom = findViewById(R.id.delect_video_icom);
        delectview = findViewById(R.id.delectview);
        delect_file = findViewById(R.id.delect_file);
        cancle_delect = findViewById(R.id.cancle_delect);
        back_main_view.setOnClickListener(this);
        delect_video_icom.setOnClickListener(this);
        delect_file.setOnClickListener(this);
        cancle_delect.setOnClickListener(this);
        delectview.setOnClickListener(this);
        // Registering here is what lets completion and playback errors close the preview through
        // videoPlayComplete and videoPlayError.
        customIjkPlayView.setPlayLisener(this);
    }

    public void onResume() {
        if (customIjkPlayView != null) {
            customIjkPlayView.resumePlay();
        }
    }

    public void onPause() {
        if (customIjkPlayView != null) {
            customIjkPlayView.pausePlay(false);
        }
    }

    public void onBackPressed() {
        dismissPlayBackView(0);
    }

    @Override
    public void onClick(View view) {
        // A tap on the container that no child view consumes closes playback, the same as back.
        if (view.getId() == R.id.playbackwholeView) {
            dismissPlayBackView(0);
        } else if (view.getId() == R.id.back_main_view) {
            dismissPlayBackView(0);
        } else if (view.getId() == R.id.delect_video_icom) {
            // Shows the confirm overlay and pauses; cancle_delect hides it and resumes playback,
            // while delect_file goes on to delete.
            delectview.setVisibility(VISIBLE);
            customIjkPlayView.pausePlay(false);
        } else if (view.getId() == R.id.delect_file) {
            // Nothing was ever shown, so there is no file to delete.
            if (filePath == null) {
                return;
            }
            // Playback is closed and stopped before the camera is asked to delete the file.
            dismissPlayBackView(0);
            String filename;

            // strip the camera's URL prefix to get the file name known to the camera
            filename = filePath.substring(CMD.CMDURL.length());
            MediaFileUtils.getInstance().deletefile(filename);
            delectview.setVisibility(GONE);
        } else if (view.getId() == R.id.cancle_delect) {
            delectview.setVisibility(GONE);
            customIjkPlayView.resumePlay();
        }
    }

    /**
     * move is the starting X offset in pixels, so a dragged preview slides on from where the
     * finger left it. In full-screen state it hides at once without animation. In small state it
     * slides by the box width toward its own edge over 150 ms and hides at the end. Example:
     * right-hand, width 360 px, released at x=200 gives TranslateAnimation(200, 360, 0, 0). Both
     * paths reset the three views to little state and stop playback, so the next show starts
     * small.
     */
    public void dismissPlayBackView(float move) {
        if (doingPlayBackViewDismiss) return;
        if (getVisibility() == GONE) return;
        // Clears the black backdrop that onSingleTapUp sets for full screen.
        playbackwholeView.setBackgroundResource(R.color.transparent);
        if (!roundFrame.isLittleView()) {
            setVisibility(GONE);
            playbackwholeView.setVisibility(GONE);
            roundFrame.setLittleView(true);
            palybackgestview.setIslittleView(true);
            roundRelativeLayout.setLittleView(true);
            customIjkPlayView.stoptPlay();
            return;
        }

        // Set before the animation so drags or flings arriving during the 150 ms do not start
        // another slide.
        doingPlayBackViewDismiss = true;
        Animation animation;
        if (isLeftHandModel) {
            animation = new TranslateAnimation(move, -playbackView.getWidth(), 0, 0);
        } else {
            animation = new TranslateAnimation(move, playbackView.getWidth(), 0, 0);
        }
        animation.setDuration(150);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playbackwholeView.setVisibility(GONE);
                L_PlayBackLayout.this.setVisibility(GONE);
                roundFrame.setLittleView(true);
                palybackgestview.setIslittleView(true);
                roundRelativeLayout.setLittleView(true);
                customIjkPlayView.stoptPlay();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        playbackView.startAnimation(animation);
    }

    /**
     * Resets the preview to the small, muted corner box each time, whatever state the previous
     * playback ended in.
     */
    public void showPlaybackView(String filePath, String fileName) {
        this.filePath = filePath;
        // Re-arms dismissPlayBackView, which leaves this flag set after an animated close.
        doingPlayBackViewDismiss = false;
        setVisibility(VISIBLE);
        playbackwholeView.setVisibility(VISIBLE);
        playbackwholeView.setBackgroundResource(R.color.transparent);
        delectview.setVisibility(GONE);
        playbackcontrolview.setVisibility(GONE);
        roundFrame.setLittleView(true);
        palybackgestview.setIslittleView(true);
        roundRelativeLayout.setLittleView(true);
        customIjkPlayView.setShowControlView(false);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playbackView.getLayoutParams();
        // Box size is 180x110 dp; the 15 and 30 margins are raw pixels, and the drag code below
        // restores the same values.
        layoutParams.width = UtilFunction.dip2px(getContext(), 180);
        layoutParams.height = UtilFunction.dip2px(getContext(), 110);
        if (isLeftHandModel) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.bottomMargin = 15;
            layoutParams.leftMargin = 30;
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.bottomMargin = 15;
            layoutParams.rightMargin = 30;
        }
        playbackView.setLayoutParams(layoutParams);

        Animation animation;
        if (isLeftHandModel) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.left_in);
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.right_in);
        }
        animation.setDuration(150);
        animation.setRepeatCount(1);
        playbackView.startAnimation(animation);

        customIjkPlayView.setPlayUrl(filePath, fileName, 0);
        customIjkPlayView.startPlay(false);
        // Replaces any listener from an earlier show; drag offsets x are pixels relative to the
        // starting position.
        palybackgestview.setOnRoundFrameListener(new GestureNullView.OnRoundFrameListener() {

            @Override
            public void onDrag(int x, boolean down) {
                // Drags are ignored once the preview fills the screen.
                if (!roundFrame.isLittleView()) return;
                if (down) {
                    if (isLeftHandModel) {
                        // Only drags toward the left edge count. Example at density 2 (90 dp = 180
                        // px): x=-100 gives leftMargin -70, so the box follows the finger 100 px
                        // left; x=-200 passes the limit and dismisses, sliding from -200.
                        if (x > 0) x = 0;
                        if (x < -UtilFunction.dip2px(getContext(), 90)) {
                            dismissPlayBackView(x);
                        } else {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playbackView.getLayoutParams();
                            layoutParams.bottomMargin = 15;
                            layoutParams.leftMargin = x + 30;
                            playbackView.setLayoutParams(layoutParams);
                        }
                    } else {
                        // Mirror of the left-hand case: x=100 gives rightMargin -70, and past 90
                        // dp the preview dismisses.
                        if (x < 0) x = 0;
                        if (x > UtilFunction.dip2px(getContext(), 90)) {
                            dismissPlayBackView(x);
                        } else {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playbackView.getLayoutParams();
                            layoutParams.bottomMargin = 15;
                            layoutParams.rightMargin = -x + 30;
                            playbackView.setLayoutParams(layoutParams);
                        }
                    }
                } else {
                    // Finger lifted before the dismiss distance: snap back to the resting margins.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playbackView.getLayoutParams();
                    layoutParams.bottomMargin = 15;
                    if (isLeftHandModel) {
                        layoutParams.leftMargin = 30;
                    } else {
                        layoutParams.rightMargin = 30;
                    }
                    playbackView.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onFling(boolean left) {
                // Only a fling toward the preview's own edge closes it, starting the slide 90 dp
                // out as if dragged that far.
                if (left & isLeftHandModel) {
                    dismissPlayBackView(-UtilFunction.dip2px(getContext(), 90));
                } else if (!left & !isLeftHandModel) {
                    dismissPlayBackView(UtilFunction.dip2px(getContext(), 90));
                }
            }

            @Override
            public void onSingleTapUp() {
                // Tap expands to full screen; a tap while already expanded does nothing here.
                if (!roundFrame.isLittleView()) return;
                playbackwholeView.setBackgroundResource(R.color.black);
                roundFrame.setLittleView(false);
                palybackgestview.setIslittleView(false);
                roundRelativeLayout.setLittleView(false);
                customIjkPlayView.setShowControlView(true);
                // onPrepared sets the audio status to whether controls are shown, so the small
                // preview starts with false; expanding switches it to true.
                customIjkPlayView.setAudioStatus(true);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playbackView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.bottomMargin = 0;
                if (isLeftHandModel) {
                    layoutParams.leftMargin = 1;
                } else {
                    layoutParams.rightMargin = 1;
                }
                playbackView.setLayoutParams(layoutParams);
            }
        });
    }


    @Override
    public void videoViewClick(boolean showControlView, boolean palyState, boolean isLittlePageState) {

        // The control overlay follows the play state the player reports, not showControlView.
        if (palyState) {
            playbackcontrolview.setVisibility(VISIBLE);
        } else {
            playbackcontrolview.setVisibility(GONE);
        }

    }

    @Override
    public void videoPlayComplete(CustomIjkPlayView customIjkPlayView) {
        // Reaching the end of the video closes the preview the same way as back.
        dismissPlayBackView(0);
    }

    @Override
    public void videoResumePlay(CustomIjkPlayView customIjkPlayView) {

    }

    @Override
    public void videoPausePlay(CustomIjkPlayView customIjkPlayView, boolean isPlaying) {

    }

    @Override
    public void videoPlayError(CustomIjkPlayView customIjkPlayView) {
        dismissPlayBackView(0);
    }

    @Override
    public void onPrepared(CustomIjkPlayView customIjkPlayView) {
        if (customIjkPlayView.isShowControlView()) {
            customIjkPlayView.setAudioStatus(true);
        } else {
            customIjkPlayView.setAudioStatus(false);
        }
    }

    @Override
    public void clickThumail() {
        Log.d(TAG, "clickThumail: " );
        // Tapping the thumbnail toggles the control overlay.
        if (playbackcontrolview.getVisibility() == VISIBLE) {
            playbackcontrolview.setVisibility(GONE);
        } else {
            playbackcontrolview.setVisibility(VISIBLE);
        }
    }
}
