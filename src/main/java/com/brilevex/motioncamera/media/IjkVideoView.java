/*
 * Plays a media URI with IjkMediaPlayer into the SurfaceTexture of a MotionSurfaceView, and reuses
 * that view's OpenGL output for file recording, time-lapse, object tracking and RTMP live
 * streaming. Playback follows a pair of states, current and target: openVideo creates and prepares
 * the player, the prepared and GL surface callbacks may call start, and stopPlayback or detaching
 * from the window releases it. For streaming, startLive creates an SrsFlvMuxer and picks one video
 * source from the saved selfie switch: the surface encoder (onSurfaceSpsPps, getSurfaceVideoData)
 * or the player's raw frame callback (onVideoBuffer). Audio comes from CodeAudio through
 * getAacData. The muxer's connection callbacks open the send gate, set the timestamp origin and
 * tear the pipeline down on failure or disconnect.
 */
package com.brilevex.motioncamera.media;

import android.content.Context;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.FrameLayout;

import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.Log;
import com.brilevex.motioncamera.codeModel.CodeAudio;
import com.brilevex.motioncamera.codeModel.CodeBase;
import com.brilevex.motioncamera.codeModel.CodeRunnable;
import com.brilevex.motioncamera.codeModel.CodeRunnableLiveVideo;
import com.brilevex.motioncamera.codeModel.preview.PreviewThread;
import com.brilevex.motioncamera.communication.Communication;
import com.brilevex.motioncamera.encoder.OnRendererCallback;
import com.brilevex.motioncamera.myinterface.GetAudioData;
import com.brilevex.motioncamera.myinterface.GetMediaData;
import com.brilevex.motioncamera.rtmp.ConnectCheckerRtmp;
import com.brilevex.motioncamera.rtmp.SrsFlvMuxer;
import com.brilevex.motioncamera.view.MotionSurfaceView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout implements GetAudioData, GetMediaData, IMediaPlayer.OnVideoBufferListener {
    private String TAG = "IjkVideoView";
    /**
     * Set by setVideoURI and read by openVideo and createPlayer; createPlayer builds no player
     * while it is null.
     */
    private Uri         mUri;
    /**
     * Passed to setDataSource; the public entry points always leave it null.
     */
    private Map<String, String> mHeaders;
    /**
     * Player states kept in mCurrentState, while mTargetState holds the state asked for, so a
     * start requested before preparation ends can be carried out later by onPrepared or
     * onSurfaceChanged.
     */
    private static final int STATE_ERROR              = -1;
    private static final int STATE_IDLE               = 0;
    private static final int STATE_PREPARING          = 1;
    private static final int STATE_PREPARED           = 2;
    private static final int STATE_PLAYING            = 3;
    private static final int STATE_COMPLETE           = 4;
    private int mCurrentState   = STATE_IDLE;
    private int mTargetState    = STATE_IDLE;

    /**
     * Render kinds; initRenders only ever puts RENDER_SURFACE_VIEW into mAllRenders.
     */
    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;
    private static final int[] s_allAspectRatio = {
            0,1,2,4,5
    };

    /**
     * Used for file recording, the time-lapse and tracking preview thread; liveCodeVideo encodes
     * the same render textures for streaming only.
     */
    private CodeRunnable codeRunnable;
    private CodeRunnableLiveVideo liveCodeVideo;

    //监听视频宽高变化
    private IJKVideoViewListener ijkVideoViewListener;
    /**
     * Callbacks to the host for size changes, preview start and stop, player errors and
     * completion; each call site skips them while no listener is set.
     */
    public interface IJKVideoViewListener{
        void videoSizeChange(int videoWidth, int videoHeight, int width, int height);
        void ijkPreviewstop(boolean restart);
        void ijkPreviewStart();
        void errorPreview(int what, int extra);
        void onCompletion();
    }
    public void setIjkVideoViewListener(IJKVideoViewListener ijkVideoViewListener) {
        this.ijkVideoViewListener = ijkVideoViewListener;
    }

    public MotionSurfaceView getMotionSurfaceView() {
        return motionSurfaceView;
    }

    /**
     * The player is released and the renderer destroyed whenever the view leaves the window, so
     * playback afterwards needs a new setVideoURI or resume.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseView();
        Log.d(TAG, "onDetachedFromWindow: ijkVideoViewListener releaseView");
    }

    //预览相关参数
    private Context mAppContext;
    /**
     * Output folder for recorded and live-encoded MP4 files; the path ends with a separator, so
     * file names are appended directly, and startRecorder creates the folder when missing.
     */
    private static final String DEFAULTPATH      = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vmate/ijkplayer/";
    private IMediaPlayer mMediaPlayer = null;
    private MotionSurfaceView motionSurfaceView;
    private Surface mSurface;

    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Set from the saved selfie switch in startLive and from selfieSwitch; each video callback
     * checks it, so only one of the two sources reaches the muxer.
     */
    private boolean dataFromSuface;//是否采用opengl来编码，否则使用播放器回调的视频数据
    private SrsFlvMuxer srsFlvMuxer;//推流类
    /**
     * True from startLive until stopLive or a failed or lost connection; openVideo uses it with a
     * non-null muxer to turn the frame callback on for a newly created player.
     */
    private boolean isClickStartLiveStream;
    private String liveUrl;//推流地址
    private CodeAudio codeAudio;//声音编码
    /**
     * Set only after the RTMP connection succeeds; getAacData and onVideoBuffer drop their data
     * while it is false.
     */
    private boolean startSendData;
    //程式开始时间戳
    private long presentTimeUs;
    /**
     * RTMP events from the muxer. Success opens the send gate and takes the timestamp origin;
     * failure and disconnect stop audio, the surface encoder and the player's frame callback, drop
     * the muxer and post an event, while the auth and bitrate events are only logged or ignored.
     */
    private ConnectCheckerRtmp connectChecker = new ConnectCheckerRtmp() {
        @Override
        public void onConnectionSuccessRtmp() {
            Log.e(TAG, "onConnectionSuccessRtmp: livelog");
            startSendData = true;
            // Frames are stamped relative to this moment: a frame at 5,040,000 µs after a connect
            // at 5,000,000 µs is sent with 40,000.
            presentTimeUs = System.nanoTime() / 1000;
            EventBus.getDefault().post(new BroadcastActionEvent("action_live_stream_connect"));
        }

        @Override
        public void onConnectionFailedRtmp(String reason) {
            Log.e(TAG, "onConnectionFailedRtmp: livelog reason =" +reason);
            // Nulling the muxer after the encoders stop makes the next startLive build a new one.
            stopLiveCodeAudio();
            stopLiveCodeVideo();
            stopGetIjkData();
            srsFlvMuxer = null;
            isClickStartLiveStream = false;
            startSendData = false;
            EventBus.getDefault().post(new BroadcastActionEvent("action_live_stream_connect_faile"));
        }

        @Override
        public void onNewBitrateRtmp(long bitrate) {

        }

        @Override
        public void onDisconnectRtmp() {
            Log.e(TAG, "onDisconnectRtmp: livelog");
            stopLiveCodeAudio();
            stopLiveCodeVideo();
            stopGetIjkData();
            srsFlvMuxer = null;
            isClickStartLiveStream = false;
            startSendData = false;
            EventBus.getDefault().post(new BroadcastActionEvent("action_live_stream_dissconnect"));
        }

        @Override
        public void onAuthErrorRtmp() {
            Log.e(TAG, "onAuthErrorRtmp: livelog");
        }

        @Override
        public void onAuthSuccessRtmp() {
            Log.e(TAG, "onAuthSuccessRtmp: livelog");
        }
    };

    /**
     * Divisor applied to every height reported in onVideoSizeChanged.
     */
    int videoHeightDivisor = 1;
    /**
     * Reads the size from the player rather than the callback arguments and ignores a zero width
     * or height. Otherwise the renderer is resized, the listener gets the displayed width and
     * height first and the video size second, and the view relayouts.
     */
    IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,int sar_num, int sar_den) {
            mVideoWidth = mp.getVideoWidth();
            // With videoHeightDivisor at its initial 1, the height passes through unchanged.
            mVideoHeight = (mp.getVideoHeight() / videoHeightDivisor);
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                if (motionSurfaceView != null) {
                    motionSurfaceView.getMotionRender().videoSizeChange(mVideoWidth, mVideoHeight);
                    if (ijkVideoViewListener != null) {
                        //显示出来的video的宽高和实际放入surface的比例
                        ijkVideoViewListener.videoSizeChange((int) motionSurfaceView.getMotionRender().getDisplayWidth(),
                                (int) motionSurfaceView.getMotionRender().getDisplayHeight(),
                                mVideoWidth, mVideoHeight);
                    }
                }
                requestLayout();
            }
        }
    };

    /**
     * Marks both states COMPLETE, which isInPlaybackState still counts as a playback state, and
     * ends any file recording with a null argument before telling the host.
     */
    IMediaPlayer.OnCompletionListener mCompletionListener =
            new IMediaPlayer.OnCompletionListener() {
                public void onCompletion(IMediaPlayer mp) {
                    mCurrentState = STATE_COMPLETE;
                    mTargetState = STATE_COMPLETE;
                    stopRecorder(null);
                    if (ijkVideoViewListener != null) {
                        ijkVideoViewListener.onCompletion();
                    }
                }
            };

    /**
     * Marks PREPARED, resizes the renderer when both dimensions are known, and calls start only if
     * start was already requested; the two branches differ only in the resize.
     */
    IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            Log.d(TAG, "onPrepared: --------");
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();

            if (mVideoWidth != 0 && mVideoHeight != 0) {
                if (motionSurfaceView != null) {
                    motionSurfaceView.getMotionRender().videoSizeChange(mVideoWidth,mVideoHeight);
                }
                if (mTargetState == STATE_PLAYING) start();
            } else {
                if (mTargetState == STATE_PLAYING)
                    start();
            }
            // The host is told the preview started whether or not playback itself was started
            // above.
            if (ijkVideoViewListener != null) {
                ijkVideoViewListener.ijkPreviewStart();
            }
            // The camera is set from the saved selfie switch only once onSurfaceChanged has
            // recorded a non-zero surface size; otherwise it is not touched here.
            if (mSurfaceWidth!=0 && mSurfaceHeight!=0) {
                //按设置更新前后镜头
                boolean selfieSwitch = MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.selfieSwitch;
                selfieSwitch(selfieSwitch);
            }
        }
    };

    /**
     * Only logs info events; returning true tells the player each event was handled.
     */
    private IMediaPlayer.OnInfoListener mInfoListener =
            new IMediaPlayer.OnInfoListener() {
                public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
                    switch (arg1) {
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            Log.d(TAG,"MEDIA_INFO_BUFFERING_START:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            Log.d(TAG,"MEDIA_INFO_BUFFERING_END:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                            Log.d(TAG,"MEDIA_INFO_NETWORK_BANDWIDTH: " + arg2);
                            break;
                        case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                            Log.d(TAG,"MEDIA_INFO_BAD_INTERLEAVING:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                            Log.d(TAG,"MEDIA_INFO_NOT_SEEKABLE:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                            Log.d(TAG,"MEDIA_INFO_METADATA_UPDATE:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                            Log.d(TAG,"MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                            Log.d(TAG,"MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                            Log.d(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + arg2);
                            break;
                        case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                            Log.d(TAG,"MEDIA_INFO_AUDIO_RENDERING_START:");
                            break;
                        case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                            Log.d(TAG,"MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                            break;
                    }
                    return true;
                }
            };

    /**
     * Both states become ERROR, so start no longer calls the player, and the next openVideo
     * releases and replaces it; the two error codes go to the host unchanged.
     */
    private IMediaPlayer.OnErrorListener mErrorListener =
            new IMediaPlayer.OnErrorListener() {
                public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
                    Log.d(TAG, "Error: " + framework_err + "," + impl_err);
                    mCurrentState = STATE_ERROR;
                    mTargetState = STATE_ERROR;
                    if (ijkVideoViewListener !=null) {
                        ijkVideoViewListener.errorPreview(framework_err, impl_err);
                    }
                    return true;
                }
            };

    /**
     * GL surface events from MotionSurfaceView; only creation and size change act, the other three
     * callbacks do nothing.
     */
    OnRendererCallback mOnRendererCallback = new OnRendererCallback() {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.d(TAG, "onSurfaceCreated: " + mMediaPlayer);
            // A player created before the GL surface existed gets its output surface now; with no
            // player, openVideo is tried, which creates nothing while no URI is set.
            if (mMediaPlayer != null) {
                if (motionSurfaceView != null && motionSurfaceView.getMotionRender().getVideoSurfaceTexture() != null) {
                    setPlayerSurface();
                }
            } else {
                openVideo();
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The size is kept for the camera check in onPrepared. Playback starts here only if
            // start was requested and the video size equals the surface size, e.g. a 1280x720
            // video on a 1280x720 surface.
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            boolean isValidState =  (mTargetState == STATE_PLAYING);
            boolean hasValidSize = (mVideoWidth == width && mVideoHeight == height);
            if (mMediaPlayer != null && isValidState && hasValidSize) {
                start();
            }
        }
        @Override
        public void onSurfaceDestroyed() {

        }
        @Override
        public void onDrawFrame(GL10 gl) {

        }
        @Override
        public void onFrameEncoder() {

        }
    };

    private int                         mVideoWidth;
    private int                         mVideoHeight;
    private int                         mCurrentAspectRatioIndex = 0;
    private int                         mCurrentAspectRatio = s_allAspectRatio[0];

    /**
     * Holds a single entry after initRenders, so index 0 always selects RENDER_SURFACE_VIEW.
     */
    private List<Integer>               mAllRenders = new ArrayList<Integer>();
    private int                         mCurrentRenderIndex = 0;
    private int                         mCurrentRender = RENDER_NONE;

    /**
     * Every constructor ends in initVideoView, so the surface view and both encoders exist before
     * any other method runs.
     */
    public IjkVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);

    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView(context);
    }

    /**
     * Builds the surface view and both encoders. The encoders are bound to the render's textures
     * and output size only if the textures already exist; either way their frame listeners and
     * this view's render callback are registered with the surface view before it is added as a
     * child.
     */
    public void initVideoView(Context context) {
        mAppContext = context.getApplicationContext();

        motionSurfaceView = new MotionSurfaceView(context);
        codeRunnable = new CodeRunnable(context,true);
        liveCodeVideo = new CodeRunnableLiveVideo(context,false);
        Log.d(TAG, "initVideoView: motionSurfaceView.getMotionRender().getTextureIds() = "+motionSurfaceView.getMotionRender().getTextureIds());
        if(motionSurfaceView.getMotionRender().getTextureIds()!=null) {
            codeRunnable.init(motionSurfaceView.getMotionRender().getTextureIds(),
                    motionSurfaceView.getMotionRender().getOutputWidth(),
                    motionSurfaceView.getMotionRender().getOutputHeight());
            liveCodeVideo.init(motionSurfaceView.getMotionRender().getTextureIds(),
                    motionSurfaceView.getMotionRender().getOutputWidth(),
                    motionSurfaceView.getMotionRender().getOutputHeight());
        }
        motionSurfaceView.setCodeRunnableListener(
                codeRunnable.getOnCodeRunnableListener());
        motionSurfaceView.setLiveRunnableListener(
                liveCodeVideo.getOnCodeRunnableListener());
        motionSurfaceView.setCameraRenderCallback(mOnRendererCallback);

        initRenders();

        // Zero marks the video size as unknown; the size callbacks skip resizing until the player
        // reports both values.
        mVideoWidth = 0;
        mVideoHeight = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mCurrentState = STATE_IDLE;
        mTargetState  = STATE_IDLE;
    }

    /**
     * Clearing first means the list always ends with the single RENDER_SURFACE_VIEW entry, however
     * often this runs.
     */
    private void initRenders() {
        mAllRenders.clear();
        if (mAllRenders.isEmpty()) {
            mAllRenders.add(RENDER_SURFACE_VIEW);
        }

        mCurrentRender = mAllRenders.get(mCurrentRenderIndex);
        setRender();
    }

    /**
     * Centers the surface view at its wrapped size. It is added once, from initRenders; Android
     * throws when adding a view that already has a parent.
     */
    private void setRender() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        motionSurfaceView.setLayoutParams(lp);
        addView(motionSurfaceView);

    }

    /**
     * Wraps the render's SurfaceTexture in a new Surface and hands it to the player before
     * releasing the previous one, so the player is never left pointing at a released Surface.
     */
    private void setPlayerSurface() {
        Surface surface = new Surface(motionSurfaceView.getMotionRender().getVideoSurfaceTexture());
        mMediaPlayer.setSurface(surface);
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = surface;
    }

    /**
     * Accepts any string Uri.parse takes and opens it at once.
     */
    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, null);
    }

    /**
     * Stores the source and opens it immediately; the layout request lets the view resize for the
     * new content.
     */
    private void setVideoURI(Uri uri, Map<String, String> headers) {
        mUri = uri;
        mHeaders = headers;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Reopens the stored URI; with a player still PREPARING this returns early, and a player in
     * any other non-idle state is replaced.
     */
    public void resume() {
        openVideo();
    }

    /**
     * The listener is told before the player stops, and restart is passed on to it. Any
     * exception is only printed.
     */
    public void stopPlayback(boolean restart) {
        try {
            if (mMediaPlayer != null) {
                if (null != ijkVideoViewListener) {
                    ijkVideoViewListener.ijkPreviewstop(restart);
                }
                // Stop comes before release, and nulling the reference makes the next openVideo
                // create a new player.
                mMediaPlayer.stop();

                mMediaPlayer.release();
                mMediaPlayer = null;
                mCurrentState = STATE_IDLE;
                mTargetState = STATE_IDLE;
                // Gives up the audio focus openVideo requested with the same null listener.
                AudioManager am = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
                am.abandonAudioFocus(null);
                if (motionSurfaceView != null && motionSurfaceView.getMotionRender() != null) {
                    motionSurfaceView.getMotionRender().onStop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops playback with restart true, then stops and destroys the renderer; exceptions are only
     * printed, so detaching goes on.
     */
    private void releaseView() {
        if (motionSurfaceView!=null && motionSurfaceView.getMotionRender() !=null) {
            try {
                stopPlayback(true);
                motionSurfaceView.getMotionRender().onStop();
                motionSurfaceView.getMotionRender().onDestroy(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests music audio focus, then builds or reuses a player, attaches the listeners, sets the
     * source and starts async preparation; the result arrives later in onPrepared or onError.
     */
    private void openVideo() {
        AudioManager am = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            // A second prepareAsync is not issued while one is pending. An idle player is reused;
            // in any other state it is released and a new one is created.
            if (mMediaPlayer != null){
                if (mCurrentState == STATE_PREPARING) {
                    return;
                }
                if (mCurrentState != STATE_IDLE) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    mCurrentState = STATE_IDLE;
                }
            }
            if (mMediaPlayer == null) {
                mMediaPlayer = createPlayer();
            }
            // createPlayer returns null while no URI is set.
            if(mMediaPlayer == null){
                return;
            }

            // Listeners are set on every call because a newly created player has none.
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnVideoBufferListener(this);

            // A player created during a live stream delivers raw frames to onVideoBuffer again.
            if (isClickStartLiveStream && srsFlvMuxer !=null) {
                mMediaPlayer.setVideoCallBack(true);
            }
            mMediaPlayer.setDataSource(mAppContext, mUri, mHeaders);
            // Without a SurfaceTexture yet, the surface is attached later by onSurfaceCreated.
            if (motionSurfaceView != null && motionSurfaceView.getMotionRender().getVideoSurfaceTexture() !=null) {
                setPlayerSurface();
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);

            mMediaPlayer.prepareAsync();
            // Set only after prepareAsync returns; an exception before it sets both states to
            // ERROR instead.
            mCurrentState = STATE_PREPARING;
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.w(TAG, "Unable to open content: " + mUri, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            Log.w(TAG, "Unable to open content: " + mUri, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
        }
    }

    public boolean isClickStartLiveStream() {
        return isClickStartLiveStream;
    }

    /**
     * Turns off the player's frame callback and closes the send gate; the muxer itself is not
     * touched.
     */
    private void stopGetIjkData(){
        Log.d("livelog", "stopGetIjkData: ");
        if (mMediaPlayer !=null) {
            mMediaPlayer.setVideoCallBack(false);
        }
        startSendData = false;
    }

    /**
     * Overwrites the codeAudio reference, so an earlier instance must be stopped first, as
     * startLive does; failures are only printed.
     */
    private void startLiveCodeAudio(){
        Log.d("livelog", "startLiveCodeAudio ");
        try {
            codeAudio = new CodeAudio(null, this,true);
            // The 44100 here matches the sample rate startLive gives the muxer.
            codeAudio.prepare(1,44100,false,1.0f,null);
            codeAudio.startRecord();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void stopLiveCodeAudio() {
        Log.d("livelog", "stopLiveCodeAudio: ");
        if (codeAudio !=null){
            codeAudio.stopRecord();
            codeAudio = null;
        }
    }

    /**
     * Passes the surface view's EGL context and render output size to the live encoder, then gives
     * the muxer the same size. It dereferences srsFlvMuxer, so it runs only after a muxer exists,
     * as in startLive and selfieSwitch.
     */
    private void startLiveCodeVideo() {
        Log.d(TAG, "startLiveCodeVideo: ");
        if (liveCodeVideo !=null) {
            EGLContext eglSurfaceContext = motionSurfaceView.getEglContext();
            StringBuilder mVideoPath = new StringBuilder(DEFAULTPATH);
            mVideoPath.append("VID_");
            mVideoPath.append(System.nanoTime());
            mVideoPath.append(".mp4");

            int outputWidth = motionSurfaceView.getMotionRender().getOutputWidth();
            int outputHeight = motionSurfaceView.getMotionRender().getOutputHeight();
            // The fifth argument is three times the output pixel count, e.g. 1280x720 gives
            // 2,764,800.
            CodeBase.MediaInfo info = new CodeBase.MediaInfo(eglSurfaceContext, mVideoPath.toString(), outputWidth, outputHeight,
                    (outputHeight * outputWidth) * 3, 25, 1, 1, 44100);
            liveCodeVideo.prepareRecord(info,false,this);
            liveCodeVideo.startRecord();
            srsFlvMuxer.setVideoResolution(outputWidth, outputHeight);
        }
    }

    private void stopLiveCodeVideo() {
        Log.d("livelog", "stopLiveCodeVideo ");
        if (liveCodeVideo !=null){
            liveCodeVideo.stopRecord(false);
        }
    }

    /**
     * During a live stream, first switches the video source: true moves it to the surface encoder
     * and turns off the player's frame callback, false does the reverse. Then the front camera is
     * opened or closed and the renderer is resized to the current video; exceptions are only
     * printed.
     */
    public void selfieSwitch(boolean open) {
        Log.d("livelog", "selfieSwitch  open ="+open+",isClickStartLiveStream ="+isClickStartLiveStream);
        if (srsFlvMuxer!=null && isClickStartLiveStream) {
            srsFlvMuxer.setDataFromSurface(open);
            dataFromSuface = open;
            if (mMediaPlayer != null) {
                mMediaPlayer.setVideoCallBack(!dataFromSuface);
            }
            if (dataFromSuface){
                startLiveCodeVideo();
            }else {
                stopLiveCodeVideo();
            }
        }
        try {
            if (open) {
                motionSurfaceView.getMotionRender().openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }else {
                motionSurfaceView.getMotionRender().closeCamera(true);
            }
            motionSurfaceView.getMotionRender().videoSizeChange(mVideoWidth,mVideoHeight);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    /**
     * The player callback is turned off and the muxer stopped before the encoders; each step
     * checks for null, so it can be called when no stream is running.
     */
    public void stopLive(){
        Log.d("livelog",  "stopLive: ");
        if (mMediaPlayer !=null) {
            mMediaPlayer.setVideoCallBack(false);
        }
        if (srsFlvMuxer !=null){
            srsFlvMuxer.stop();
        }
        stopLiveCodeAudio();
        stopLiveCodeVideo();
        srsFlvMuxer = null;
        startSendData = false;
        isClickStartLiveStream = false;
    }

    /**
     * Starts a stream to rtmpUrl. The video source comes from the saved selfie switch: the surface
     * encoder at the render's output size, or the player's raw frames at the video's own size. Old
     * encoders are stopped first, audio starts in both cases, and sending waits for
     * onConnectionSuccessRtmp.
     */
    public void startLive(String rtmpUrl) {
        dataFromSuface = MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.selfieSwitch;
        Log.d("livelog",  "startLive: dataFromSuface ="+dataFromSuface);
        if (mMediaPlayer !=null) {
            mMediaPlayer.setVideoCallBack(!dataFromSuface);
        }
        // A muxer kept from an earlier call is reused; stopLive and the connection callbacks null
        // it so the next call builds a fresh one.
        if (srsFlvMuxer ==null) {
            srsFlvMuxer = new SrsFlvMuxer(connectChecker);
        }
        stopLiveCodeAudio();
        stopLiveCodeVideo();
        if (dataFromSuface) {

            startLiveCodeVideo();
        }else {
            // For player frames the muxer gets the decoded video size rather than the render's
            // output size.
            srsFlvMuxer.setVideoResolution(mVideoWidth, mVideoHeight);
        }
        startLiveCodeAudio();
        srsFlvMuxer.setIsStereo(true);
        srsFlvMuxer.setSampleRate(44100);
        liveUrl = rtmpUrl;
        // Zeroed here; the real origin is taken when the connection succeeds.
        presentTimeUs = 0;
        isClickStartLiveStream = true;
        srsFlvMuxer.start(rtmpUrl);

    }

    /**
     * When the surface encoder fails, the saved switch is turned off and the stream falls back to
     * player frames, with the front camera closed.
     */
    @Override
    public void startSurfaceCodeError() {
        MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.selfieSwitch = false;
        selfieSwitch(false);
    }

    /**
     * Codec config reaches the muxer only while the surface source is active.
     */
    @Override
    public void onSurfaceSpsPps(ByteBuffer sps, ByteBuffer pps) {
        if (dataFromSuface && srsFlvMuxer!=null) {
            srsFlvMuxer.setSpsPPs(sps, pps);
        }
    }

    /**
     * Restamps the frame relative to presentTimeUs before the source check, so the BufferInfo is
     * changed even when the frame is then dropped.
     */
    @Override
    public void getSurfaceVideoData(ByteBuffer outBuffer, MediaCodec.BufferInfo bufferInfo) {
        if (bufferInfo!=null) {
            bufferInfo.presentationTimeUs = System.nanoTime()/1000 - presentTimeUs;
        }
        if (dataFromSuface && srsFlvMuxer!=null) {
            srsFlvMuxer.sendVideo(outBuffer, bufferInfo);
        }
    }

    /**
     * AAC frames pass only after the connection succeeded; their timestamps are left as the
     * encoder set them.
     */
    @Override
    public void getAacData(ByteBuffer outBuffer, MediaCodec.BufferInfo bufferInfo) {
        if (startSendData) {
            if (srsFlvMuxer != null) {
                srsFlvMuxer.sendAudio(outBuffer, bufferInfo);
            }
        }
    }

    /**
     * Raw player frames are wrapped without copying and sent whole, with the format value stored
     * in the flags field and a timestamp relative to the connect time; only the player source, a
     * live muxer and a made connection let them through.
     */
    @Override
    public void onVideoBuffer(byte[] buffer, int width, int height, int format, int arg) {
        if (!dataFromSuface && srsFlvMuxer!=null && startSendData) {
            ByteBuffer bb = ByteBuffer.wrap(buffer);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            bufferInfo.presentationTimeUs = System.nanoTime()/1000 - presentTimeUs;
            bufferInfo.flags = format;
            bufferInfo.size = buffer.length;
            bufferInfo.offset = 0;
            srsFlvMuxer.sendVideo(bb, bufferInfo);
        }

    }

    /**
     * A null player is ignored; a null holder clears the player's display instead of binding.
     */
    private void bindSurfaceHolder(IMediaPlayer mp, IRenderView.ISurfaceHolder holder) {
        if (mp == null)
            return;

        if (holder == null) {
            mp.setDisplay(null);
            return;
        }

        holder.bindToMediaPlayer(mp);
    }

    /**
     * 恢复到原始比例
     */
    public void formatFullScreen() {
        // After the renderer resets its scale, the host gets the new display size in the same
        // argument order onVideoSizeChanged uses.
        if (motionSurfaceView !=null && motionSurfaceView.getMotionRender() !=null) {
            motionSurfaceView.getMotionRender().formatFullScreen();
            if (ijkVideoViewListener!=null) {
                ijkVideoViewListener.videoSizeChange((int) motionSurfaceView.getMotionRender().getDisplayWidth(),
                        (int) motionSurfaceView.getMotionRender().getDisplayHeight(),
                        mVideoWidth, mVideoHeight);
            }
        }
    }

    /**
     * Always records the wish to play; the player only starts now in PREPARED, PLAYING or
     * COMPLETE, and otherwise later from onPrepared or onSurfaceChanged.
     */
    private void start() {
        Log.d(TAG, "start: -------------");
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    /**
     * Reports only the file recorder; live encoding is not counted.
     */
    public boolean isRecoding() {
        if (codeRunnable == null) {
            return false;
        }
        return codeRunnable.isRecoding();
    }

    /**
     * True in PREPARED, PLAYING and COMPLETE while a player exists.
     */
    private boolean isInPlaybackState() {
        return (mMediaPlayer != null && mCurrentState!=STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
    }

    /**
     * Returning false leaves touch and trackball events unconsumed, so they go to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns null while no URI is set, so setVideoURI must come first. Otherwise builds an
     * IjkMediaPlayer with native logging cut to fatal and every option set before the data source
     * is given in openVideo.
     */
    public IMediaPlayer createPlayer() {
        IjkMediaPlayer ijkMediaPlayer = null;
        if (mUri != null) {
            ijkMediaPlayer = new IjkMediaPlayer();
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_FATAL);

            // Asks for MediaCodec decoding with 32-bit RGB overlay output; mediacodec_ndk is set
            // to 0.
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "mediacodec", 1);
            int pixelFormat = IjkMediaPlayer.SDL_FCC_RV32;
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "overlay-format", pixelFormat);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "mediacodec_ndk"   ,0);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "av_sync_index"  ,0);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "av_sync_video_no_limit"   ,1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "mediacodec_release_output"  ,0);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "change_size_from_mediacodec"   ,1);

//设置播放前的最大探测时间
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
//每处理一个packet后刷新io上下文
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
//是否开启预缓冲，一般直播项目会开启，达到秒开的效果，不过带来了播放丢帧卡顿的体验
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
//每次都会清理DNS缓存
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L);
//限制读取的数据量，如果网络状态差的话，会带来播放准备的时间过长
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240L);
//断线重连
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5L);
            return ijkMediaPlayer;
        }
        return ijkMediaPlayer;
    }

    //仅在自拍开关打开时录制
    public void startRecorder() {
        // A local shadows the field, so recording reads the saved switch without changing the live
        // source.
        boolean dataFromSuface = MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.selfieSwitch;
        if (!dataFromSuface) {
            // Clears the shared forward path so no earlier file name is left there.
            Communication.getInstance().forwardVideoPath = null;
            return;
        }
        File rootDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Vmate/ijkplayer");
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }

        // The path is published to Communication before recording starts; nanoTime in the name
        // makes each call produce a new file name.
        EGLContext eglSurfaceContext = motionSurfaceView.getEglContext();
        StringBuilder mVideoPath = new StringBuilder(DEFAULTPATH);
        mVideoPath.append("VID_");
        mVideoPath.append(System.nanoTime());
        mVideoPath.append(".mp4");
        Communication.getInstance().forwardVideoPath = mVideoPath.toString();

        int outputWidth = motionSurfaceView.getMotionRender().getOutputWidth();
        int outputHeight = motionSurfaceView.getMotionRender().getOutputHeight();
        CodeBase.MediaInfo info = new CodeBase.MediaInfo(eglSurfaceContext, mVideoPath.toString(), outputWidth, outputHeight,
                (outputHeight*outputWidth)*3, 25,
                1, 1, 44100);
        codeRunnable.prepareRecord(info,true);
        codeRunnable.startRecord();
    }

    /**
     * Stops the file recorder and clears the render's EGL context; onCompletion calls it with
     * null.
     */
    public void stopRecorder(String dataVideo) {
        codeRunnable.stopRecord(true,dataVideo);
        motionSurfaceView.getMotionRender().setEglContext(null);
    }

    private PreviewThread.OnTimeLapseListener onTimeLapseListener;
    public void setOnTimeLapseListener(PreviewThread.OnTimeLapseListener timeLapseListener){
        this.onTimeLapseListener = timeLapseListener;
    }

    /**
     * Samples frames at scale 0.2 for the listener given to setOnTimeLapseListener, which is read
     * here, so it must be set first; no black frames are added.
     */
    public void startDelay(){
        codeRunnable.setFrameScale(0.2f);
        codeRunnable.setOnTimeLapseListener(onTimeLapseListener);
        codeRunnable.setAddBlackFrame(false);
        codeRunnable.startPreviewThread();
    }
    /**
     * Stops the thread first, then drops the listener.
     */
    public void stopDelay(){
        codeRunnable.stopPreviewThread();
        codeRunnable.setOnTimeLapseListener(null);
    }

    public void startTrack(RectF rect, CodeRunnable.onTrackRectFCallback  callback){
        // Unless the status is TRACK_STOP, the running tracker is stopped, one frame is requested
        // and the tracker is destroyed before a new one is created.
        if (codeRunnable.getTrack_status() != CodeRunnable.TRACK_STOP) {
            stopTrack();
            motionSurfaceView.requestFrame();
            destroyTrack();
        }
        //开始 （初始化追踪器）
        createdTrack();
        // Frame scale, rectangle and callback are all set before the preview thread is started.
        codeRunnable.setFrameScale(0.2f);
        codeRunnable.startTracking(rect);
        codeRunnable.setOnTrackRectFCallback(callback);
        codeRunnable.startPreviewThread();
    }

    public void stopTrack(){
        // With status TRACK_STOP, only the tracker is destroyed; the preview thread and callback
        // are left alone.
        if(codeRunnable.getTrack_status() == CodeRunnable.TRACK_STOP){
            destroyTrack();
            return;
        }
        // Order: the thread stops, then tracking, then the callback is cleared, and the tracker is
        // destroyed last.
        codeRunnable.stopPreviewThread();
        codeRunnable.stopTracking();
        codeRunnable.setOnTrackRectFCallback(null);
        //销毁追踪器
        destroyTrack();
    }
    /**
     * 创建追踪器
     */
    public void createdTrack() {
        codeRunnable.initTracker();
    }

    /**
     * 销毁追踪器
     */
    public void destroyTrack() {
        codeRunnable.destroyTracker();
    }


}
