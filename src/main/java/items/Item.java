package items;

/** An entry that Helpers.addIndexedItem stores with an index. */
public interface Item {
}
