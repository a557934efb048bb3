package items;

/** An item and the int stored with it. */
public final class IndexedItem {

    public final Item item;
    public final int index;

    public IndexedItem(Item item, int index) {
        this.item = item;
        this.index = index;
    }
}
