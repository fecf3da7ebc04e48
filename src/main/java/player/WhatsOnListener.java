/*
 * Receives each non-blank what's-on text that PlayerService stores.
 */
package player;

public interface WhatsOnListener {
    void onChanged(String whatsOn);
}
