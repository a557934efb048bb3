/*
 * Base class that wraps a Player and delegates the shown calls straight to it; subclasses supply
 * the rest of the Player interface. listenerMap is keyed by object identity, not equals.
 */
package player;

import android.os.Looper;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import java.util.IdentityHashMap;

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

    /**
     * The transition is passed on only when the wrapped player also implements Player.Listener;
     * otherwise the call does nothing.
     */
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        if (player instanceof Player.Listener) {
            ((Player.Listener) player).onMediaItemTransition(mediaItem, reason);
        }
    }

    @Override
    public final Looper getApplicationLooper() {
        return this.player.getApplicationLooper();
    }

    @Override
    public final boolean isPlayingAd() {
        return this.player.isPlayingAd();
    }

    /**
     * Release is left non-final, unlike the other delegating methods, so a subclass can extend it.
     */
    @Override
    public void release() {
        this.player.release();
    }
}
