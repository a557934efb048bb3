package image;

import exceptions.ParserException;
import exceptions.TruncatedException;
import exceptions.ValidationException;
import exceptions.SeekException;
import exceptions.MalformedException;
import exceptions.FormatException;

import java.io.EOFException;
import java.io.InterruptedIOException;

import extractor.ImageHeaderExtractor;
import extractor.Extractor;
import extractor.ExtractorInput;
import extractor.ExtractorOutput;
import extractor.PositionHolder;

/**
 * Whatever imageType is, every operation goes to the one header extractor chosen in the
 * constructor.
 */
public final class ImageExtractor implements Extractor {
    public final int imageType;
    public final ImageHeaderExtractor extractor;

    @Override
    public final void release() {
    }

    @Override
    public final boolean sniff(ExtractorInput input) throws ParserException, TruncatedException, ValidationException, SeekException, MalformedException, FormatException, EOFException, InterruptedIOException {
        // Both branches call the same extractor, so sniff behaves identically for every imageType.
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
    public final int read(ExtractorInput input, PositionHolder seekPosition) throws ParserException, TruncatedException, ValidationException, SeekException, MalformedException, FormatException, EOFException, InterruptedIOException {
        switch (this.imageType) {
            default:
                return this.extractor.read(input, seekPosition);
            case 0:
                return this.extractor.read(input, seekPosition);
        }
    }

    /**
     * Only type 1 selects the PNG header extractor. Any other value, including 0, falls to the BMP
     * one. Both are given the same trailing argument 2.
     */
    public ImageExtractor(int imageType) {
        this.imageType = imageType;
        switch (imageType) {
            default:
                this.extractor = new ImageHeaderExtractor("image/bmp", 16973, 2);
                break;
            case 1:
                this.extractor = new ImageHeaderExtractor("image/png", 35152, 2);
                break;
        }
    }
}
