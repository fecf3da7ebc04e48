/*
 * Callback run whenever PlayerService changes or reports playback state.
 */
package player;

public interface PlayerStateListener {
    void onPlayerStateChanged();
}
