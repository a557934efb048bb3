/*
 * Adapts a Player.Listener so that callbacks from an inner player reach it on behalf of a
 * ForwardingPlayer. Almost every callback is passed straight through with its arguments unchanged.
 * Two callbacks differ: onEvents reports the ForwardingPlayer instead of the player that fired the
 * event, and onLoadingChanged is delivered to the wrapped listener as onIsLoadingChanged. The
 * adapter keeps no state beyond its two final references.
 */
package player;

import androidx.media3.common.*;
import androidx.media3.common.Player.Commands;
import androidx.media3.common.Player.Events;
import androidx.media3.common.Player.PositionInfo;

import java.util.List;

import androidx.media3.common.text.CueGroup;

public final class ForwardingListener implements Player.Listener {
    /**
     * This is the wrapper reported as the source in onEvents, not the player that actually fired
     * the event.
     */
    public final ForwardingPlayer player;
    /**
     * Receives every callback; this adapter never filters, merges or reorders them.
     */
    public final Player.Listener listener;

    public ForwardingListener(ForwardingPlayer player, Player.Listener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        this.listener.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public final void onAudioSessionIdChanged(int audioSessionId) {
        this.listener.onAudioSessionIdChanged(audioSessionId);
    }

    /**
     * Commands are passed on exactly as the inner player reports them; the adapter does not adjust
     * them.
     */
    @Override
    public final void onAvailableCommandsChanged(Commands commands) {
        this.listener.onAvailableCommandsChanged(commands);
    }

    @Override
    public final void onCues(CueGroup cues) {
        this.listener.onCues(cues);
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        this.listener.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {
        this.listener.onDeviceVolumeChanged(volume, muted);
    }

    /**
     * The incoming player argument is ignored, so a listener calling methods on the reported
     * player goes through the ForwardingPlayer rather than the inner player.
     */
    @Override
    public final void onEvents(Player player, Events events) {
        this.listener.onEvents(this.player, events);
    }

    @Override
    public final void onIsLoadingChanged(boolean isLoading) {
        this.listener.onIsLoadingChanged(isLoading);
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        this.listener.onIsPlayingChanged(isPlaying);
    }

    /**
     * The wrapped listener's onLoadingChanged is never called through this adapter. The value
     * arrives as onIsLoadingChanged instead, so both loading callbacks from the inner player end
     * up in that one method.
     */
    @Override
    public final void onLoadingChanged(boolean isLoading) {
        this.listener.onIsLoadingChanged(isLoading);
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        this.listener.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
        this.listener.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        this.listener.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public final void onMetadata(Metadata metadata) {
        this.listener.onMetadata(metadata);
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        this.listener.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        this.listener.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        this.listener.onPlaybackStateChanged(playbackState);
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        this.listener.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    /**
     * The error callback and the error-changed callback are forwarded independently, each with the
     * same exception object it received.
     */
    @Override
    public final void onPlayerError(PlaybackException error) {
        this.listener.onPlayerError(error);
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException error) {
        this.listener.onPlayerErrorChanged(error);
    }

    /**
     * This combined state callback is forwarded under its own name, unlike onLoadingChanged.
     */
    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        this.listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public final void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        this.listener.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    public final void onPositionDiscontinuity(int reason) {
        this.listener.onPositionDiscontinuity(reason);
    }

    @Override
    public final void onRenderedFirstFrame() {
        this.listener.onRenderedFirstFrame();
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
        this.listener.onRepeatModeChanged(repeatMode);
    }

    @Override
    public final void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        this.listener.onSeekBackIncrementChanged(seekBackIncrementMs);
    }

    @Override
    public final void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        this.listener.onSeekForwardIncrementChanged(seekForwardIncrementMs);
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        this.listener.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        this.listener.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
        this.listener.onSurfaceSizeChanged(width, height);
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {
        this.listener.onTimelineChanged(timeline, reason);
    }

    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        this.listener.onTrackSelectionParametersChanged(parameters);
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        this.listener.onTracksChanged(tracks);
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        this.listener.onVideoSizeChanged(videoSize);
    }

    @Override
    public final void onVolumeChanged(float volume) {
        this.listener.onVolumeChanged(volume);
    }

    /**
     * This list form of the cue callback is forwarded separately from the CueGroup form. A
     * listener gets whichever forms the inner player fires.
     */
    @Override
    public final void onCues(List cues) {
        this.listener.onCues(cues);
    }

    /**
     * Both discontinuity overloads are forwarded on their own; the adapter does not derive one
     * from the other.
     */
    @Override
    public final void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {
        this.listener.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }
}
