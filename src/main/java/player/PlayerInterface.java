package player;

import android.content.Context;
import android.net.Uri;

/**
 * One stream player. Results come through its PlayerListener, not by exceptions. After destroy
 * every method does nothing.
 */
public interface PlayerInterface {
    void play(Context context, Uri uri);
    void pause();
    void resume();
    void destroy();
    /** Volume from 0 (silent) to 1 (full). */
    float getVolume();
    void setVolume(float volume);
}
