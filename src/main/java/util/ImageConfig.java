/*
 * Immutable settings holder whose only constructor fixes every field: hardware, RGB565 and mipmaps
 * allowed, maxSize 4, and the RESPECT_PERFORMANCE orientation policy.
 */
package util;

import coil.decode.ExifOrientationPolicy;

public final class ImageConfig {

  public final boolean allowHardware;

  public final boolean allowRgb565;

  public final boolean allowMipmaps;

  public final int maxSize;

  public final ExifOrientationPolicy scaleType;

  public ImageConfig() {
    ExifOrientationPolicy scaleType = ExifOrientationPolicy.RESPECT_PERFORMANCE;
    boolean allowHardware = true;
    boolean allowRgb565 = true;
    boolean allowMipmaps = true;
    int maxSize = 4;
    this.allowHardware = allowHardware;
    this.allowRgb565 = allowRgb565;
    this.allowMipmaps = allowMipmaps;
    this.maxSize = maxSize;
    this.scaleType = scaleType;
  }

}
