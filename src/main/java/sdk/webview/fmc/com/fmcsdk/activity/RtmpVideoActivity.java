/*
 * Plays a live video stream whose URL and descriptive fields come from the launching intent, using
 * an IjkVideoView, and lets the user switch to a landscape full-screen layout. init runs audio
 * setup, then view setup, then player setup, and that order matters because initVideo reads mUrl
 * and mVideoView, which initView fills. A loading overlay is shown while buffering and hidden once
 * frames render. Playback is stopped in onStop and the URI set again in onRestart, while audio
 * focus is requested in onResume and given up in onStop.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldalio.uniplugin.ifmmodule.R;

import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.videoview.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class RtmpVideoActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titlebar;
    private LinearLayout ll_bottom;
    private RelativeLayout rl_top;
    private ImageView iv_screen;
    private IjkVideoView mVideoView;
    /**
     * Replaced in initView by the rtmpUrl extra; the launching intent must carry it, because
     * Uri.parse throws on null.
     */
    private String mUrl = "";
    private RelativeLayout mLoadingLayout;

    private AudioManager mAudioManager;
    /**
     * Holds 10 only until initAudio replaces it with the stream maximum times ten.
     */
    private int mMaxVolume = 10;
    private int mCurrentVolume;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rtmp_video;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initAudio();
        initView();
        initVideo();
    }

    private void initAudio() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // No listener is passed, so focus changes are not reported back to this activity.
        mAudioManager.requestAudioFocus(
                null,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
        );
        // Both values are volume indexes scaled by ten: a stream maximum of 15 gives 150, a
        // current index of 7 gives 70.
        mMaxVolume = mAudioManager.getStreamMaxVolume(
                AudioManager.STREAM_MUSIC
        ) * 10;
        mCurrentVolume = mAudioManager.getStreamVolume(
                AudioManager.STREAM_MUSIC
        ) * 10;

    }

    private void initView() {
        getIntent().getStringExtra("rtmpId");
        String rtmpName = getIntent().getStringExtra("rtmpName");
        String rtmpType = getIntent().getStringExtra("rtmpType");
        String rtmpAddress = getIntent().getStringExtra("rtmpAddress");
        String rtmpStatus = getIntent().getStringExtra("rtmpStatus");
        mUrl = getIntent().getStringExtra("rtmpUrl");
        titlebar = findViewById(R.id.titlebar);
        titlebar.setTitle("视频监控");
        TextView tv_video_name = findViewById(R.id.tv_video_name);
        tv_video_name.setText(rtmpName);
        TextView tv_video_address = findViewById(R.id.tv_video_address);
        tv_video_address.setText(rtmpAddress);
        TextView tv_video_type = findViewById(R.id.tv_video_type);
        tv_video_type.setText(rtmpType);
        TextView tv_video_address2 = findViewById(R.id.tv_video_address2);
        tv_video_address2.setText(rtmpAddress);
        TextView tv_video_status = findViewById(R.id.tv_video_status);
        // Any non-empty rtmpStatus shows "在线"; only a missing or empty value shows "离线".
        if (TextUtils.isEmpty(rtmpStatus)) {
            tv_video_status.setText("离线");
        } else {
            tv_video_status.setText("在线");
        }
        mVideoView = findViewById(R.id.video_view);
        iv_screen = findViewById(R.id.iv_screen);
        ll_bottom = findViewById(R.id.ll_bottom);
        rl_top = findViewById(R.id.rl_top);
        iv_screen.setOnClickListener(this);
        ImageView iv_update = findViewById(R.id.iv_update);
        iv_update.setOnClickListener(this);

        mLoadingLayout = findViewById(R.id.rl_loading_layout);
    }

    void setPlayerOption() {
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    private void initVideo() {
        // The native player libraries are loaded before any URI is handed to the view.
        IjkMediaPlayer.loadLibrariesOnce(null);
        setPlayerOption();
        mVideoView.setVideoURI(Uri.parse(mUrl));
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Playback starts as soon as the stream is prepared, with no user action.
                mVideoView.start();
            }
        });
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Only these three info codes move the loading overlay; all other codes leave it
                // as it is.
                switch (what) {
                    case IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        mLoadingLayout.setVisibility(View.GONE);
                        break;
                    case IjkMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        break;
                    case IjkMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        mLoadingLayout.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is asked for again on each resume because onStop gives it up.
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The stream stopped in onStop plays again, as the refresh button plays it.
        mVideoView.setVideoURI(Uri.parse(mUrl));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoView != null) {
            // setVideoURI is called in initVideo, in onRestart and by the refresh button.
            mVideoView.stopPlayback();
        }
        mAudioManager.abandonAudioFocus(null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_screen) {
            // Taken while still in portrait, so the width becomes the height available after
            // rotating to landscape.
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();// 屏幕宽（像素，如：480px）
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            titlebar.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
            iv_screen.setVisibility(View.GONE);
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // Stays -1 if the platform dimension is not found, making the height one pixel more
            // than the width.
            int statusBarHeight = -1;
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            // Example: width 1080 and a 63-pixel status bar give a video height of 1017.
            mVideoView.getLayoutParams().height = screenWidth - statusBarHeight;
            rl_top.getLayoutParams().height = screenWidth - statusBarHeight;
        } else if (view.getId() == R.id.iv_update) {
            // The overlay stays up until the rendering-start info hides it again.
            mLoadingLayout.setVisibility(View.VISIBLE);
            mVideoView.setVideoURI(Uri.parse(mUrl));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here; other keys, such as volume, get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A hidden title bar means full-screen mode, so Back restores the portrait layout
                // at 220 dp instead of leaving.
                if (titlebar.getVisibility() == View.GONE) {
                    titlebar.setVisibility(View.VISIBLE);
                    ll_bottom.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    iv_screen.setVisibility(View.VISIBLE);
                    mVideoView.getLayoutParams().height = dip2px(220);
                    rl_top.getLayoutParams().height = dip2px(220);
                } else {
                    finish();
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes Back so the default handling does not close the activity as
        // well.
        return true;
    }

    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 220 dp at density 2.625 is
        // 577.5, which becomes 578.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
