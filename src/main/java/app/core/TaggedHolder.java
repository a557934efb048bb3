/*
 * Bundles many unrelated helpers into one class. The int kind set by each constructor fixes what
 * the three Object slots hold, and every method casts those slots to the types it expects, so a
 * method works only on an instance built by a matching constructor. Among the uses are a track
 * writer that gets its timestamps from a shared adjuster (c must run before a), a lazily resolved
 * extractor constructor, stream sniffing that keeps the first extractor that accepts the input, a
 * session queue where only the head is active, bitmap request builders, numeric bound checks, and
 * a segment list that picks a version number. Most methods change the public slots in place, so an
 * instance carries state from one call to the next.
 */
package app.core;

import player.v0_2;
import player.z0_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import d3.q0_2;
import d3.r0_2;

import e5.o1_2;

import jsonschema.validation.h1_2;
import jsonschema.validation.q1_2;
import jsonschema.validation.q2_2;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.lang.ref.ReferenceQueue;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import k3.e1_2;

import k7.p2_2;
import k7.u0_2;
import k7.v2_2;

import l0.o3_2;

import p3.r1_2;

import y.m0_2;

/**
 * General purpose holder whose three slots are interpreted according to {@code kind}.
 */
public class TaggedHolder implements c5.b0_2, q2_2 {
    /**
     * Starts null and is never assigned in this class.
     */
    public static TaggedHolder sInstance = null;
    /**
     * Decides how primary, secondary and tertiary are read. toString, d and b switch on it, and
     * the other methods assume a kind by their casts.
     */
    public int kind;
    public Object primary;
    public Object secondary;
    public Object tertiary;

    /**
     * Kind 11 starts with a lock object, a concurrent map and a reference queue, so no slot is
     * left null.
     */
    public TaggedHolder() {
        this.kind = 11;
        this.primary = new Object();
        this.secondary = new ConcurrentHashMap<>();
        this.tertiary = new ReferenceQueue<>();
    }

    /**
     * Kind 9 keeps the owner in tertiary and gives primary an f5.f_2 built around this instance.
     */
    public TaggedHolder(o1_2 owner) {
        this.kind = 9;
        this.tertiary = owner;
        this.primary = new f5.f_2(this);
    }

    public TaggedHolder(o1_2 owner, int flags) {
        this(owner);
    }

    public TaggedHolder(f8.l_2 schema, o6.n_2 limit, String text, int kind) {
        this.kind = kind;
        this.tertiary = schema;
        this.primary = limit;
        this.secondary = text;
    }

    /**
     * Kind 13 sets up the list that addItem writes to and the map that addToMultiMap fills.
     */
    public TaggedHolder(o6.i_2 context) {
        this.kind = 13;
        this.secondary = new ArrayList();
        this.tertiary = new HashMap();
        this.primary = context;
    }

    public TaggedHolder(int kind) {
        this.kind = kind;
    }

    /**
     * Builds the error result without touching any instance state. For a v5.m_2 failure it first
     * tries the drawable from K, J and the defaults' l, and falls back to I, H and k only when
     * that is null. Every other throwable goes straight to I, H and k.
     */
    public static v5.e_2 createErrorResult(v5.j_2 request, Throwable th) {
        if (th instanceof v5.m_2) {
            v5.c defaults = request.M;
            Drawable fallback = a6.f_2.b(request, request.K, request.J, defaults.l);
            return new v5.e_2(fallback == null ? a6.f_2.b(request, request.I, request.H, request.M.k) : fallback, request, th);
        }
        return new v5.e_2(a6.f_2.b(request, request.I, request.H, request.M.k), request, th);
    }

    /**
     * Writes one sample. It needs the adjuster in secondary and the track in tertiary, which c
     * sets up, and the current format in primary.
     */
    @Override
    public final void a(d3.d0_2 data) {
        ((q0_2) this.secondary).getClass();
        String str = r0_2.a;
        q0_2 adjuster = (q0_2) this.secondary;
        long timeUs;
        // Reads under the adjuster's lock. The value -9223372036854775807L (Long.MIN_VALUE + 1)
        // marks the stored time as unset, and in that case adjuster.d() supplies the timestamp
        // instead of c + b.
        synchronized (adjuster) {
            long lastTime = adjuster.c;
            timeUs = lastTime != -9223372036854775807L ? lastTime + adjuster.b : adjuster.d();
        }
        q0_2 offsetAdjuster = (q0_2) this.secondary;
        long offsetUs;
        synchronized (offsetAdjuster) {
            offsetUs = offsetAdjuster.b;
        }
        // If either value is still the unset marker the sample is dropped without a write.
        if (timeUs != -9223372036854775807L && offsetUs != -9223372036854775807L) {
            a3.x_2 format = (a3.x_2) this.primary;
            // Compares against the offset stored in the last published format, so a new format
            // goes out only when the offset actually moves. That update happens before the sample
            // data, so the sample is written under the new format.
            if (offsetUs != format.t) {
                // The offset changed, so the output track gets an updated format
                a3.w_2 builder = format.a();
                builder.s = offsetUs;
                a3.x_2 updated = new a3.x_2(builder);
                this.primary = updated;
                ((w3.l0_2) this.tertiary).b(updated);
            }
            // The size is read once and used for both the data write and the sample metadata,
            // which keeps the two consistent.
            int size = data.a();
            ((w3.l0_2) this.tertiary).e(size, data);
            ((w3.l0_2) this.tertiary).f(timeUs, 1, size, 0, null);
        }
    }

    /**
     * Keeps single values bare and turns a key into a list only on its second value. For key "a",
     * adding 1 stores 1, adding 2 replaces it with the LinkedList [1, 2], and adding 3 appends to
     * give [1, 2, 3].
     */
    public final void addToMultiMap(String str, Integer num) {
        Object obj = ((Map) this.tertiary).get(str);
        if (obj == null) {
            ((Map) this.tertiary).put(str, num);
            return;
        }
        if (obj instanceof List) {
            ((List) obj).add(num);
            return;
        }
        LinkedList linkedList = new LinkedList();
        linkedList.add(obj);
        linkedList.add(num);
        ((Map) this.tertiary).put(str, linkedList);
    }

    /**
     * Setup step that must come before a. It stores the adjuster, creates track type 5 under the
     * generator's id in d, and publishes the initial format held in primary.
     */
    @Override
    public final void c(q0_2 adjuster, w3.r_2 output, c5.i0_2 idGenerator) {
        this.secondary = adjuster;
        idGenerator.a();
        idGenerator.b();
        w3.l0_2 track = output.l(idGenerator.d, 5);
        this.tertiary = track;
        track.b((a3.x_2) this.primary);
    }

    /**
     * Goes to the collection in secondary only while the list in tertiary is empty.
     */
    public final void addItem(Object item) {
        if (((List) this.tertiary).isEmpty()) {
            ((Collection) this.secondary).add(item);
        } else {
            List list = (List) this.tertiary;
            ((t6.h_2) list.get(list.size() - 1)).getClass();
            throw null;
        }
    }

    /**
     * Works on a kind 6 instance. The AtomicBoolean remembers that the class lookup failed, so
     * once it is set f() is never called again and the constructor in tertiary is used.
     */
    public final w3.p_2 createExtractor(Object... objArr) {
        Constructor constructor;
        synchronized (((AtomicBoolean) this.secondary)) {
            if (((AtomicBoolean) this.secondary).get()) {
                constructor = (Constructor) this.tertiary;
            } else {
                try {
                    constructor = ((m0_2) this.primary).f();
                } catch (ClassNotFoundException unused) {
                    ((AtomicBoolean) this.secondary).set(true);
                    constructor = (Constructor) this.tertiary;
                } catch (Exception e) {
                    throw new RuntimeException("Error instantiating extension", e);
                }
            }
        }
        // A null here means no extractor is available, and callers get null rather than an
        // exception.
        if (constructor == null) {
            return null;
        }
        try {
            return (w3.p_2) constructor.newInstance(objArr);
        } catch (Exception e) {
            throw new IllegalStateException("Unexpected error creating extractor", e);
        }
    }

    /**
     * Gives null both when the provider is disabled and when the lookup throws, for example a
     * SecurityException without location permission, so callers need only one check for "no
     * location".
     */
    public final Location getLastLocation(String str) {
        try {
            if (((LocationManager) this.secondary).isProviderEnabled(str)) {
                return ((LocationManager) this.secondary).getLastKnownLocation(str);
            }
            return null;
        } catch (Exception e) {
            Log.d("TwilightManager", "Failed to get last known location", e);
            return null;
        }
    }

    /**
     * Returns -1 while no input has been set. sniffExtractor sets the input.
     */
    public final long getPosition() {
        Object obj = this.tertiary;
        if (((w3.q_2) obj) != null) {
            return ((w3.q_2) obj).r();
        }
        return -1L;
    }

    /**
     * Every kind returns the text held in secondary. For kinds 20 to 22 that is the bound string
     * that b parses.
     */
    @Override
    public final String d() {
        switch (this.kind) {
            case 20:
                return (String) this.secondary;
            case 21:
                return (String) this.secondary;
            case 22:
                return (String) this.secondary;
            default:
                return (String) this.secondary;
        }
    }

    /**
     * Reports true as soon as primary's getValue() is no longer the same reference as tertiary,
     * which the kind 1 constructor captured from the owner. Otherwise it asks each parent in turn
     * through secondary, and a chain that reaches a null parent yields false.
     */
    public final boolean isFinished() {
        if (((o3_2) this.primary).getValue() != this.tertiary) {
            return true;
        }
        TaggedHolder taggedHolder = (TaggedHolder) this.secondary;
        return taggedHolder != null && taggedHolder.isFinished();
    }

    /**
     * Checks a node against a numeric bound. Infinite u() values are handled first so BigDecimal
     * never sees them, and only finite values reach the exact decimal comparison with the string
     * in secondary.
     */
    @Override
    public final boolean b(o6.n_2 node) {
        switch (this.kind) {
            // Inclusive lower bound. A limit whose u() is +infinity rejects everything and one at
            // -infinity accepts everything. A node at -infinity fails and one at +infinity passes.
            // With bound "10", a node of 10 passes and 9.5 fails.
            case 20: {
                o6.n_2 limit = (o6.n_2) this.primary;
                limit.getClass();
                if (!(limit instanceof b7.h_2) || limit.u() != Double.POSITIVE_INFINITY) {
                    if (limit instanceof b7.h_2 && limit.u() == Double.NEGATIVE_INFINITY) {
                        return true;
                    }
                    node.getClass();
                    boolean isNumber = node instanceof b7.h_2;
                    if (!isNumber || node.u() != Double.NEGATIVE_INFINITY) {
                        if (isNumber && node.u() == Double.POSITIVE_INFINITY) {
                            return true;
                        }
                        // BigDecimal gives an exact comparison, so "10" and "10.0" count as equal.
                        // A secondary that is not a numeric string throws NumberFormatException.
                        BigDecimal bound = new BigDecimal((String) this.secondary);
                        int compareTo = new BigDecimal(node.o()).compareTo(bound);
                        if (compareTo > 0 || compareTo == 0) {
                            return true;
                        }
                    }
                }
                return false;
            }
            // Inclusive upper bound, the mirror of case 20. With bound "10", a node of 10 passes
            // and 10.01 fails. A limit at -infinity rejects everything and one at +infinity
            // accepts everything.
            case 21: {
                o6.n_2 limit = (o6.n_2) this.primary;
                limit.getClass();
                if (!(limit instanceof b7.h_2) || limit.u() != Double.NEGATIVE_INFINITY) {
                    if (limit instanceof b7.h_2 && limit.u() == Double.POSITIVE_INFINITY) {
                        return true;
                    }
                    node.getClass();
                    boolean isNumber = node instanceof b7.h_2;
                    if (isNumber && node.u() == Double.NEGATIVE_INFINITY) {
                        return true;
                    }
                    if (!isNumber || node.u() != Double.POSITIVE_INFINITY) {
                        BigDecimal bound = new BigDecimal((String) this.secondary);
                        int compareTo = new BigDecimal(node.o()).compareTo(bound);
                        if (compareTo < 0 || compareTo == 0) {
                            return true;
                        }
                    }
                }
                return false;
            }
            // Lower bound where equality passes only when the h1_2 in tertiary has l set. With
            // bound "10", a node of 10 passes only with that flag, and 11 always passes.
            case 22: {
                o6.n_2 limit = (o6.n_2) this.primary;
                limit.getClass();
                if (!(limit instanceof b7.h_2) || limit.u() != Double.POSITIVE_INFINITY) {
                    if (limit instanceof b7.h_2 && limit.u() == Double.NEGATIVE_INFINITY) {
                        return true;
                    }
                    node.getClass();
                    boolean isNumber = node instanceof b7.h_2;
                    if (!isNumber || node.u() != Double.NEGATIVE_INFINITY) {
                        if (isNumber && node.u() == Double.POSITIVE_INFINITY) {
                            return true;
                        }
                        BigDecimal bound = new BigDecimal((String) this.secondary);
                        int compareTo = new BigDecimal(node.o()).compareTo(bound);
                        if (compareTo > 0 || ((h1_2) this.tertiary).l && compareTo == 0) {
                            return true;
                        }
                    }
                }
                return false;
            }
            // Upper bound where equality passes only when the q1_2 in tertiary has l set. A node
            // of 9 passes against "10", and a node of 10 passes only with the flag.
            default: {
                o6.n_2 limit = (o6.n_2) this.primary;
                limit.getClass();
                if (!(limit instanceof b7.h_2) || limit.u() != Double.NEGATIVE_INFINITY) {
                    if (limit instanceof b7.h_2 && limit.u() == Double.POSITIVE_INFINITY) {
                        return true;
                    }
                    node.getClass();
                    boolean isNumber = node instanceof b7.h_2;
                    if (isNumber && node.u() == Double.NEGATIVE_INFINITY) {
                        return true;
                    }
                    if (!isNumber || node.u() != Double.POSITIVE_INFINITY) {
                        BigDecimal bound = new BigDecimal((String) this.secondary);
                        int compareTo = new BigDecimal(node.o()).compareTo(bound);
                        if (compareTo < 0 || ((q1_2) this.tertiary).l && compareTo == 0) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
    }

    /**
     * Adds up the bits for every segment in primary. Each segment costs countBits from the version
     * plus 4, and then a cost based on its mode ordinal and character count d is added.
     */
    public final int calculateBitLength(c8.c version) {
        int total = 0;
        for (d8.e_2 segment : (List<d8.e_2>) this.primary) {
            c8.b_2 mode = segment.a;
            int countBits = mode.a(version);
            int size = countBits + 4;
            int ordinal = mode.ordinal();
            int remainderBits = 4;
            int count = segment.d;
            // Ordinal 1 charges 10 bits per full group of three, plus 4 for one leftover or 7 for
            // two. For count 7 that is 20 + 4 on top of countBits + 4.
            if (ordinal != 1) {
                int oddBits = 6;
                // Ordinal 2 charges 11 bits per pair plus 6 for an odd last one. Count 5 adds 22 +
                // 6.
                if (ordinal != 2) {
                    // Ordinal 4 charges 8 bits per unit of segment.a(), ordinal 5 replaces the
                    // total with countBits + 12, and ordinal 6 adds 13 bits per character. Any
                    // other ordinal costs only countBits + 4.
                    if (ordinal != 4) {
                        if (ordinal != 5) {
                            if (ordinal == 6) {
                                size += count * 13;
                            }
                        } else {
                            size = countBits + 12;
                        }
                    } else {
                        size += segment.a() * 8;
                    }
                } else {
                    int pairBits = count / 2 * 11 + size;
                    if (count % 2 != 1) {
                        oddBits = 0;
                    }
                    size = pairBits + oddBits;
                }
            } else {
                int groupBits = count / 3 * 10 + size;
                int rest = count % 3;
                if (rest != 1) {
                    remainderBits = rest == 2 ? 7 : 0;
                }
                size = groupBits + remainderBits;
            }
            total += size;
        }
        return total;
    }

    /**
     * Drops the active session, then notifies every pending one with code 1 or 3, depending on z6.
     */
    public final void notifyError(Exception exc, boolean z6) {
        this.secondary = null;
        // Notifies from a copy, so the set can be cleared first and callbacks can change it
        // without disturbing the loop.
        u0_2 pending = u0_2.s((Set) this.primary);
        ((Set) this.primary).clear();
        k7.a_2 iterator = pending.listIterator(0);
        while (iterator.hasNext()) {
            ((l3.d_2) iterator.next()).l(exc, z6 ? 1 : 3);
        }
    }

    /**
     * Goes to the map in secondary only while the list in tertiary is empty.
     */
    public final void putEntry(Object key, Object value) {
        if (((List) this.tertiary).isEmpty()) {
            ((Map) this.secondary).put(key, value);
        } else {
            List list = (List) this.tertiary;
            ((t6.b0_2) list.get(list.size() - 1)).getClass();
            throw null;
        }
    }

    /**
     * Returns the same request object when nothing needs to change, and a copy only when the
     * config or the policy differs.
     */
    public final v5.n_2 transformRequest(v5.n_2 request) {
        Bitmap.Config config;
        boolean changed;
        Bitmap.Config requested = request.b;
        v5.b_2 policy = request.o;
        // When Z0 accepts the requested config and the checker in tertiary refuses it, the request
        // falls back to ARGB_8888.
        if (d6.u0_2.Z0(requested) && !((a6.j_2) this.tertiary).a()) {
            changed = true;
            config = Bitmap.Config.ARGB_8888;
        } else {
            config = requested;
            changed = false;
        }
        // Only requests whose policy has z set look at connectivity. The state D is read under the
        // callbacks' lock after a() runs, and if it is false the policy becomes DISABLED.
        if (request.o.z) {
            a6.n_2 callbacks = (a6.n_2) this.secondary;
            boolean online;
            synchronized (callbacks) {
                callbacks.a();
                online = callbacks.D;
            }
            if (!online) {
                changed = true;
                policy = v5.b_2.DISABLED;
            }
        }
        if (changed) {
            return new v5.n_2(request.a, config, request.c_2, request.d, request.e, request.f, request.g, request.h, request.i, request.j, request.k, request.l, request.m, request.n, policy);
        }
        return request;
    }

    /**
     * Adds the session to the pending set, and only starts it when no session is active. Later
     * sessions wait in the set until notifyError or other code clears secondary.
     */
    public final void enqueue(l3.d_2 session) {
        ((Set) this.primary).add(session);
        if (((l3.d_2) this.secondary) != null) {
            return;
        }
        this.secondary = session;
        l3.v_2 request = session.b.p();
        // The request is stored on the session before the message is sent, so the handler sees it
        // when it runs.
        session.A = request;
        Handler handler = session.t;
        String str = r0_2.a;
        request.getClass();
        handler.getClass();
        // Message 1 carries an id from the shared atomic counter, so every request gets a distinct
        // increasing id, along with the time since boot.
        handler.obtainMessage(1, new l3.b_2(p3.v_2.f.getAndIncrement(), true, SystemClock.elapsedRealtime(), request)).sendToTarget();
    }

    /**
     * Picks the bitmap config. Any transformation forces ARGB_8888 unless R accepts the requested
     * config. A config that Z0 accepts also drops to ARGB_8888 when request.q is false or the
     * checker in tertiary rejects the size.
     */
    public final v5.n_2 buildRequest(v5.j_2 request, w5.h_2 size) {
        Bitmap.Config config;
        List transformations = request.l;
        boolean empty = transformations.isEmpty();
        Bitmap.Config requested = request.g;
        Bitmap.Config argb = Bitmap.Config.ARGB_8888;
        if (empty || u8.q_2.R(requested, a6.g_2.a)) {
            if (d6.u0_2.Z0(requested)) {
                if (d6.u0_2.Z0(requested)) {
                    boolean allowHardware = request.q;
                    if (!allowHardware) {
                        requested = argb;
                    } else if (!((a6.j_2) this.tertiary).c(size)) {
                        requested = argb;
                    }
                }
            }
            config = requested;
        } else {
            config = argb;
        }
        w5.c width = size.a;
        w5.b_2 original = w5.b_2.a;
        // The request's own scale is used only when neither dimension equals w5.b_2.a. Otherwise
        // FIT is used.
        boolean sized = (!i6.d_2.b(width, original)) && (!i6.d_2.b(size.b, original));
        w5.g_2 scale = sized ? request.C : w5.g_2.FIT;
        // RGB_565 is allowed only when the request permits it, there are no transformations, and
        // the config is not ALPHA_8.
        boolean allowRgb565 = request.r && transformations.isEmpty() && config != Bitmap.Config.ALPHA_8;
        return new v5.n_2(
                request.a,
                config,
                request.h,
                size,
                scale,
                a6.f_2.a(request),
                allowRgb565,
                request.s,
                request.f,
                request.n,
                request.o,
                request.D,
                request.t,
                request.u,
                request.v);
    }

    /**
     * Always wraps the new reader in a fresh input stored in tertiary. When an extractor was
     * already chosen, it keeps using that one and skips sniffing.
     */
    public final void sniffExtractor(f3.h_2 dataReader, Uri uri, Map responseHeaders, long position, long length, w3.r_2 output) throws f3.a_2, f3.c0_2, f3.d_2, f3.j0_2, f3.v_2, f3.y_2, InterruptedIOException, r1_2 {
        w3.l_2 input = new w3.l_2(dataReader, position, length);
        this.tertiary = input;
        if ((w3.p_2) this.secondary != null) {
            return;
        }
        w3.p_2[] extractors = ((w3.s_2) this.primary).e(uri, responseHeaders);
        k7.r0_2 sniffFailures = u0_2.r(extractors.length);
        // A single candidate is used without sniffing. An empty array takes the sniffing path,
        // finds nothing, and throws with an empty name list.
        if (extractors.length != 1) {
            for (w3.p_2 extractor : extractors) {
                boolean positionKept;
                try {
                    // The first extractor whose b accepts the input wins and the loop stops. Each
                    // rejected extractor adds d() to the failure list.
                    if (extractor.b(input)) {
                        this.secondary = extractor;
                        input.f = 0;
                        break;
                    }
                    sniffFailures.e(extractor.d());
                    // After every attempt, m9.f0.V gets whether an extractor was chosen or the
                    // input is back at the start position, and field f is reset before the next
                    // candidate.
                    positionKept = (w3.p_2) this.secondary != null || input.d == position;
                } catch (EOFException e) {
                    positionKept = (w3.p_2) this.secondary != null || input.d == position;
                } catch (Throwable th) {
                    m9.f0.V((w3.p_2) this.secondary != null || input.d == position);
                    input.f = 0;
                    throw th;
                }
                m9.f0.V(positionKept);
                input.f = 0;
            }
            // The exception names every candidate, joined with ", ", and carries the failures
            // collected above.
            if ((w3.p_2) this.secondary == null) {
                u2.u_2 joiner = new u2.u_2(", ", 1);
                v2_2 extractorList = u0_2.t(extractors);
                Iterator it = p2_2.u(new a3.v_2(21), extractorList).iterator();
                StringBuilder sb2 = new StringBuilder();
                joiner.e(sb2, it);
                String str = "None of the available extractors (" + sb2.toString() + ") could read the stream.";
                uri.getClass();
                throw new r1_2(str, sniffFailures.h());
            }
        } else {
            this.secondary = extractors[0];
        }
        ((w3.p_2) this.secondary).e(output);
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            // Kind 17 prints the number of self-references and then each class from this node up
            // through its parents. A node for B whose parent holds A, with no list, prints
            // "[ClassStack (self-refs: 0) B A]".
            case 17:
                StringBuilder sb2 = new StringBuilder("[ClassStack (self-refs: ");
                Object obj = this.tertiary;
                sb2.append(obj == null ? "0" : String.valueOf(((ArrayList) obj).size()));
                sb2.append(')');
                for (TaggedHolder taggedHolder = this; taggedHolder != null; taggedHolder = (TaggedHolder) taggedHolder.primary) {
                    sb2.append(' ');
                    sb2.append(((Class) taggedHolder.secondary).getName());
                }
                sb2.append(']');
                return sb2.toString();
            // Kind 19 prints the segments separated by commas, and an empty list gives "".
            case 19:
                StringBuilder sb3 = new StringBuilder();
                d8.e_2 previous = null;
                for (d8.e_2 segment : (List<d8.e_2>) this.primary) {
                    if (previous != null) {
                        sb3.append(",");
                    }
                    sb3.append(segment.toString());
                    previous = segment;
                }
                return sb3.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Kind 19. Builds the segment list from a chain of edges and then picks the version number.
     */
    public TaggedHolder(b3.c hints, c8.c version, d8.d_2 lastEdge) {
        kind = 19;
        tertiary = hints;
        primary = new ArrayList<>();
        d8.d_2 edge = lastEdge;
        int charCount = 0;
        boolean containsEci = false;
        c8.b_2 eci = c8.b_2.ECI;
        // Walk the edges backwards, building the segment list front to back
        while (edge != null) {
            charCount += edge.d;
            c8.b_2 mode = edge.a;
            int charsetIndex = edge.c;
            d8.d_2 previous = edge.e;
            // A new charset is needed when a first BYTE edge uses a non-zero charset index, or
            // when the charset changes from the previous edge.
            boolean needsEci = mode == c8.b_2.BYTE && previous == null && charsetIndex != 0
                    || previous != null && charsetIndex != previous.c;
            if (needsEci) {
                containsEci = true;
            }
            // Neighbouring edges with the same mode and no charset switch merge into one segment.
            // charCount carries on growing until a segment is emitted and then goes back to zero.
            if (previous == null || previous.a != mode || needsEci) {
                ((List) primary).add(0, new d8.e_2(this, mode, edge.b, charsetIndex, charCount));
                charCount = 0;
            }
            // Because this is also inserted at index 0, the ECI segment ends up just before the
            // segment it applies to.
            if (needsEci) {
                ((List) primary).add(0, new d8.e_2(this, eci, edge.b, edge.c, 0));
            }
            edge = previous;
        }
        // With hints.z set the list must not be empty, since get(0) would throw. An ECI is placed
        // first if any was needed, and FNC1_FIRST_POSITION is inserted right after a leading ECI
        // or at the very front otherwise.
        if (hints.z) {
            d8.e_2 first = (d8.e_2) ((List) primary).get(0);
            if (first != null && first.a != eci && containsEci) {
                ((List) primary).add(0, new d8.e_2(this, eci, 0, 0, 0));
            }
            d8.e_2 head = (d8.e_2) ((List) primary).get(0);
            ((List) primary).add(head.a == eci ? 1 : 0, new d8.e_2(this, c8.b_2.FNC1_FIRST_POSITION, 0, 0, 0));
        }
        int versionNumber = version.a;
        int minVersion = 1;
        int maxVersion = 26;
        // A result of 0 limits the search to versions 1 to 9, 1 to 10 to 26, and anything else to
        // 27 to 40.
        int sizeClass = p.k_2.c(versionNumber <= 9 ? 1 : versionNumber <= 26 ? 2 : 3);
        if (sizeClass != 0) {
            if (sizeClass != 1) {
                minVersion = 27;
                maxVersion = 40;
            } else {
                minVersion = 10;
            }
        } else {
            maxVersion = 9;
        }
        // The bit length is worked out once from the given version and reused for every candidate
        // version.
        int bits = calculateBitLength(version);
        Object ecLevel;
        // Grow until the data fits, then shrink as far as it still fits
        while (true) {
            ecLevel = hints.C;
            if (versionNumber >= maxVersion || d8.b_2.c(bits, c8.c.b(versionNumber), (c8.a_2) ecLevel)) {
                break;
            }
            versionNumber++;
        }
        // Stops at minVersion even if a smaller version would pass, so the result always stays
        // inside the range chosen above.
        while (versionNumber > minVersion && d8.b_2.c(bits, c8.c.b(versionNumber - 1), (c8.a_2) ecLevel)) {
            versionNumber--;
        }
        secondary = c8.c.b(versionNumber);
    }

    /**
     * Kind 8 can start from another video's k and m fields, from a content Uri, or from raw bytes.
     * Each form keeps the data source factory in tertiary.
     */
    public TaggedHolder(v0_2 otherVideo, p7.y_2 dataSourceFactory) {
        kind = 8;
        primary = otherVideo.k;
        secondary = otherVideo.m;
        tertiary = dataSourceFactory;
    }

    public TaggedHolder(v0_2 otherVideo, p7.y_2 dataSourceFactory, int flags) {
        this(otherVideo, dataSourceFactory);
    }

    public TaggedHolder(Uri contentUri, p7.y_2 dataSourceFactory) {
        kind = 8;
        primary = null;
        secondary = contentUri;
        tertiary = dataSourceFactory;
    }

    public TaggedHolder(Uri contentUri, p7.y_2 dataSourceFactory, int flags) {
        this(contentUri, dataSourceFactory);
    }

    public TaggedHolder(byte[] content, p7.y_2 dataSourceFactory) {
        kind = 8;
        primary = content;
        secondary = null;
        tertiary = dataSourceFactory;
    }

    public TaggedHolder(byte[] content, p7.y_2 dataSourceFactory, int flags) {
        this(content, dataSourceFactory);
    }

    /**
     * Kind 7 builds the initial format used by a and c, setting m from "video/mp2t" and n from the
     * given string through z0_2.k.
     */
    public TaggedHolder(String uri) {
        kind = 7;
        a3.w_2 format = new a3.w_2();
        format.m = z0_2.k("video/mp2t");
        format.n = z0_2.k(uri);
        primary = new a3.x_2(format);
    }

    public TaggedHolder(w3.s_2 factory) {
        kind = 5;
        primary = factory;
    }

    /**
     * Kind 4 starts with an empty pending set and no active session, as enqueue expects.
     */
    public TaggedHolder(l3.i_2 drmInitData) {
        kind = 4;
        tertiary = drmInitData;
        primary = new HashSet();
    }

    public TaggedHolder(b3.o_2[] renderers) {
        this(renderers, new e1_2(), new b3.u_2());
    }

    /**
     * Copies the renderers and appends e1 and u after them. With two renderers the array has four
     * entries, with e1 at index 2 and u at index 3.
     */
    public TaggedHolder(b3.o_2[] renderers, e1_2 e1, b3.u_2 u) {
        kind = 3;
        b3.o_2[] all = new b3.o_2[renderers.length + 2];
        primary = all;
        System.arraycopy(renderers, 0, all, 0, renderers.length);
        secondary = e1;
        tertiary = u;
        all[renderers.length] = e1;
        all[renderers.length + 1] = u;
    }

    /**
     * Kind 6 starts with the failure flag cleared, so the first createExtractor call tries the
     * lookup.
     */
    public TaggedHolder(m0_2 constructorHolder) {
        kind = 6;
        primary = constructorHolder;
        secondary = new AtomicBoolean(false);
    }

    public TaggedHolder(Class type, Collection collection) {
        kind = 14;
        tertiary = new ArrayList();
        primary = type;
        secondary = collection;
    }

    public TaggedHolder(Class type, Map map) {
        kind = 15;
        tertiary = new ArrayList();
        primary = type;
        secondary = map;
    }

    /**
     * Builds the root of a class chain, with no parent in primary.
     */
    public TaggedHolder(Class type) {
        this(null, type);
    }

    public TaggedHolder(TaggedHolder cls, Class type) {
        kind = 17;
        primary = cls;
        secondary = type;
    }

    public TaggedHolder(Context context, LocationManager locationManager) {
        kind = 0;
        tertiary = new h0_2();
        primary = context;
        secondary = locationManager;
    }

    /**
     * Kind 1 captures the owner's z now, so isFinished can later tell whether getValue() has moved
     * on from it.
     */
    public TaggedHolder(f2.w_2 owner, TaggedHolder parent) {
        kind = 1;
        primary = owner;
        secondary = parent;
        tertiary = ((f2.v_2) owner).z;
    }

    public TaggedHolder(l5.i_2 loader, a6.n_2 callbacks) {
        kind = 10;
        primary = loader;
        secondary = callbacks;
        // From API 26 on, with a6.b_2.a unset, versions 26 and 27 get a6.m_2 and later versions
        // get a6.l_2(true). Every other case gets a6.l_2(false).
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 26) {
            if (!a6.b_2.a) {
                tertiary = sdkInt != 26 && sdkInt != 27 ? new a6.l_2(true) : new a6.m_2();
                return;
            }
        } else {
            boolean flag = a6.b_2.a;
        }
        tertiary = new a6.l_2(false);
    }

    public TaggedHolder(l9.f_2 f, List[] ext, Method receiver) {
        kind = 24;
        i6.d_2.g(f, "argumentRange");
        primary = f;
        secondary = ext;
        tertiary = receiver;
    }

    public TaggedHolder(u9.j_2 descriptor, List arguments, TaggedHolder outer) {
        kind = 25;
        i6.d_2.g(descriptor, "classifierDescriptor");
        i6.d_2.g(arguments, "arguments");
        primary = descriptor;
        secondary = arguments;
        tertiary = outer;
    }

    /**
     * Kind 26 starts with an empty concurrent map in tertiary.
     */
    public TaggedHolder(la.o_2 storage, z9.d_2 module) {
        kind = 26;
        primary = storage;
        secondary = module;
        tertiary = new ConcurrentHashMap();
    }

    /**
     * Takes its kind from the caller, unlike the other constructors, and stores the owner and two
     * values with no checks.
     */
    public TaggedHolder(w6.i_2 owner, Object first, Object second, int kind) {
        this.kind = kind;
        primary = owner;
        secondary = first;
        tertiary = second;
    }
}
