/*
 * Plays a video full screen from the URL passed under URI_PARAMETER. It uses a VideoView with a
 * MediaController, and a progress bar stays visible until the player reports it is prepared.
 * onPause records the position and stops playback; onResume reloads the same URI and seeks back to
 * that position. When the video ends, the activity finishes with RESULT_OK.
 */
package com.mirabex;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norvazo.logging.LogFactory;

public class VideoPlay extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {

    public static final String URI_PARAMETER = "uri";
    private VideoView mVideoView;
    private Uri mUri;
    private View mProgressBar;
    private View youtubeImg;
    /** Where the video was stopped at the last pause; -1 while it was not. */
    private int pausedAt = -1;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Hide the status bar.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Window window = getWindow();
        window.setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);

        // Hide the title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features are requested before setContentView, which Android requires for
        // requestWindowFeature.
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        // Make the window transparent
        window.setFormat(PixelFormat.TRANSLUCENT);

        // Hide the status bar.
        window.setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);

            final Bundle extras = getIntent().getExtras();
            final String url = extras.getString(VideoPlay.URI_PARAMETER);

            LogFactory.get().i(VideoPlay.class, "video url=" + url);
            setContentView(R.layout.videoplay);
            youtubeImg = findViewById(R.id.youtubeimg);
            mVideoView = (VideoView) findViewById(R.id.video_view);
            mProgressBar = findViewById(R.id.videoPlay_progressBar);

            // Both views keep the screen on while shown, so it doesn't dim during loading or
            // playback.
            mVideoView.setKeepScreenOn(true);
            mProgressBar.setKeepScreenOn(true);

            mUri = Uri.parse(url);

            // Listeners are attached before the URI is set, so onPrepared can hide the progress
            // bar for the first load.
            mVideoView.setOnCompletionListener(this);
            mVideoView.setOnPreparedListener(this);
            mVideoView.setVideoURI(mUri);
            MediaController mMediaController = new MediaController(this);
            mVideoView.setMediaController(mMediaController);
            mVideoView.requestFocus();
            mVideoView.start();
    }

    @Override
    public void onPause() {
        // Read before stopPlayback, which releases the player and with it the current position.
        pausedAt = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the video stopped at the last pause again, where it was.
        if (pausedAt >= 0) {
            // The bar comes back until onPrepared hides it again for the reloaded video.
            mProgressBar.setVisibility(View.VISIBLE);
            mVideoView.setVideoURI(mUri);
            mVideoView.seekTo(pausedAt);
            mVideoView.start();
        }
    }

    public boolean onError(MediaPlayer player, int what, int extra) {
        LogFactory.get().i(VideoPlay.class, "Error");
        return false;
    }

    public void onCompletion(MediaPlayer mp) {
        // Reports RESULT_OK to the caller and closes the player when the video ends.
        setResult(RESULT_OK);
        finish();
    }

    public void onPrepared(MediaPlayer mp) {
        LogFactory.get().i(VideoPlay.class, "Prepared");
        mProgressBar.setVisibility(View.GONE);
    }
}
