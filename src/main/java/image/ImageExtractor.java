/*
 * Wraps one SingleSampleExtractor set up for a single image format and forwards each Extractor
 * call to it unchanged. The constructor passes a file signature value, its two-byte length and a
 * container MIME type. After construction, the wrapped extractor is the only state that the sniff,
 * seek, init and read methods use.
 */
package image;

import androidx.media3.common.ParserException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

import androidx.media3.extractor.SingleSampleExtractor;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;

public final class ImageExtractor implements Extractor {
    public final int imageType;
    public final SingleSampleExtractor extractor;

    /**
     * Release does nothing and passes nothing on to the wrapped extractor.
     */
    @Override
    public final void release() {
    }

    @Override
    public final boolean sniff(ExtractorInput input) throws ParserException, EOFException, InterruptedIOException, IOException {
        // Both branches delegate in the same way, so imageType does not change the result here.
        // The same holds in seek, init and read.
        switch (this.imageType) {
            default:
                return this.extractor.sniff(input);
            case 0:
                return this.extractor.sniff(input);
        }
    }

    @Override
    public final void seek(long position, long timeUs) {
        switch (this.imageType) {
            default:
                this.extractor.seek(position, timeUs);
                return;
            case 0:
                this.extractor.seek(position, timeUs);
                return;
        }
    }

    @Override
    public final void init(ExtractorOutput output) {
        switch (this.imageType) {
            default:
                this.extractor.init(output);
                return;
            case 0:
                this.extractor.init(output);
                return;
        }
    }

    @Override
    public final int read(ExtractorInput input, PositionHolder seekPosition) throws ParserException, EOFException, InterruptedIOException, IOException {
        // The wrapped extractor's result code is returned unchanged, so the caller's read loop
        // sees exactly what the inner extractor reports.
        switch (this.imageType) {
            default:
                return this.extractor.read(input, seekPosition);
            case 0:
                return this.extractor.read(input, seekPosition);
        }
    }

    public ImageExtractor(int imageType) {
        this.imageType = imageType;
        // Type 1 selects PNG. Every other value, including 0, selects BMP.
        switch (imageType) {
            default:
                this.extractor = new SingleSampleExtractor(16973, 2, "image/bmp");
                break;
            case 1:
                this.extractor = new SingleSampleExtractor(35152, 2, "image/png");
                break;
        }
    }
}
