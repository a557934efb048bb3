package player;

import android.os.Looper;

import java.util.IdentityHashMap;

/**
 * Delegates to the wrapped player. listenerMap compares keys with ==, so two distinct listener
 * objects that are equal still get separate entries.
 */
public abstract class ForwardingPlayer implements Player {
    public final IdentityHashMap listenerMap = new IdentityHashMap<>();

    public final Player player;

    public ForwardingPlayer(Player player) {
        this.player = player;
    }

    @Override
    public final void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        player.setAudioAttributes(audioAttributes, handleAudioFocus);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        player.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public final Looper getLooper() {
        return this.player.getLooper();
    }

    @Override
    public final boolean isPlayingAd() {
        return this.player.isPlayingAd();
    }

    @Override
    public void release() {
        this.player.release();
    }
}
