package jsonschema.validation;

import java.io.LineNumberReader;
import java.util.BitSet;
import java.util.function.Consumer;

import handlers.LineHandler;

/**
 * Takes one line of a Unicode data file ("0600..0605 ; U # comment" or "0610 ; T"), skipping
 * blank and comment lines, and sets its code point or range in the set the handler picks.
 */
public final class LineDispatcher implements Consumer<String> {
    public final LineHandler handler;
    public final int kind;
    public final LineNumberReader reader;

    public LineDispatcher(LineHandler handler, int kind, LineNumberReader reader) {
        this.handler = handler;
        this.kind = kind;
        this.reader = reader;
    }

    @Override
    public void accept(String line) {
        if (line.isEmpty() || line.charAt(0) == '#') return;
        final String[] fields = line.split("\\s*[;#]\\s*", 3);
        final BitSet set = handler.apply(fields[1]);
        if (set == null) return;
        final String[] range = fields[0].split("\\.\\.");
        switch (range.length) {
            case 1:
                set.set(Integer.parseUnsignedInt(range[0], 16));
                break;
            case 2:
                set.set(Integer.parseUnsignedInt(range[0], 16), Integer.parseUnsignedInt(range[1], 16) + 1);
                break;
            default:
                throw new IllegalStateException("Unable to parse integer range on line " + reader.getLineNumber());
        }
    }
}
