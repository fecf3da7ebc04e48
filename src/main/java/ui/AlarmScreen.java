/*
 * Shows a full-screen alarm over the lock screen, plays the stored alarm station's stream, shows
 * the station's name and logo, and blinks the current time until the dismiss button is pressed.
 * onCreate starts the stream through setupPlayer with eventListener. If the stream is not ready
 * within 30 seconds, or it reports an error, the failure runnable replaces it with a looping
 * bundled sound played through failureListener. The fallback and the clock blink are both posted
 * on mTime, so they are cancelled by removing them from mTime.
 */
package ui;

import static android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
import static android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ogg.OggExtractor;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;

import data.AlarmData;

import gr.evtabex.android.R;

import java.util.Calendar;

import main.Core;
import main.Data;

import network.NetworkType;

public class AlarmScreen extends EvtabexActivity implements View.OnClickListener {

    private TextView mRadioName;
    private TextView mTime;
    private ImageView mLogo;
    private Button mDismissBtn;

    /**
     * Set to the activity in onCreate; the failure runnable uses it to read the bundled raw sound.
     */
    private Context mContext;

    /**
     * Plays the bundled raw alarm sound in an endless loop. It runs after 30 seconds without a
     * ready stream, at once when there is no stream URL, or when playerError posts it.
     */
    Runnable failure = new Runnable() {
        @Override
        public void run() {
            try {
                DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.alarm));
                final RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(mContext);
                rawResourceDataSource.open(dataSpec);

                // Every call returns the one data source opened above (and closed again once the
                // source is built) rather than creating a new one.
                DataSource.Factory factory = new DataSource.Factory() {
                    @Override
                    public DataSource createDataSource() {
                        return rawResourceDataSource;
                    }
                };

                // Only the Ogg extractor is given, so the bundled file is read as Ogg.
                ExtractorMediaSource mediaSource = new ExtractorMediaSource(rawResourceDataSource.getUri(),
                        factory, OggExtractor.FACTORY, null, null);
                rawResourceDataSource.close();

                LoopingMediaSource loopingSource = new LoopingMediaSource(mediaSource);
                setupPlayer(loopingSource, failureListener);
            } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            }
        }
    };

    /**
     * The one active player; setupPlayer replaces it, and onClick and playerError set it to null
     * after releasing it.
     */
    private SimpleExoPlayer player;
    /**
     * Redraws the clock as 24-hour HH:mm, so 7:05 in the evening shows "19:05". It toggles the
     * clock's visibility and re-posts itself every 500 ms, so the time shows for half a second and
     * hides for the next half.
     */
    Runnable flickering = new Runnable() {
        @Override
        public void run() {
            Calendar c = Calendar.getInstance();
            mTime.setText(String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
            if (mTime.getVisibility() == View.VISIBLE) {
                mTime.setVisibility(View.INVISIBLE);
            } else {
                mTime.setVisibility(View.VISIBLE);
            }
            mTime.postDelayed(flickering, 500);
        }
    };

    /**
     * Listener for the station stream: reaching STATE_READY cancels the pending fallback, and an
     * error switches to the fallback at once.
     */
    Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) {
                playerOk();
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            playerError();
        }
    };

    /**
     * Listener for the fallback sound. It cancels the timer when the sound is ready but ignores
     * errors, so a failing fallback is not scheduled again.
     */
    Player.EventListener failureListener = new Player.EventListener() {
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) {
                playerOk();
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Lets the alarm appear above the keyguard, dismiss the keyguard, wake the screen and keep
        // it on while ringing.
        window.addFlags(FLAG_SHOW_WHEN_LOCKED |
                FLAG_DISMISS_KEYGUARD |
                FLAG_TURN_SCREEN_ON |
                FLAG_KEEP_SCREEN_ON);

        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.alarm_screen);

        mContext = this;

        mRadioName = findViewById(R.id.alarm_screen_text);
        mTime = findViewById(R.id.alarm_screen_time);
        mLogo = findViewById(R.id.alarm_screen_logo);
        mDismissBtn = findViewById(R.id.alarm_screen_dismiss);
        mDismissBtn.setOnClickListener(this);

        AlarmData alarm = Data.getAlarm();
        String url = null;
        if (alarm != null) {
            mRadioName.setText(alarm.name);
            Core.downloadImages.download(alarm.logoUrl, mLogo);
            url = alarm.url;
        }

        // This check runs after the alarm is read, so it overrides the station details and the
        // URL; without a network, only the bundled sound plays.
        if (Core.isNetworkAvailable() == NetworkType.NotConnected) {
            mRadioName.setText("Not Available");
            mLogo.setImageResource(0);
            url = null;
        }

        if (url != null) {
            // Arms the 30-second fallback; playerOk removes it once the stream is ready.
            mTime.postDelayed(failure, 30000);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "evtabex"));
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            MediaSource mediaSource = new ExtractorMediaSource(Uri.parse(url),
                    dataSourceFactory, extractorsFactory, null, null);

            setupPlayer(mediaSource, eventListener);
        } else {
            // With no stream to try, the bundled sound is queued to start right after onCreate.
            mTime.post(failure);
        }

        mTime.post(flickering);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending fallback so it cannot build a new player after the activity is gone.
        mTime.removeCallbacks(failure);
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    /**
     * Back is consumed without calling super, so the back key does not close the alarm.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Dismiss button: cancels both callbacks, stops and frees the player, clears the stored alarm,
     * and closes the screen.
     */
    @Override
    public void onClick(View view) {
        mTime.removeCallbacks(failure);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        mTime.removeCallbacks(flickering);

        Data.setAlarm(null);
        finish();
    }

    /**
     * Each call releases the previous player and creates a new one. Playback starts as soon as
     * the source is prepared.
     */
    void setupPlayer (MediaSource mediaSource, Player.EventListener listener) {
        if (player != null) {
            player.release();
        }
        player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), new DefaultTrackSelector(), new DefaultLoadControl());
        player.addListener(listener);
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    /**
     * Runs when either player reaches STATE_READY, so a working stream is not replaced.
     */
    void playerOk() {
        mTime.removeCallbacks(failure);
    }
    /**
     * Schedules the fallback and releases the failed player.
     */
    void playerError() {
        mTime.post(failure);
        player.release();
        player = null;
    }

}
