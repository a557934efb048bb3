package values;

/** Yields a Boolean for an int key, or null. */
public interface BooleanSource {
    Boolean get(int key);
}
