package media.metadata;

import player.u0_2;
import player.w0_2;
import player.z0_2;

import d3.d0_2;
import util.Helpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Picture metadata with value equality over every field, including the raw bytes.
 */
public final class PictureFrame implements w0_2 {
   public final int colorCount;
   public final int colorDepth;
   public final String description;
   public final int height;
   public final String mimeType;
   public final int pictureType;
   public final byte[] pictureData;
   public final int width;

   public PictureFrame(int pictureType, String mimeType, String description, int width, int height, int colorDepth, int colorCount, byte[] pictureData) {
      this.pictureType = pictureType;
      this.mimeType = mimeType;
      this.description = description;
      this.width = width;
      this.height = height;
      this.colorDepth = colorDepth;
      this.colorCount = colorCount;
      this.pictureData = pictureData;
   }

   /**
    * Fields are read in a fixed order. Each string and the picture bytes are preceded by a length
    * read with o().
    */
   public static PictureFrame read(d0_2 data) {
      int pictureType = data.o();
      // The MIME type is read as US-ASCII and passed through z0_2.k; the description is read as
      // UTF-8.
      String mimeType = z0_2.k(data.A(data.o(), StandardCharsets.US_ASCII));
      String description = data.A(data.o(), StandardCharsets.UTF_8);
      int width = data.o();
      int height = data.o();
      int colorDepth = data.o();
      int colorCount = data.o();
      byte[] pictureData = new byte[data.o()];
      data.m(pictureData, 0, pictureData.length);
      return new PictureFrame(pictureType, mimeType, description, width, height, colorDepth, colorCount, pictureData);
   }

   @Override
   public final void a(u0_2 builder) {
      // Only the picture type and bytes reach the builder.
      builder.b(this.pictureType, this.pictureData);
   }

   @Override
   public final boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null || PictureFrame.class != obj.getClass()) {
         return false;
      }
      PictureFrame pictureFrame = (PictureFrame) obj;
      return this.pictureType == pictureFrame.pictureType
              && this.mimeType.equals(pictureFrame.mimeType)
              && this.description.equals(pictureFrame.description)
              && this.width == pictureFrame.width
              && this.height == pictureFrame.height
              && this.colorDepth == pictureFrame.colorDepth
              && this.colorCount == pictureFrame.colorCount
              && Arrays.equals(this.pictureData, pictureFrame.pictureData);
   }

   @Override
   public final int hashCode() {
      // 31-multiplier hash over every field. 527 is 17 * 31, so the seed is (17 * 31 +
      // pictureType) * 31. The byte-array hash is added last, unscaled.
      return Arrays.hashCode(this.pictureData)
              + ((((((((Helpers.combineStringHash(this.description,
                      Helpers.combineStringHash(this.mimeType, ((this.pictureType + 527) * 31), 31), 31) + this.width) * 31)
                      + this.height) * 31) + this.colorDepth) * 31) + this.colorCount) * 31);
   }

   @Override
   public final String toString() {
      // Leaves out the dimensions and the picture bytes.
      return "Picture: mimeType=" + this.mimeType + ", description=" + this.description;
   }
}
