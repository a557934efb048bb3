package app.idna;

import jsonschema.validation.LineDispatcher;

import fc.b_2;
import fc.d_2;

import resources.ResourceHolder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import handlers.LineHandler;

/**
 * Reads Unicode data files on which the lazily loaded code point sets depend.
 */
public abstract class UnicodeDataLoader {

	public static final b_2 LOG = d_2.b(UnicodeDataLoader.class);

	/**
	 * Reads a Unicode data file from the class path and passes its lines to the handler.
	 */
	public static void load(final String path, final LineHandler handler) {
		// The leading '/' resolves the path from the class path root. Both resources close when
		// the block ends.
		try (final var inputStream = ResourceHolder.class.getResourceAsStream(path); final var lineNumberReader = new LineNumberReader(new InputStreamReader(inputStream))) {
			lineNumberReader.lines().forEach(new LineDispatcher(handler, 2, lineNumberReader));

		} catch (final IllegalStateException | IOException exception) {
			UnicodeDataLoader.LOG.j(path, exception.getMessage(), "unable to load Unicode data from file '{}': {}");
		}
	}

}
