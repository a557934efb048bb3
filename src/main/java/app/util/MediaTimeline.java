/*
 * Contract for a timeline with a duration and replaceable playback parameters; it is not live by
 * default.
 */
package app.util;

public interface MediaTimeline {
    
    public long getDuration();

    public default boolean isLive() {
        return false;
    }

    public androidx.media3.common.PlaybackParameters getClock();

    public void setClock(androidx.media3.common.PlaybackParameters clock);

}
