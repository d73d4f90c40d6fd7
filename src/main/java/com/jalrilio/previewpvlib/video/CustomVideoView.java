package com.jalrilio.previewpvlib.video;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dalsavia.R;

import unnamed.ColorUtils;
import unnamed.VideoClickListener;
import unnamed.VideoCompleteListener;
import unnamed.VideoPlayStartListener;
import unnamed.VideoReplayListener;
import unnamed.ViewUtils;

public class CustomVideoView extends FrameLayout implements SeekBar.OnSeekBarChangeListener, Animator.AnimatorListener, View.OnTouchListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    public FrameLayout rootLayout;
    public FrameLayout controlLayout;
    public MyVideoView videoView;
    public FrameLayout bottomLayout;
    public ImageView controlPlayView;
    public TextView currentTimeView;
    public SeekBar seekBar;
    public TextView totalTimeView;
    public ImageView scaleView;
    public int viewHeight;
    public int duration;
    public Timer progressTimer;
    public TextView replayView;
    public ProgressHandler progressHandler;
    public boolean controlsVisible = true;
    public boolean isAnimating = false;

    public boolean canSeek = true;

    public TextView netStateView;
    public ProgressBar progressBar;

    /**
     * Furthest position in ms that may be dragged to while canSeek is false.
     */
    public int maxProgress = 0;
    public boolean isCompleted = false;
    public VideoClickListener clickListener;

    public VideoReplayListener replayListener;
    public TextView errorView;

    public int currentProgress = 0;

    public VideoCompleteListener completeListener;


    public VideoPlayStartListener playStartListener;

    public CustomVideoView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The child views are looked up only here, so they exist only for instances inflated from
        // XML.
        init();
        initEvent();
    }

    //进行界面展示的初始化
    public final void init() {
        //通过LayoutInflater的inflate方法进行加载布局文件
        viewHeight = SizeUtils.dp2px(235.0F);
        LayoutInflater inflater = LayoutInflater.from(context);
        //获取layout视图
        View inflateView = inflater.inflate(R.layout.custom_video_view_layout, null);
        //设置视图初始化属性
        rootLayout = inflateView.findViewById(R.id.mRootLayout);
        controlLayout = inflateView.findViewById(R.id.mControlLayout);
        videoView = inflateView.findViewById(R.id.mVideoView);
        bottomLayout = inflateView.findViewById(R.id.mBottomLayout);
        controlPlayView = inflateView.findViewById(R.id.mControlPlayView);
        currentTimeView = inflateView.findViewById(R.id.mCurrentTimeView);
        seekBar = inflateView.findViewById(R.id.mSeekBar);
        totalTimeView = inflateView.findViewById(R.id.mTotalTimeView);
        scaleView = inflateView.findViewById(R.id.mScaleView);
        replayView = inflateView.findViewById(R.id.mReplayView);
        dragTimeView = inflateView.findViewById(R.id.mDragTimeView);
        progressBar = inflateView.findViewById(R.id.mProgressBar);
        netStateView = inflateView.findViewById(R.id.mNetStateView);
        errorView = inflateView.findViewById(R.id.mErrorVideoView);
        //添加布局到自定义视图当中
        addView(inflateView);
        // The controls stay disabled until startPlayback enables them after preparation.
        seekBar.setEnabled(false);
        controlPlayView.setEnabled(false);
        progressHandler = new ProgressHandler(Looper.getMainLooper());
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    //初始化控件的点击事件
    @SuppressLint("ClickableViewAccessibility")
    public final void initEvent() {
        controlPlayView.setOnClickListener(v -> togglePlayPause());

        seekBar.setOnSeekBarChangeListener(this);

        scaleView.setOnClickListener(v -> toggleOrientation());

        rootLayout.setOnClickListener(v -> toggleControls());


        rootLayout.setOnTouchListener(this);
        replayView.setOnClickListener(v -> {
            setReplayVisible(false);
            replayVideo();
        });

        // Retrying from an error resumes at the seek bar's position.
        errorView.setOnClickListener(v -> resumeVideo());

        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
    }

    public final void replayVideo() {
        startProgressTimer();
        seekBar.setProgress(0);
        videoView.seekTo(0);
        videoView.start();
        setPlayIcon(R.drawable.party_video_pause);
        if (replayListener != null) {
            replayListener.onReplay();
        }
    }

    public final void togglePlayPause() {
        if (videoView.isPlaying()) {
            // The progress timer keeps running while paused, and the handler skips its ticks.
            videoView.pause();
            setPlayIcon(R.drawable.party_video_play);
        } else {
            videoView.start();
            setPlayIcon(R.drawable.party_video_pause);
            setReplayVisible(false);
            startProgressTimer();
        }
    }

    public void resumeVideo() {
        // Playback continues from the seek bar's position, not from the player's own position.
        videoView.seekTo(seekBar.getProgress());
        videoView.start();
        setPlayIcon(R.drawable.party_video_pause);
        startProgressTimer();
    }

    public void pauseVideo() {
        videoView.pause();
        setPlayIcon(R.drawable.party_video_play);
        stopProgressTimer();
        showControls();
    }

    public final void setReplayVisible(boolean visible) {
        ViewUtils.setVisible(replayView, visible);
        if (visible) {
            // Dims the control layer to 0.89 alpha behind the replay button. A color of 0 is fully
            // transparent.
            setControlBackground(ColorUtils.adjustAlpha(Color.parseColor("#343434"), 0.89f));
        } else {
            setControlBackground(0);
        }
    }


    // 进行控制栏的隐藏与显示
    public final void toggleControls() {

        if (isAnimating) {
            return;
        }

        if (controlsVisible) {
            if (clickListener != null) {
                clickListener.onVideoClick(false);
            }
            hideControls();
        } else {
            if (clickListener != null) {
                clickListener.onVideoClick(true);
            }
            showControls();
        }
    }

    /**
     * The only caller in this class, toggleControls, checks that the controls are visible first.
     */
    public void hideControls() {
        isAnimating = true;

        PropertyValuesHolder alphaProperty = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(bottomLayout, alphaProperty);

        animator.setDuration(300);
        animator.start();

        animator.addListener(this);
    }

    public void showControls() {
        // Without this guard, an extra animation end would flip controlsVisible to false while the
        // controls are shown.
        if (controlsVisible) {
            return;
        }
        isAnimating = true;

        PropertyValuesHolder alphaProperty = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(bottomLayout, alphaProperty);

        animator.setDuration(300);
        animator.start();

        animator.addListener(this);
    }

    public int videoWidth = 0, videoHeight = 0, screenWidth = 0;

    //视频加载成功
    @SuppressLint("SetTextI18n")
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        duration = videoView.getDuration();
        totalTimeView.setText(formatTime(duration));
        // Progress values are positions in milliseconds, so the bar position can be passed
        // straight to seekTo.
        seekBar.setMax(duration);

        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();

        screenWidth = ScreenUtils.getScreenWidth();

        adjustVideoLayout();

        startPlayback();
        ViewUtils.setVisible(progressBar, false);
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    ViewUtils.setVisible(progressBar, true);
                    ViewUtils.setVisible(netStateView, true);
                    // Buffering pauses playback and shows the controls. BUFFERING_END resumes from
                    // the seek bar's position.
                    pauseVideo();
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    ViewUtils.setVisible(progressBar, false);
                    ViewUtils.setVisible(netStateView, false);
                    resumeVideo();
                    break;
                case 703: // MEDIA_INFO_NETWORK_BANDWIDTH, extra in kbps
                    netStateView.setText(extra + "kb/s");
                    break;
            }
            return false;
        });
    }

    /**
     * Shrinks the video to fit inside screenWidth by viewHeight while keeping its aspect ratio,
     * and never enlarges it. For example, with a 1920x1080 video, screenWidth 1080 and viewHeight
     * 700, scale is max(1.778, 1.543) = 1.778, which gives 1080x608. A video that already fits
     * keeps its current layout params.
     */
    public final void adjustVideoLayout() {
        int maxWidth = screenWidth;
        int maxHeight = viewHeight;

        if (videoWidth > maxWidth || videoHeight > maxHeight) {
            float scaleX = (float) videoWidth / maxWidth;
            float scaleY = (float) videoHeight / maxHeight;
            float scale = Math.max(scaleX, scaleY);

            int newWidth = (int) Math.ceil(videoWidth / scale);
            int newHeight = (int) Math.ceil(videoHeight / scale);

            LayoutParams params = new LayoutParams(newWidth, newHeight);
            params.gravity = Gravity.CENTER;
            videoView.setLayoutParams(params);
        }
    }


    public final void startPlayback() {
        videoView.start();
        // A position set through setCurrentProgress before preparation is resumed here. Zero means
        // play from the start.
        if (currentProgress != 0) {
            videoView.seekTo(currentProgress);
        }
        controlPlayView.setEnabled(true);
        seekBar.setEnabled(true);
        setPlayIcon(R.drawable.party_video_pause);
        startProgressTimer();

        if (playStartListener != null) {
            playStartListener.start();
        }
    }

    /**
     * Partial seconds are dropped, and the hour field appears only from one hour up. For example,
     * 65000 gives "01:05" and 3725000 gives "01:02:05".
     */
    @SuppressLint("DefaultLocale")
    public final String formatTime(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int mins = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours <= 0) {
            return String.format("%02d:%02d", mins, secs);
        }
        return String.format("%02d:%02d:%02d", hours, mins, secs);
    }

    /**
     * Fires immediately and then every 100 ms.
     */
    public final void startProgressTimer() {
        // One timer at a time: a running one is stopped before its replacement starts.
        stopProgressTimer();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                progressHandler.sendEmptyMessage(100);
            }
        }, 0, 100);
    }

    public final void setPlayIcon(int resId) {
        controlPlayView.setImageResource(resId);
    }

    /**
     * Uses the full screen height as the new bound, then fits the video to it again.
     */
    public void setFullScreenLayout() {
        this.viewHeight = ScreenUtils.getScreenHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, viewHeight);
        setLayoutParams(params);
        adjustVideoLayout();
    }

    //实现的是动画触发方法
    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * Each hide or show animation flips controlsVisible exactly once. isAnimating blocks
     * toggleControls for the whole 300 ms so two flips cannot overlap.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        isAnimating = false;
        controlsVisible = !controlsVisible;

        bottomLayout.setEnabled(!controlsVisible);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        currentTimeView.setText(formatTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // The bar follows the finger, not the player, until the drag ends.
        stopProgressTimer();
        // The timer is stopped even when seeking is disallowed, because onStopTrackingTouch always
        // restarts it.
        if (!canSeek) {
            return;
        }

        setDragTimeVisible(true);
        setDragTime(seekBar.getProgress());
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // What has been played so far counts as watched, whichever way the bar was dragged.
        if (maxProgress < currentProgress) {
            maxProgress = currentProgress;
        }

        if (!canSeek) {
            if (seekBar.getProgress() > maxProgress) {
                if (!isCompleted) {
                    this.seekBar.setProgress(maxProgress);
                    ToastUtils.showShort("该视频不支持快进观看");
                }
            }
        }

        setDragTimeVisible(false);
        videoView.seekTo(this.seekBar.getProgress());
        setPlayIcon(R.drawable.party_video_pause);
        startProgressTimer();
    }

    /**
     * Ticks arrive from the Timer thread and are handled on the main looper, because the seek bar
     * must be touched on the UI thread. Message code 100 is shared with startProgressTimer and
     * stopProgressTimer.
     */
    public class ProgressHandler extends Handler {

        public ProgressHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            // Ticks are ignored while the video is not playing, so pausing leaves the bar where it
            // is even if the timer keeps running.
            if (msg.what == 100 && getVideoView(CustomVideoView.this).isPlaying()) {
                // 获取视频播放进度
                int currentPosition = getVideoView(CustomVideoView.this).getCurrentPosition();
                setProgressValue(CustomVideoView.this, currentPosition);
                getSeekBar(CustomVideoView.this).setProgress(getCurrentProgress(CustomVideoView.this));
            }
        }
    }


    public static int setProgressValue(CustomVideoView videoView, int currentPosition) {
        videoView.currentProgress = currentPosition;
        return videoView.currentProgress;
    }

    public static SeekBar getSeekBar(CustomVideoView mVideoView) {
        return mVideoView.seekBar;
    }

    public static MyVideoView getVideoView(CustomVideoView mVideoView) {
        return mVideoView.videoView;
    }

    public static int getCurrentProgress(CustomVideoView mVideoView) {
        return mVideoView.currentProgress;
    }

    public static ProgressHandler getProgressHandler(CustomVideoView customVideoView) {
        return customVideoView.progressHandler;
    }

    public final void stopProgressTimer() {
        if (progressTimer == null) {
            return;
        }
        progressTimer.cancel();
        progressTimer.purge();
        progressTimer = null;
        // Also drops ticks already queued, so the bar does not move after the stop.
        progressHandler.removeMessages(100);
    }

    public final void setScaleVisible(boolean visible) {
        if (visible) {
            scaleView.setVisibility(View.VISIBLE);
        } else {
            scaleView.setVisibility(View.INVISIBLE);
        }
    }

    public final void setControlBackground(int color) {
        controlLayout.setBackgroundColor(color);
    }

    public TextView dragTimeView;

    public boolean canMoveScreen = false;

    public final void setDragTimeVisible(boolean visible) {

        if (!canMoveScreen) {
            return;
        }

        if (visible) {
            dragTimeView.setVisibility(VISIBLE);
        } else {
            dragTimeView.setVisibility(GONE);
        }
    }


    private void setDragTime(int progress) {
        if (!canMoveScreen) {
            return;
        }

        dragTimeView.setText(formatTime(progress));
    }

    public Context context;

    public final void toggleOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public float touchStartX;
    /**
     * Target position in ms of a screen drag, or -1 when no drag is pending.
     */
    public int pendingSeekTime = -1;
    public int seekPosition;

    /**
     * Returning false lets the root layout's click listener still toggle the controls. On
     * ACTION_UP after a drag, returning true consumes the event so the click does not also fire.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (videoView.isPlaying()) {
                    touchStartX = event.getRawX();
                    seekPosition = videoView.getCurrentPosition();
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!canMoveScreen || !videoView.isPlaying()) {
                    return false;
                }
                handleDrag(event);
                break;
            case MotionEvent.ACTION_UP:
                // A value of -1 means no screen drag happened since the last seek.
                if (pendingSeekTime != -1) {
                    setDragTimeVisible(false);
                    videoView.seekTo(pendingSeekTime);
                    pendingSeekTime = -1;
                    if (controlsVisible) {
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Each handled move event steps the target by exactly 1000 ms, however far the finger moved.
     * touchStartX is reset each time, so three move events of 5 px to the right, starting at 10000
     * ms, give 13000. The result is clamped to the range 0..duration.
     */
    public final void handleDrag(MotionEvent event) {
        float currentX = event.getRawX();
        float deltaX = currentX - touchStartX;

        if (Math.abs(deltaX) > 1) {
            touchStartX = currentX;
            if (deltaX > 1) {
                seekPosition += 1000;
                if (seekPosition > duration) {
                    seekPosition = duration;
                }
                pendingSeekTime = seekPosition;
            } else if (deltaX < -1) {
                seekPosition -= 1000;
                if (seekPosition < 0) {
                    seekPosition = 0;
                }
                pendingSeekTime = seekPosition;
            }
            setDragTimeVisible(true);
            setDragTime(pendingSeekTime);
        }
    }

    public void setCanMoveScreen(boolean canMoveScreen) {
        this.canMoveScreen = canMoveScreen;
    }

    public void setVideoUrl(String url) {
        // The controls are disabled until the new source is prepared and startPlayback runs.
        controlPlayView.setEnabled(false);
        seekBar.setEnabled(false);
        videoView.setVideoURI(Uri.parse(url));
        videoView.setOnPreparedListener(this);
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopProgressTimer();
        ViewUtils.setVisible(errorView, true);
        ViewUtils.setVisible(progressBar, false);
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Never reset in this class, so once the video completes, forward drags are no longer
        // limited.
        isCompleted = true;
        stopProgressTimer();
        setReplayVisible(true);
        showControls();
        setPlayIcon(R.drawable.party_video_play);
        if (completeListener != null) {
            completeListener.onComplete();
        }
    }

    public void setCanMoveSeek(boolean canSeek) {
        this.canSeek = canSeek;
    }

    public void setScale(boolean visible) {
        setScaleVisible(visible);
    }

    public void setVideoCompleteListener(VideoCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void setVideoPlayStartListener(VideoPlayStartListener startListener) {
        this.playStartListener = startListener;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    public void setVideoClickListener(VideoClickListener videoClickListener) {
        this.clickListener = videoClickListener;
    }

    public void setVideoRePlayListener(VideoReplayListener videoReplayListener) {
        this.replayListener = videoReplayListener;
    }
}
