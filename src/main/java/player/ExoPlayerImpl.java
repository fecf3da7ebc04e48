package player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * PlayerInterface on ExoPlayer, set up as ui.AlarmScreen does. The first STATE_READY of each play
 * calls onPrepare once (not again after rebuffering or pause/resume); a player error, or the end of
 * a live stream, calls onError. Callbacks come on the main thread. After destroy no callback comes
 * and every method does nothing, so destroy may be called again, or from inside onError.
 */
public class ExoPlayerImpl implements PlayerInterface {

    private final Context mContext;
    private PlayerListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SimpleExoPlayer player;
    private float mVolume = 1f;
    private boolean mPrepared;
    private boolean mDestroyed;

    Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY && !mPrepared) {
                mPrepared = true;
                if (mListener != null) mListener.onPrepare();
            } else if (playbackState == Player.STATE_ENDED) {
                // A station stream does not end, so an end means the connection was lost.
                reportError();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            reportError();
        }
    };

    public ExoPlayerImpl(Context context, PlayerListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * A failure to set up the player is reported through onError on the next main loop, as a
     * stream error would be, rather than thrown.
     */
    @Override
    public void play(Context context, Uri uri) {
        if (mDestroyed) return;
        mPrepared = false;
        try {
            if (player == null) {
                player = ExoPlayerFactory.newSimpleInstance(mContext.getApplicationContext(), new DefaultTrackSelector(), new DefaultLoadControl());
                player.addListener(eventListener);
                player.setVolume(mVolume);
            }
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "evtabex"));
            MediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), null, null);
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.post(this::reportError);
        }
    }

    @Override
    public void pause() {
        if (player != null) player.setPlayWhenReady(false);
    }

    @Override
    public void resume() {
        if (player != null) player.setPlayWhenReady(true);
    }

    /**
     * Stops and releases the player; the listener is dropped first, so nothing is reported after
     * this.
     */
    @Override
    public void destroy() {
        mDestroyed = true;
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            SimpleExoPlayer released = player;
            player = null;
            released.removeListener(eventListener);
            released.stop();
            released.release();
        }
    }

    /**
     * The last volume set (1 at first), also after destroy.
     */
    @Override
    public float getVolume() {
        return mVolume;
    }

    @Override
    public void setVolume(float volume) {
        mVolume = Math.max(0f, Math.min(1f, volume));
        if (player != null) player.setVolume(mVolume);
    }

    private void reportError() {
        if (mListener != null) mListener.onError();
    }
}
