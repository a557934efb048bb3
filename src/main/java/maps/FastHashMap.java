package maps;

import java.util.HashMap;

/** String-keyed map that Helpers.putIntPairFast fills. */
public class FastHashMap extends HashMap<String, Object> {
}
