/*
 * Streams a Unicode data file from the class path line by line into a LineDispatcher that wraps
 * the given handler; read failures are logged and not rethrown.
 */
package app.idna;

import jsonschema.validation.LineDispatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import handlers.LineHandler;

public abstract class UnicodeDataLoader {

	public static final Logger LOG = LoggerFactory.getLogger(UnicodeDataLoader.class);

	/**
	 * Reads a Unicode data file from the class path and passes its lines to the handler.
	 */
	public static void load(final String path, final LineHandler handler) {
		// Try-with-resources closes both the reader and the stream once every line has been passed
		// on or an exception ends the read.
		try (final var inputStream = UnicodeDataLoader.class.getResourceAsStream(path); final var lineNumberReader = new LineNumberReader(new InputStreamReader(inputStream))) {
			lineNumberReader.lines().forEach(new LineDispatcher(handler, 2, lineNumberReader));

		} catch (final IllegalStateException | IOException exception) {
			// The exception is swallowed, so load returns normally and callers cannot tell a
			// failed read from a successful one.
			UnicodeDataLoader.LOG.error("unable to load Unicode data from file '{}': {}", path, exception.getMessage());
		}
	}

}
