// Part of the stand-in backend (see StubBackend): small request/response and JSON helpers.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Holder for the request/response and JSON helper types. */
final class Http {
    private Http() {}

    /** JSON building and reading helpers. Null values are left out of objects on purpose. */
    static final class J {
        private static final DateTimeFormatter ISO =
                DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

        private J() {}

        static JsonObject o(Object... kv) {
            JsonObject o = new JsonObject();
            for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
            return o;
        }

        static JsonObject put(JsonObject o, String key, Object value) {
            if (value != null) o.add(key, el(value));
            return o;
        }

        static JsonElement el(Object v) {
            if (v == null) return JsonNull.INSTANCE;
            if (v instanceof JsonElement e) return e;
            if (v instanceof String s) return new JsonPrimitive(s);
            if (v instanceof Number n) return new JsonPrimitive(n);
            if (v instanceof Boolean b) return new JsonPrimitive(b);
            if (v instanceof Collection<?> c) {
                JsonArray a = new JsonArray();
                for (Object x : c) a.add(el(x));
                return a;
            }
            if (v instanceof Map<?, ?> m) {
                JsonObject o = new JsonObject();
                m.forEach((k, x) -> put(o, String.valueOf(k), x));
                return o;
            }
            return new JsonPrimitive(String.valueOf(v));
        }

        /** String field, "" when missing, null or not a primitive. */
        static String s(JsonObject o, String key) {
            JsonElement e = o == null ? null : o.get(key);
            return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
        }

        static double d(JsonObject o, String key, double def) {
            try {
                JsonElement e = o.get(key);
                return e != null && e.isJsonPrimitive() ? e.getAsDouble() : def;
            } catch (RuntimeException ex) { return def; }
        }

        static String iso(long millis) { return ISO.format(Instant.ofEpochMilli(millis)); }

        static String now() { return iso(System.currentTimeMillis()); }
    }

    /** A business error: answered as HTTP 200 with the code in the envelope. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final JsonElement data;

        Fail(int code, String msg) { this(code, msg, null); }

        Fail(int code, String msg, JsonElement data) {
            super(msg, null, false, false);
            this.code = code;
            this.data = data;
        }
    }

    /** A raw HTTP answer (static files, 304, no-envelope JSON). */
    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res json(int status, JsonElement body) {
            return new Res(status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        Res header(String k, String v) {
            headers.put(k, v);
            return this;
        }
    }

    /** One parsed request: method, path, query, path parameters, headers and body. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        final Headers headers;
        final byte[] body;
        private JsonObject json;

        Req(String method, String path, String rawQuery, Headers headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.putIfAbsent(dec(k), dec(v));
                }
            }
        }

        private static String dec(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) { return s; }
        }

        String q(String key) { return query.getOrDefault(key, ""); }

        int qi(String key, int def) {
            try {
                String v = query.get(key);
                return v == null || v.isBlank() ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) { return def; }
        }

        String p(String name) { return params.getOrDefault(name, ""); }

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null ? "" : v.trim();
        }

        /** Body as a JSON object; an empty body is {}, anything else that is not an object is 4000. */
        JsonObject json() {
            if (json != null) return json;
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return json = new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(text);
                if (!e.isJsonObject()) throw new Fail(4000, "请求体必须是 JSON 对象");
                return json = e.getAsJsonObject();
            } catch (com.google.gson.JsonParseException e) { throw new Fail(4000, "请求体不是合法的 JSON"); }
        }
    }
}
