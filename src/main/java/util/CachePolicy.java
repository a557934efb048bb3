/*
 * Two cache questions: whether caching is on at all, and whether a request of a given size
 * qualifies.
 */
package util;

import coil.size.Size;

public interface CachePolicy {

    boolean isEnabled();

    boolean shouldCache(Size request);

}
