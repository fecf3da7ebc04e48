/*
 * Implements the compact now-playing bar as a small state machine over the State enum. The shared
 * static handler turns UPDATE_PLAYER_STATE messages into setState calls, and each state switches
 * the container, spinner, button image and logo. The play/stop button reads the current state and
 * sends PLAYER_PLAY or PLAYER_STOP to MainScreen's handler, and the resulting playback changes
 * return to this view as new states. While the bar is PLAYING, updateTime refreshes the
 * elapsed-time text once a second; STOP and ERROR cancel that loop.
 */
package ui.player;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import data.CodecID;
import data.LiveDTO;
import data.StationDTO;

import gr.evtabex.android.R;

import main.Core;
import main.Data;
import main.Messages;
import main.WeakReferenceHandler;

import player.PlayerService;

import ui.MainScreen;

/**
 * Compact player bar driven by State. Tapping the bar sends OPEN_PLAYER with the station id, except
 * for stations whose live codec id is CUSTOM.
 */
public class PlayerView extends RelativeLayout implements View.OnClickListener{

    /**
     * Reassigned by initView, so messages reach the most recently constructed bar.
     */
    public static PlayerHandler handler;

    ImageView mPlayStopBtn, mLogo;
    TextView mTextPlayNow, mTextTimeBitrate;
    ProgressBar mProgressBar;
    LinearLayout mContainer;

    int currentBitrate;

    @Override
    public void onClick(View v) {
        // With no playing station, a tap on the bar does nothing.
        StationDTO station = Core.getPlayingStation();
        if(station != null){
            if(station.getLiveCodecID() != CodecID.CUSTOM)
                MainScreen.handler.obtainMessage(Messages.OPEN_PLAYER, station.id, 0).sendToTarget();
        }
    }

    /**
     * Writes the service's playing time, then reposts itself on the same view every 1000 ms. The
     * loop keeps running until STOP or ERROR removes the callback.
     */
    Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            mTextTimeBitrate.setText(PlayerService.getPlayingTime());
            mTextTimeBitrate.postDelayed(updateTime, 1000);
        }
    };

    /**
     * All three constructors end in initView, so every instance inflates player_view and registers
     * the handler.
     */
    public PlayerView(Context context){
        super(context,null);
        initView(context);
    }

    public PlayerView(Context context, AttributeSet attrs){
        super(context,attrs,0);
        initView(context);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {

        handler = new PlayerHandler(this);

        View.inflate(context, R.layout.player_view, this);

        mContainer = findViewById(R.id.player_view_container);
        mProgressBar = findViewById(R.id.player_view_progress);
        mPlayStopBtn = findViewById(R.id.player_play_stop);
        mPlayStopBtn.setOnClickListener(playStopListener);
        mLogo = findViewById(R.id.player_logo);
        mTextPlayNow = findViewById(R.id.player_playNow);
        mTextTimeBitrate = findViewById(R.id.player_time_bitrate);
        setOnClickListener(this);

        // The bar counts as playing only if a station is set and the service reports playback.
        // Otherwise the station is cleared and UNDEFINED shows the spinner with the container
        // hidden.
        boolean isPlaying = Core.getPlayingStation() != null && PlayerService.isPlaying();

        if(!isPlaying) {
            Core.setPlayingStation(null);
            setState(State.UNDEFINED);
        }
        else{
            setState(State.PLAYING);
        }
    }

    public void show(){
        setVisibility(VISIBLE);
    }

    public void hide(){
        setVisibility(GONE);
    }

    /**
     * The station argument is not read. PLAY takes the station from Core.getPlayingStation, so
     * that station must be set before this call.
     */
    public void startPlaying(StationDTO station){
        setState(State.PLAY);
    }

    public enum State{
        UNDEFINED,
         PLAY,
        BUFFERING,
        PLAYING,
        STOP,
        ERROR;
    }

    /**
     * Starts as null, so the first setState call always passes the same-state check.
     */
    private State state;

    public void setState(State state){

        // Repeating the current state is a no-op. For example, two UPDATE_PLAYER_STATE messages
        // carrying PLAYING post updateTime only once.
        if(this.state == state)
            return;

        switch (state){

            case UNDEFINED:
                if(mContainer != null)
                    mContainer.setVisibility(INVISIBLE);
                if(mProgressBar != null)
                    mProgressBar.setVisibility(VISIBLE);
                if(mPlayStopBtn != null)
                    mPlayStopBtn.setBackgroundResource(0);
                break;

            case PLAY: {

                // PLAY reads this station without a null check, so a playing station must already
                // be set.
                StationDTO station = Core.getPlayingStation();

                if(mContainer != null)
                    mContainer.setVisibility(VISIBLE);

                if(mProgressBar != null)
                    mProgressBar.setVisibility(GONE);

                if(mPlayStopBtn != null)
                    mPlayStopBtn.setImageResource(R.drawable.player_view_play);

                // Stations with live codec id CUSTOM get the bundled custom-station icon instead of a
                // downloaded logo.
                if(station.getLiveCodecID() == CodecID.CUSTOM)
                    mLogo.setImageResource(R.drawable.icon_custom_station);
                else{
                    // The logo is cleared first so the previous station's image does not stay
                    // visible while the new one downloads.
                    mLogo.setImageResource(0);
                    Core.downloadImages.download(station.getLogo(), mLogo);
                }

                // With auto-start on, the bar shows BUFFERING and sends PLAYER_PLAY with the bitrate as
                // arg1 and the URL as obj. Without a LiveDTO nothing is sent and the spinner
                // stays.
                if(Data.getAutoStartPlayer()) {
                    setState(State.BUFFERING);
                    LiveDTO liveDTO = station.getLiveDTO();
                    if (liveDTO != null)
                        MainScreen.handler.obtainMessage(Messages.PLAYER_PLAY, liveDTO.liveBitrate, 0, liveDTO.getLiveUrl()).sendToTarget();
                }else
                    setState(State.STOP);

            }
            return;
            case BUFFERING:

                if(mContainer != null)
                    mContainer.setVisibility(INVISIBLE);

                if(mProgressBar != null)
                    mProgressBar.setVisibility(VISIBLE);

                if(mPlayStopBtn != null)
                    mPlayStopBtn.setImageResource(0);
                break;

            case PLAYING:
                // Starts the once-a-second time loop.
                mTextTimeBitrate.post(updateTime);

                if(mContainer != null)
                    mContainer.setVisibility(VISIBLE);
                if(mProgressBar != null)
                    mProgressBar.setVisibility(GONE);
                if(mPlayStopBtn != null)
                    mPlayStopBtn.setImageResource(R.drawable.player_view_stop);

                // The logo and station name are refreshed on every entry into PLAYING.
                StationDTO station = Core.getPlayingStation();
                if(station != null){
                    if(station.getLiveCodecID() == CodecID.CUSTOM)
                        mLogo.setImageResource(R.drawable.icon_custom_station);
                    else {
                        mLogo.setImageResource(0);
                        Core.downloadImages.download(station.getLogo(), mLogo);
                    }

                    mTextPlayNow.setText(station.name);
                }

                break;
            case STOP:
                mTextTimeBitrate.setText("");
                // Cancels the pending updateTime post so the cleared text is not overwritten a
                // second later.
                mTextTimeBitrate.removeCallbacks(updateTime);
                if(mContainer != null)
                    mContainer.setVisibility(VISIBLE);
                if(mProgressBar != null)
                    mProgressBar.setVisibility(GONE);
                if(mPlayStopBtn != null)
                    mPlayStopBtn.setImageResource(R.drawable.player_view_play);

                break;
            case ERROR:
                mTextTimeBitrate.setText("");
                mTextTimeBitrate.removeCallbacks(updateTime);
                if(mContainer != null)
                    mContainer.setVisibility(VISIBLE);
                if(mProgressBar != null)
                    mProgressBar.setVisibility(GONE);
                if(mPlayStopBtn != null)
                    mPlayStopBtn.setImageResource(R.drawable.alert);

                break;
        }

        // Assigned last. PLAY returns above and keeps the state its nested BUFFERING or STOP call
        // stored.
        this.state = state;
    }

    OnClickListener playStopListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // The button is disabled while the tap is handled and turned back on 500 ms later on
            // every path, so quick repeated taps are ignored.
            mPlayStopBtn.setClickable(false);

            StationDTO station = Core.getPlayingStation();

            if(station != null){

                // PLAY and STOP request the stream, PLAYING sends PLAYER_STOP to stop. BUFFERING, ERROR and
                // UNDEFINED ignore the tap.
                switch (state){
                    case PLAY:
                    case STOP:
                        // BUFFERING is shown before the message is sent. If the station has no
                        // LiveDTO, no message goes out and the bar stays buffering.
                        PlayerView.this.setState(State.BUFFERING);
                        LiveDTO liveDTO = station.getLiveDTO();
                        if(liveDTO != null){
                            MainScreen.handler.obtainMessage(Messages.PLAYER_PLAY, liveDTO.liveBitrate,0, liveDTO.getLiveUrl()).sendToTarget();
                        }
                        break;
                    case PLAYING:
                        // Only the stop request is sent; the bar changes state when an
                        // UPDATE_PLAYER_STATE message arrives later.
                        MainScreen.handler.sendEmptyMessage(Messages.PLAYER_STOP);
                        break;
                }
            }

            mPlayStopBtn.postDelayed(() -> mPlayStopBtn.setClickable(true), 500);
        }
    };

    public void setCurrentBitRate(int bitrate){
        currentBitrate = bitrate;
    }

    public static class PlayerHandler extends WeakReferenceHandler<PlayerView>{

        public PlayerHandler(PlayerView ref){
            super(ref);
        }

        @Override
        protected void handleMessage(PlayerView ref, Message msg) {

            // Logs every incoming message when Data.DEBUG is set.
            if(Data.DEBUG) Log.d("EvtabexAPP", "[PlayerView] msg : " + msg);

            switch (msg.what){
                case Messages.UPDATE_PLAYER_STATE:
                    // Only State objects are applied, and any other obj is ignored. Anything
                    // thrown by setState is swallowed, so a failed update leaves the handler
                    // running.
                    if(msg.obj instanceof State) {
                        try{
                            ref.setState((State)msg.obj);
                        }catch(Throwable throwable){}
                    }

                    break;
            }

        }
    }
}
