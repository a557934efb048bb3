package app.util;

/**
 * Implementations report a duration and hold a replaceable clock.
 */
public interface MediaTimeline {
    
    public long getDuration();

    /**
     * Timelines count as not live unless an implementation overrides this.
     */
    public default boolean isLive() {
        return false;
    }

    public a3.d1_2 getClock();

    public void setClock(a3.d1_2 clock);

}
