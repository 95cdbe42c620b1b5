/*
 * Stand-in of the mall's REST backend for local runs and tests (not part of the app).
 * Small JSON and formatting helpers shared by the stand-in's classes.
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

final class J {
    private J() {
    }

    /** A refusal: answered as HTTP 200 {"success":false,"error":message}. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Refusal(String message) {
            super(message);
        }
    }

    static Refusal refuse(String message) {
        return new Refusal(message);
    }

    /** Builds an object from key/value pairs; values may be String, Number, Boolean, JsonElement or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        return new JsonPrimitive(v.toString());
    }

    static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    static String s(JsonObject o, String k) {
        if (!has(o, k)) return null;
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String s(JsonObject o, String k, String def) {
        String v = s(o, k);
        return v == null ? def : v;
    }

    static double d(JsonObject o, String k, double def) {
        try {
            return has(o, k) ? Double.parseDouble(o.get(k).getAsString().trim()) : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    static long l(JsonObject o, String k, long def) {
        return Math.round(d(o, k, def));
    }

    static int i(JsonObject o, String k, int def) {
        return (int) l(o, k, def);
    }

    static boolean b(JsonObject o, String k, boolean def) {
        if (!has(o, k)) return def;
        String v = o.get(k).getAsString();
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    static JsonArray a(JsonObject o, String k) {
        return has(o, k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static JsonObject o(JsonObject o, String k) {
        return has(o, k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    static String money(double v) {
        return (v < 0 ? "-¥" : "¥") + String.format(Locale.US, "%.2f", Math.abs(v));
    }

    static String plain(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    static String now() {
        return time(new Date());
    }

    static String hoursFromNow(double hours) {
        return time(new Date(System.currentTimeMillis() + (long) (hours * 3600_000L)));
    }

    static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }
}
