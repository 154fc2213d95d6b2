/*
 * Live-stream player view: a VideoView subclass fills this RelativeLayout, and a spinning progress
 * circle sits centered on top of it. The constructor attaches a hidden MediaController and
 * registers a prepared listener. It then casts the context to Activity to set the stream URI and
 * start playback on the UI thread. When the stream is prepared, the video background turns
 * transparent and the circle is stopped and set to GONE. The inner player maps a 0..100 amount to
 * a logarithmic player volume.
 */
package ru.melterix.subscreens;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import ru.melterix.common.DCircle;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;

public class DjazVideoPlayer extends RelativeLayout {



    public DjazVideoPlayer(final Context context) {
        super(context);

        setBackgroundColor(TvTheme.BACKGROUND_COLOR);

        final DjazPlayer myVideoView = new DjazPlayer(context);
        myVideoView.setBackgroundColor(TvTheme.BACKGROUND_COLOR);
        MediaController mc = new MediaController(context);
        // The controller is attached to the video view but kept GONE, so no playback controls are
        // shown.
        mc.setVisibility(GONE);
        mc.setAnchorView (myVideoView);
        myVideoView.setMediaController(mc);

        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoParams.addRule(CENTER_IN_PARENT);

        addView(myVideoView, videoParams);

        // Spinner shown while the stream loads, centered in a square box of its own reported size.
        final DCircle circle = new DCircle(context, 200, R.drawable.progress_c, Color.WHITE);

        RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(circle.getSize(), circle.getSize());
        circleParams.addRule(CENTER_IN_PARENT);
        addView(circle, circleParams);
        circle.setVisibility(VISIBLE);
        circle.start(true);

        // Until the stream is prepared, the video view shows the theme background color; making it
        // transparent lets the frames show, and the spinner is stopped and dropped from layout.
        MediaPlayer.OnPreparedListener PreparedListener = new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer m) {
                myVideoView.setBackgroundColor(Color.TRANSPARENT);
                circle.stop();
                circle.setVisibility(GONE);
            }
        };
        myVideoView.setOnPreparedListener(PreparedListener);

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This runs through the Activity cast above, so the constructor's context must be
                // an Activity. The URI points at an HLS playlist, and start is called at once,
                // before preparation completes.
                myVideoView.setVideoURI(Uri.parse("http://203.0.113.10:8081/liveg/pyatyi.stream/chunks.m3u8?nimblesessionid=43753043&wmsAuthSign=YOUR_AUTH_SIGN"));
                myVideoView.start();
            }
        });
    }

    private class DjazPlayer extends VideoView implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        private MediaPlayer mediaPlayer;
        /**
         * Holds the last value written by setVolume, already mapped to 0..1; starts at 100.
         */
        private float volume = 100;

        public DjazPlayer(Context context) {
            super(context);

            setOnPreparedListener(this);

            setOnCompletionListener(this);

            setOnErrorListener(this);
        }

        @Override
        public void onPrepared(final MediaPlayer mediaPlayer) {
            this.mediaPlayer = mediaPlayer;
        }

        @Override
        public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
            // return false so that onComplete will be called
            return false;
        }

        @Override
        public void onCompletion(final MediaPlayer mediaPlayer) {

        }

        public void mute() {
            setVolume(0);
        }

        public void unmute() {
            setVolume(volume);
        }

        // Maps a 0..100 amount to a logarithmic 0..1 player volume
        private void setVolume(float volume) {
            // Worked values: 100 gives 1 because the log term is skipped at zero, 0 gives 1 - ln
            // 100 / ln 100 = 0, and 50 gives 1 - ln 50 / ln 100 ≈ 0.15.
            volume = (float)(1-(100 - volume > 0 ? Math.log(100 - volume) : 0)/Math.log(100));
            this.volume = volume;
            mediaPlayer.setVolume(volume, volume);
        }
    }
}
