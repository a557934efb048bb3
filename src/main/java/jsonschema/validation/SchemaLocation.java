/*
 * Models a schema location as an immutable chain of segments, each linked to its parent and
 * holding a property name or an array index, with the root holding neither. Depth, segment lookup,
 * suffix checks and ordering all walk the parent links. The root's PathType is shared down the
 * chain and decides how toString joins segments, and that string is built once and cached.
 */
package jsonschema.validation;

import com.networknt.schema.PathType;

import java.util.Objects;

/**
 * Tracks the location of a schema in a hierarchy of objects and/or arrays.
 * Object properties are represented as strings, array indexes as integers.
 */
public final class SchemaLocation implements Comparable<SchemaLocation> {

    public final SchemaLocation parent;
    public final String name;
    /**
     * -1 means no index; when both are set the index wins in getSegmentValue.
     */
    public final int index;
    /**
     * Filled lazily by toString; volatile so other threads see the finished string, though two
     * first calls may each build an equal one.
     */
    public volatile String cachedString = null;

    public final PathType context;

    public SchemaLocation(PathType context) {
        this.context = context;
        this.parent = null;
        this.name = null;
        this.index = -1;
    }

    public SchemaLocation(SchemaLocation parent, String name) {
        this.parent = parent;
        this.context = parent.context;
        this.name = name;
        this.index = -1;
    }

    public SchemaLocation(SchemaLocation parent, int index) {
        this.parent = parent;
        this.context = parent.context;
        this.name = null;
        this.index = index;
    }

    public int comparePaths(SchemaLocation other) {
        // A location with a parent sorts after one without; otherwise parents are compared first
        // and, on a tie, last segments as strings, with a missing value first. Indexes compare as
        // text, so 10 sorts before 2.
        if (parent != null && other.parent == null) return 1;
        if (parent == null && other.parent != null) return -1;

        if (parent != null && other.parent != null) {
            final int comp = parent.comparePaths(other.parent);
            if (comp != 0)
                return comp;
        }

        final String thisValue = getValueString();
        final String otherValue = other.getValueString();

        if (thisValue == null && otherValue == null)
            return 0;
        else if (thisValue != null && otherValue == null)
            return 1;
        else if (thisValue == null && otherValue != null)
            return -1;
        else
            return thisValue.compareTo(otherValue);
    }

    /**
     * -1 returns this segment's own value; any other index counts from the root. For root→"a"→3
     * (depth 2), index 0 gives "a", index 1 gives 3, and index 2 throws IllegalArgumentException.
     */
    public Object getSegmentValue(int index) {
        if (index == -1)
            return this.index != -1 ? this.index : this.name;

        final int depth = depth();
        if (depth - 1 == index)
            return getSegmentValue(-1);

        final int parentIndex = (depth - index) - 1;
        if (parentIndex < 0)
            throw new IllegalArgumentException("");

        Object value = this;
        for (int i = 0; i < parentIndex; i++)
            value = ((SchemaLocation) value).parent;

        return ((SchemaLocation) value).getSegmentValue(-1);
    }

    public String getValueString() {
        final Object value = getSegmentValue(-1);
        return value != null ? value.toString() : null;
    }

    @Override
    public int compareTo(SchemaLocation o) {
        return comparePaths(o);
    }

    public int depth() {
        // A root segment adds nothing, so a bare root has depth 0 and each named or indexed
        // ancestor adds one.
        int count = (index == -1 && name == null) ? 0 : 1;
        if (this.parent != null)
            count += parent.depth();

        return count;
    }

    /**
     * Climbs depth − targetDepth parents and compares the ancestor reached, so a/b/c against a/b
     * is true and against b/c false.
     */
    public boolean endsWith(SchemaLocation schemaLocation) {
        final int targetDepth = schemaLocation.depth();
        final int depth = this.depth();

        if (targetDepth > depth)
            return false;

        if (targetDepth == depth)
            return this.equals(schemaLocation);

        SchemaLocation cur = this;
        for (int i = depth - targetDepth; i > 0; i--) {
            cur = cur.parent;
        }
        return schemaLocation.equals(cur);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (SchemaLocation.class != obj.getClass())
            return false;
        SchemaLocation other = (SchemaLocation) obj;
        // Equality covers the whole parent chain plus name, index and the identical PathType;
        // hashCode uses the same fields.
        return Objects.equals(parent, other.parent) && Objects.equals(name, other.name)
                && index == other.index && context == other.context;
    }

    @Override
    public int hashCode() {
        return Objects.hash(parent, name, index, context);
    }

    @Override
    public String toString() {
        // Starts from the parent's string, or the PathType root for a chain's first node, then
        // appends this segment's index or name; a bare root stays the root string.
        if (cachedString == null) {
            String s;
            if (parent == null) {
                s = context.getRoot();
            } else {
                s = parent.toString();
            }
            if (index != -1) {
                s = context.append(s, index);
            } else if (name != null) {
                s = context.append(s, name);
            }
            cachedString = s;
        }
        return cachedString;
    }

}
