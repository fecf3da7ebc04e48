package player;

/**
 * Told by a PlayerInterface, on the main thread, when its stream first plays (once per play) and
 * when it fails.
 */
public interface PlayerListener {
    void onPrepare();
    void onError();
}
