/*
 * Holds one embedded picture: a type code, MIME type, description, dimensions, colour figures and
 * raw image bytes. read decodes it from a ParsableByteArray, while CREATOR and writeToParcel move
 * it across an Android Parcel in a second, matching order. Only the bytes and type code reach
 * MediaMetadata through populateMediaMetadata. equals and hashCode both cover all eight fields.
 */
package media.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.MimeTypes;

import androidx.media3.common.util.ParsableByteArray;
import util.Helpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class PictureFrame implements Metadata.Entry {
   public final int colorCount;
   public final int colorDepth;
   public final String description;
   public final int height;
   public final String mimeType;
   public final int pictureType;
   public final byte[] pictureData;
   public final int width;

   /**
    * Reads fields in exactly the order writeToParcel writes them; changing only one side scrambles
    * every field after the change.
    */
   public static final Parcelable.Creator<PictureFrame> CREATOR = new Parcelable.Creator<PictureFrame>() {
      @Override
      public PictureFrame createFromParcel(Parcel in) {
         return new PictureFrame(in.readInt(), in.readString(), in.readString(), in.readInt(), in.readInt(),
                 in.readInt(), in.readInt(), in.createByteArray());
      }

      @Override
      public PictureFrame[] newArray(int size) {
         return new PictureFrame[size];
      }
   };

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
    * read with readInt().
    */
   public static PictureFrame read(ParsableByteArray data) {
      int pictureType = data.readInt();
      // The MIME type is read as US-ASCII and passed through MimeTypes.normalizeMimeType; the description is read as
      // UTF-8.
      String mimeType = MimeTypes.normalizeMimeType(data.readString(data.readInt(), StandardCharsets.US_ASCII));
      String description = data.readString(data.readInt(), StandardCharsets.UTF_8);
      int width = data.readInt();
      int height = data.readInt();
      int colorDepth = data.readInt();
      int colorCount = data.readInt();
      // The length comes from the preceding int; a negative length makes this allocation throw
      // NegativeArraySizeException.
      byte[] pictureData = new byte[data.readInt()];
      data.readBytes(pictureData, 0, pictureData.length);
      return new PictureFrame(pictureType, mimeType, description, width, height, colorDepth, colorCount, pictureData);
   }

   @Override
   public final void populateMediaMetadata(MediaMetadata.Builder builder) {
      // The MIME type, description and dimensions are not passed on, so they never reach the built
      // metadata.
      builder.maybeSetArtworkData(this.pictureData, this.pictureType);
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
      // Picture bytes are compared by content through Arrays.equals, not by reference.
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
      // Seeds with (pictureType + 527) * 31, where 527 is 17 * 31; pictureType 3 gives 530 * 31 =
      // 16430. It then folds in the two strings through Helpers.combineStringHash and each int
      // field with a multiply by 31, and adds the content hash of the bytes. Every field that
      // equals compares is included, so equal frames hash alike.
      return Arrays.hashCode(this.pictureData)
              + ((((((((Helpers.combineStringHash(this.description,
                      Helpers.combineStringHash(this.mimeType, ((this.pictureType + 527) * 31), 31), 31) + this.width) * 31)
                      + this.height) * 31) + this.colorDepth) * 31) + this.colorCount) * 31);
   }

   @Override
   public final String toString() {
      // Leaves out the dimensions and the bytes, so two unequal frames can print the same text.
      return "Picture: mimeType=" + this.mimeType + ", description=" + this.description;
   }

   @Override
   public final int describeContents() {
      // Zero because the parcel carries no file descriptors.
      return 0;
   }

   @Override
   public final void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(this.pictureType);
      dest.writeString(this.mimeType);
      dest.writeString(this.description);
      dest.writeInt(this.width);
      dest.writeInt(this.height);
      dest.writeInt(this.colorDepth);
      dest.writeInt(this.colorCount);
      dest.writeByteArray(this.pictureData);
   }
}
