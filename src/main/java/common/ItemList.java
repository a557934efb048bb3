package common;

import java.util.ArrayList;

import items.IndexedItem;

/** List of indexed items; Helpers.addIndexedItem inserts at a position. */
public class ItemList extends ArrayList<IndexedItem> {
}
