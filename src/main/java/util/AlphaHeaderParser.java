/*
 * Carries a single flag, hasAlpha, which answers both CachePolicy methods and steers the item
 * traversal. The flag is either given directly or derived by reading up to four bytes of a type 3
 * or type 6 header bit by bit. FormatSpec settings decide which bits are read and which layouts
 * throw DecodeException.
 */
package util;

import common.BitReader;

import frame.DecodeException;
import frame.FormatSpec;
import frame.Header;

import java.nio.ByteBuffer;
import java.util.Collection;

import preconditions.Checks;

import collections.EmptyItems;

import nodes.ItemNode;

import collect.ItemCollector;

import coil.size.Size;

import graph.Traversal;

public final class AlphaHeaderParser implements CachePolicy, ItemCollector {
  public boolean hasAlpha;
  public AlphaHeaderParser() {}

  @Override
  public Iterable collectItems(Object collectingStrategy) {
    // When the flag is set, children are taken from the node after the given one. A null node or
    // null children yields the shared empty iterable, never null.
    ItemNode itemNode = (ItemNode) collectingStrategy;
    int flags = Traversal.flags;
    if (this.hasAlpha) {
      if (itemNode != null) {
        itemNode = itemNode.next();
      } else {
        itemNode = null;
      }
    }
    Collection collection = itemNode != null ? itemNode.children() : null;
    return collection != null ? (Iterable) collection : EmptyItems.INSTANCE;
  }

  @Override
  public boolean isEnabled() {
    return this.hasAlpha;
  }

  @Override
  public boolean shouldCache(Size request) {
    return this.hasAlpha;
  }

  public AlphaHeaderParser(boolean hasAlpha) {
    this.hasAlpha = hasAlpha;
  }

  /** Reads the first bytes of a header of type 3 or 6 to derive the flag; unsupported layouts throw. */
  public AlphaHeaderParser(FormatSpec spec, Header header) throws DecodeException {
    boolean z = header.type == 6 || header.type == 3;
    Checks.checkArgument(z);
    ByteBuffer data = header.data;
    // At most four bytes are copied, from a read-only view, so the header buffer's own position is
    // left unchanged.
    byte[] bytes = new byte[Math.min(4, data.remaining())];
    data.asReadOnlyBuffer().get(bytes);
    BitReader bitReader = new BitReader(bytes, 0);
    if (spec.reducedHeader) {
      throw new DecodeException();
    }
    // If the first bit is set, parsing ends with the flag cleared.
    if (bitReader.readBit()) {
      this.hasAlpha = false;
      return;
    }
    int acmodPropNum = bitReader.readBits(2);
    boolean pcmSampleBitDepth = bitReader.readBit();
    if (spec.hasTimingInfo) {
      throw new DecodeException();
    }
    // If the bit read into pcmSampleBitDepth is clear, the flag is set and no further bits are
    // read.
    if (!pcmSampleBitDepth) {
      this.hasAlpha = true;
      return;
    }
    // For field values 0 and 3, this bit is not read and counts as true.
    boolean surroundBit = acmodPropNum != 3 && acmodPropNum != 0 ? bitReader.readBit() : true;
    bitReader.skipBit();
    if (!spec.screenContentTools) {
      throw new DecodeException();
    }
    if (bitReader.readBit()) {
      if (!spec.integerMotionVectors) {
        throw new DecodeException();
      }
      bitReader.skipBit();
    }
    if (spec.hasFrameIds) {
      throw new DecodeException();
    }
    if (acmodPropNum != 3) {
      bitReader.skipBit();
    }
    bitReader.skipBits(spec.orderHintBits);
    // These three bits are skipped only when the field value is 1 and surroundBit is clear.
    if (acmodPropNum != 2 && acmodPropNum != 0 && !surroundBit) {
      bitReader.skipBits(3);
    }
    // Field values 0 and 3 set the flag without another read. Otherwise a nonzero byte sets it;
    // for example, value 2 followed by a zero byte clears it.
    this.hasAlpha = acmodPropNum == 3 || acmodPropNum == 0 || bitReader.readBits(8) != 0;
  }
}
