/*
 * Full-screen player for the address passed in the url extra, drawn onto a SurfaceView. Playback
 * follows the surface lifecycle. surfaceCreated resets or rebuilds the MediaPlayer and prepares it
 * asynchronously, and the prepared listener starts it. surfaceDestroyed releases the player and
 * nulls the field, so the next surfaceCreated builds a new one.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zaldalio.uniplugin.ifmmodule.R;

import java.io.IOException;

import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;

public class MediaSurfaceActivity extends BaseActivity {

    private SurfaceView mSurfaceView;
    private MediaPlayer mPlayer;
    private SurfaceHolder holder;
    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_surface;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // initView must run first because setListener uses the mPlayer it creates; setVideo only
        // registers the callback, so opening waits until the surface exists.
        initView();
        setVideo();
        setListener();
    }

    private void initView(){
        mSurfaceView = findViewById(R.id.id_surfaceview);
        mPlayer = new MediaPlayer();
        holder = mSurfaceView.getHolder();

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        url = getIntent().getStringExtra("url");
    }

    private void setVideo(){
        holder.addCallback(new SurfaceHolder.Callback() {
            //在surface的大小发生改变时激发
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
            }
            //在surface被创建时激发
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                openVideo();
            }
            //在surface被销毁时激发
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Reset then release frees the player's resources; the null field also tells
                // onStop there is nothing to stop.
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
        });
    }

    private void openVideo(){
        // the player is released when the surface is destroyed; recreate it when the surface comes back
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            setListener();
        }
        // Returns a reused player to the idle state, which setDataSource requires.
        mPlayer.reset();
        //初始化MediaPlayer
        Uri uri = Uri.parse(url);
        try {
            mPlayer.setDataSource(this, uri);
            mPlayer.setDisplay(holder);
            // Preparation runs without blocking the UI thread; playback starts in the
            // OnPreparedListener set by setListener.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            // If setDataSource throws, the trace is printed and playback never starts.
            e.printStackTrace();
        }
    }

    /**
     * The listener starts the mPlayer field, so it has to be attached to the current player;
     * openVideo attaches it again after rebuilding one.
     */
    private void setListener(){
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //播放器视频准备完成时激发
                mPlayer.start();
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        // This screen works without a presenter.
        return null;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // mPlayer is null when the surface has already been destroyed, so stop is not called on a
        // released player.
        if(mPlayer != null){
            mPlayer.stop();
        }
    }
}
