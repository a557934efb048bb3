/*
 * Shares four untyped fields among several unrelated roles, each set up by a different constructor
 * or factory and each reading the fields through its own casts, so methods only work on an
 * instance built for their role. As a chunked array builder, appendChunk links arrays from head to
 * tail and counts them in size; drainInto or toTypedArray copy them out, and reset keeps the last
 * array in spare for reuse. As a creator property table, spare holds the properties by index and
 * tail maps names to them for findByName and deserializeFromBuffer. Other constructors set up an
 * action builder for build, a reference count released under a lock held in head, and a
 * key-filtered state guard checked by replaceState.
 */
package app.util;

import android.os.Bundle;
import android.os.HandlerThread;
import android.text.TextUtils;

import checks.Checks;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class PropertyBuffer {
    public Object head;
    public Object tail;
    public Object spare;
    public int size;

    /**
     * Any mode other than 6 puts a fresh lock object in head, which release synchronizes on.
     */
    public PropertyBuffer(int mode) {
        // mode 6 leaves every field at its default
        if (mode != 6) {
            this.head = new Object();
            this.tail = null;
            this.spare = null;
            this.size = 0;
        }
    }

    /**
     * State guard role: head starts as an empty map whose values replaceState reads as lists of
     * keys, tail starts as ValueMap.INITIAL, and spare holds the player.
     */
    public PropertyBuffer(AudioPlayer audioPlayer, int count) {
        this.spare = audioPlayer;
        this.size = count;
        this.head = new HashMap();
        this.tail = ValueMap.INITIAL;
    }

    /**
     * Returns a new ValueMap keeping only the entries whose keys appear in keys, and leaves source
     * untouched; duplicate keys count once and an empty list gives an empty map. For {a=1, b=2}
     * and keys [b, c] the result is {b=2}.
     */
    public static ValueMap retainKeys(ValueMap source, List keys) {
        Map map = source.values;
        HashMap hashMap = new HashMap(map);
        HashSet hashSet = new HashSet(keys);
        for (String str : (Set<String>) map.keySet()) {
            if (!hashSet.contains(str)) {
                hashMap.remove(str);
            }
        }
        return new ValueMap(hashMap);
    }

    /**
     * Accepts builder as the new tail only if, for every key list in head, builder and the current
     * tail agree on exactly those keys; the first disagreement throws before tail changes. With
     * tail {a=1, b=2}, a watched list [a] and builder {a=1, b=9}, the swap succeeds because b is
     * not watched.
     */
    public static void replaceState(PropertyBuffer buffer, ValueMap builder) {
        buffer.getClass();
        for (Map.Entry it : new HashMap<Object, Object>((Map) buffer.head).entrySet()) {
            util.Helpers.castCheck(it.getKey());
            List list = (List) it.getValue();
            if (!retainKeys(builder, list).equals(retainKeys((ValueMap) buffer.tail, list))) {
                throw null;
            }
        }
        buffer.tail = builder;
    }

    public PropertyBuffer(Object head, int count, Serializable tail, Object spare) {
        this.head = head;
        this.size = count;
        this.tail = tail;
        this.spare = spare;
    }

    /**
     * Property table role: head holds the instantiator, spare an array of the properties in the
     * given order, and tail a name lookup that the rest of the class reads as a HashMap.
     */
    public PropertyBuffer(o6.f_2 context, r6.x_2 instantiator, r6.v_2[] properties, boolean useLocaleMap, boolean indexAliases) {
        Object obj;
        this.head = instantiator;
        if (useLocaleMap) {
            Locale locale = context.B.A.G;
            obj = new s6.y_2(locale);
        } else {
            obj = new HashMap();
        }
        this.tail = obj;
        int count = properties.length;
        this.size = count;
        this.spare = new r6.v_2[count];
        // Aliases are put in before primary names, so if an alias equals another property's name,
        // the later loop lets the name win.
        if (indexAliases) {
            q6.o_2 config = context.B;
            for (r6.v_2 property : properties) {
                if (!property.w()) {
                    List list = property.A;
                    // The alias list is worked out once and cached on the property. It falls back
                    // to an empty list when there is no introspector, no member or no result, so
                    // later builds skip the lookup.
                    if (list == null) {
                        e6.v_2 introspector = config.d();
                        if (introspector != null) {
                            w6.i_2 member = property.b();
                            if (member != null) {
                                list = introspector.R(member);
                            }
                        }
                        if (list == null) {
                            list = Collections.emptyList();
                        }
                        property.A = list;
                    }
                    if (!list.isEmpty()) {
                        for (o6.b0_2 alias : (List<o6.b0_2>) list) {
                            ((HashMap) this.tail).put(alias.z, property);
                        }
                    }
                }
            }
        }
        // Every property keeps its array slot, even those whose w() is true, but only the others
        // become findable by name.
        for (int i = 0; i < count; i++) {
            r6.v_2 property = properties[i];
            ((r6.v_2[]) this.spare)[i] = property;
            if (!property.w()) {
                ((HashMap) this.tail).put(property.B.z, property);
            }
        }
    }

    /**
     * Replaces each property whose t() is false with F applied to context.p for that property and
     * keeps the rest. It then builds a table with the given locale choice and no alias indexing.
     */
    public static PropertyBuffer ofOptional(o6.f_2 context, r6.x_2 instantiator, r6.v_2[] properties, boolean useLocaleMap) {
        int count = properties.length;
        r6.v_2[] resolved = new r6.v_2[count];
        for (int i = 0; i < count; i++) {
            r6.v_2 property = properties[i];
            if (!property.t()) {
                property = property.F(context.p(property, property.C));
            }
            resolved[i] = property;
        }
        return new PropertyBuffer(context, instantiator, resolved, useLocaleMap, false);
    }

    /**
     * Like ofOptional, but it also keeps properties whose x() is true unchanged, takes the locale
     * choice from config.z, and indexes aliases.
     */
    public static PropertyBuffer ofRequired(o6.f_2 context, r6.x_2 instantiator, r6.v_2[] properties, s6.c config) {
        int count = properties.length;
        r6.v_2[] resolved = new r6.v_2[count];
        for (int i = 0; i < count; i++) {
            r6.v_2 property = properties[i];
            if (!property.t() && !property.x()) {
                property = property.F(context.p(property, property.C));
            }
            resolved[i] = property;
        }
        return new PropertyBuffer(context, instantiator, resolved, config.z, true);
    }

    /**
     * Copies every linked chunk into target in list order, then the first remaining entries of
     * objArr. With chunks of 12 and 24 and remaining 5, 41 entries are copied, and totalSize must
     * be 41 or IllegalStateException follows.
     */
    public void drainInto(Object[] objArr, int totalSize, int remaining, Object target) {
        int offset = 0;
        for (d7.m_2 node = (d7.m_2) this.head; node != null; node = (d7.m_2) node.A) {
            Object[] chunk = (Object[]) node.z;
            int length = chunk.length;
            System.arraycopy(chunk, 0, target, offset, length);
            offset += length;
        }
        System.arraycopy(objArr, 0, target, offset, remaining);
        int copied = offset + remaining;
        if (copied != totalSize) {
            throw new IllegalStateException(q.z_2.b("Should have gotten ", totalSize, " entries, got ", copied));
        }
    }

    /**
     * Keeps the last chunk's array in spare so getSpare can hand it out again, then empties the
     * list and zeroes size. With no chunks, spare keeps its earlier value.
     */
    public void reset() {
        Object objTail = this.tail;
        if (((d7.m_2) objTail) != null) {
            this.spare = (Object[]) ((d7.m_2) objTail).z;
        }
        this.tail = null;
        this.head = null;
        this.size = 0;
    }

    /**
     * Links currentChunk after the tail, adds its length to size and returns a new, empty array
     * for the caller to fill next.
     */
    public Object[] appendChunk(Object[] currentChunk) {
        int i;
        d7.m_2 node = new d7.m_2(currentChunk, null);
        if (((d7.m_2) this.head) == null) {
            this.tail = node;
            this.head = node;
        } else {
            d7.m_2 last = (d7.m_2) this.tail;
            // The tail must have no successor; if it has one, IllegalStateException is thrown
            // before anything changes.
            if (((d7.m_2) last.A) != null) {
                throw new IllegalStateException();
            }
            last.A = node;
            this.tail = node;
        }
        int length = currentChunk.length;
        this.size += length;
        // Growth is staged: below 16384 the next array doubles (12 gives 24), below 262144 it
        // grows by a quarter (20000 gives 25000), and from there on it stays the same length.
        if (length < 16384) {
            i = length + length;
        } else if (length < 262144) {
            i = length + (length >> 2);
        } else {
            i = length;
        }
        return new Object[i];
    }

    /**
     * Action builder role: head is the action, tail the name, size the icon id, and spare the
     * Bundle from setExtras, which is null if it was never set.
     */
    public f5.d1_2 build() {
        return new f5.d1_2((String)this.head, (CharSequence)this.tail, size, (Bundle)this.spare);
    }

    /**
     * Checks the action, then the name, then the icon id, and throws IllegalArgumentException for
     * the first one missing; an icon id of zero counts as missing.
     */
    public PropertyBuffer(String str, CharSequence charSequence, int iconId) {
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException("You must specify an action to build a CustomAction");
        } else if (TextUtils.isEmpty(charSequence)) {
            throw new IllegalArgumentException("You must specify a name to build a CustomAction");
        } else if (iconId == 0) {
            throw new IllegalArgumentException("You must specify an icon resource id to build a CustomAction");
        } else {
            this.head = str;
            this.tail = charSequence;
            this.size = iconId;
        }
    }
    
    /**
     * Fills the slots the buffer still lacks, can reject null values, and calls the instantiator
     * with the value array before finishing the new object.
     */
    public Object deserializeFromBuffer(o6.f_2 context, u4.g_2 buffer) {
        r6.x_2 instantiator = (r6.x_2) this.head;
        r6.v_2[] properties = (r6.v_2[]) this.spare;
        instantiator.getClass();
        int pending = buffer.a;
        Object values = buffer.f;
        // When buffer.a is positive, each slot not set in the BitSet g, or in the int mask b when
        // there is no BitSet, is filled from buffer.a for that slot's property.
        if (pending > 0) {
            BitSet bitSet = (BitSet) buffer.g;
            if (bitSet != null) {
                int length = ((Object[]) values).length;
                int index = 0;
                while (true) {
                    index = bitSet.nextClearBit(index);
                    if (index >= length) {
                        break;
                    }
                    ((Object[]) values)[index] = buffer.a(properties[index]);
                    index++;
                }
            } else {
                // Bit i of the mask stands for slot i: with mask 0b101 and three slots, only slot
                // 1 is filled. The mask shifts right each step, so slots from 31 on all read its
                // sign bit.
                int mask = buffer.b;
                int length = ((Object[]) values).length;
                int index = 0;
                int bits = mask;
                while (index < length) {
                    int nextBits = bits >> 1;
                    if ((bits & 1) == 0) {
                        ((Object[]) values)[index] = buffer.a(properties[index]);
                    }
                    index++;
                    bits = nextBits;
                }
            }
        }
        o6.f_2 bufferContext = (o6.f_2) buffer.d;
        // With FAIL_ON_NULL_CREATOR_PROPERTIES on, the first null slot is reported through R with
        // the property's name and index, and the call ends by throwing.
        if (bufferContext.K(o6.g_2.FAIL_ON_NULL_CREATOR_PROPERTIES)) {
            int i = 0;
            while (i < properties.length) {
                if (((Object[]) values)[i] != null) {
                    i++;
                } else {
                    r6.v_2 property = properties[i];
                    bufferContext.R(property, "Null value for creator property '%s' (index %d); `DeserializationFeature.FAIL_ON_NULL_CREATOR_PROPERTIES` enabled", property.B.z, property.m());
                    throw null;
                }
            }
        }
        // A null result skips both the object id branch and the node chain below.
        Object result = instantiator.s(context, (Object[]) values);
        if (result != null) {
            q6.f_2 idReader = (q6.f_2) buffer.e;
            // With an id reader present, both branches end in a throw: one after calling context.t
            // with the id, the other after reporting that no id was found.
            if (idReader != null) {
                Object id = buffer.i;
                if (id != null) {
                    d6.c1_2 generator = (d6.c1_2) idReader.B;
                    util.Helpers.castCheck(idReader.C);
                    context.t(id, generator).getClass();
                    throw null;
                } else {
                    context.getClass();
                    Object[] objArr = new Object[2];
                    objArr[0] = g7.h_2.f(result);
                    objArr[1] = (o6.b0_2) idReader.A;
                    String message = String.format("No Object Id found for an instance of %s, to assign to property '%s'", objArr);
                    context.R((r6.v_2) idReader.E, message, new Object[0]);
                    throw null;
                }
            } else {
                // Without an id reader, each node in the chain from buffer.h, linked through its a
                // field, has a(result) called in list order.
                for (e.v_2 assignment = (e.v_2) buffer.h; assignment != null; assignment = (e.v_2) assignment.a) {
                    assignment.a(result);
                }
            }
        }
        return result;
    }

    /**
     * Returns the property registered under name, including aliases when they were indexed, or
     * null when nothing matches.
     */
    public r6.v_2 findByName(String name) {
        return (r6.v_2) ((HashMap) this.tail).get(name);
    }

    /**
     * Passes size, which in the property table role equals the number of properties.
     */
    public u4.g_2 createContext(e6.k_2 parser, o6.f_2 context, q6.f_2 idReader) {
        return new u4.g_2(parser, context, size, idReader);
    }

    /**
     * Drops one reference while holding the lock in head; size must be positive. The drop to zero
     * quits the HandlerThread in spare and clears spare and tail, so any later call fails the
     * state check.
     */
    public void release() {
        synchronized (this.head) {
            Checks.checkState(this.size > 0);
            if (--this.size == 0 && this.spare != null) {
                ((HandlerThread) this.spare).quit();
                this.spare = null;
                this.tail = null;
            }
        }
    }

    /**
     * Resets first so that spare can hold the last chunk's array; otherwise a new 12-slot array is
     * made. A reused array still holds its old entries.
     */
    public Object[] getSpare() {
        reset();
        if (((Object[]) this.spare) == null) {
            this.spare = new Object[12];
        }
        return (Object[])this.spare;
    }

    /**
     * Resets, then reuses spare only if it holds at least totalBuffered slots, else allocates
     * max(12, totalBuffered). Five values with no spare give a 12-slot array whose first 5 slots
     * are set.
     */
    public Object[] copyToSpare(int totalBuffered, Object[] bufferedValues) {
        reset();
        if (((Object[]) this.spare) == null || ((Object[])this.spare).length < totalBuffered) {
            this.spare = new Object[Math.max(12, totalBuffered)];
        }
        System.arraycopy(bufferedValues, 0, (Object[])this.spare, 0, totalBuffered);
        return (Object[])this.spare;
    }

    /**
     * Sizes the typed array as size plus lastElementIndex, fills it from the chunks and then from
     * lastElement, and resets. With 36 chunked entries and lastElementIndex 5, the result has 41
     * entries, the last 5 taken from lastElement.
     */
    public Object[] toTypedArray(Object[] lastElement, int lastElementIndex, Class<?> type) {
        Object[] retval = (Object[])Array.newInstance(type, lastElementIndex+this.size);
        drainInto(lastElement, lastElementIndex+this.size, lastElementIndex, retval);
        reset();
        return retval;
    }
    
    /**
     * Sets the Bundle that build passes on.
     */
    public void setExtras(Bundle extras) {
        this.spare = extras;
    }
}
