// Part of the in-memory stand-in for Realm Java (io.realm; Realm cannot run here): the one store per
// process that every Realm instance shares, the write lock, reflection on model fields, JSON import
// and the change notifications fired after a commit.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RealmStore {
    static final ReentrantLock WRITE = new ReentrantLock();
    /**
     * Rows live only in these static lists, keyed by model class alone, so unlike Realm nothing is
     * written to a file, nothing outlives the process, and every configuration and every Realm
     * instance sees the same rows.
     */
    private static final Map<Class<?>, List<RealmModel>> tables = new HashMap<>();
    private static final Set<Class<?>> touched = new HashSet<>();
    private static final Map<Class<?>, List<WeakReference<Runnable>>> watchers = new HashMap<>();
    private static final Map<Class<?>, List<Field>> fieldCache = new ConcurrentHashMap<>();

    private RealmStore() {
    }

    // ---- rows ----

    static synchronized <E> List<E> select(Class<E> clazz, Predicate<Object> predicate) {
        List<E> rows = new ArrayList<>();
        for (RealmModel row : table(clazz)) {
            if (predicate.test(row)) rows.add(clazz.cast(row));
        }
        return rows;
    }

    static void checkWrite() {
        if (!WRITE.isHeldByCurrentThread())
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    /** Marks a class as changed by the running transaction; its listeners fire after the commit. */
    static void touch(Class<?> clazz) {
        if (WRITE.isHeldByCurrentThread()) {
            synchronized (touched) {
                touched.add(clazz);
            }
        }
    }

    static synchronized void delete(RealmModel row) {
        checkWrite();
        table(row.getClass()).remove(row);
        if (row instanceof RealmObject) ((RealmObject) row).realmDeleted = true;
        touch(row.getClass());
    }

    static synchronized void deleteAll(Class<?> clazz) {
        checkWrite();
        for (RealmModel row : table(clazz)) {
            if (row instanceof RealmObject) ((RealmObject) row).realmDeleted = true;
        }
        table(clazz).clear();
        touch(clazz);
    }

    /** Stores a copy of an unmanaged object, or updates the stored row with the same primary key. */
    @SuppressWarnings("unchecked")
    static synchronized <E extends RealmModel> E upsert(E object) {
        checkWrite();
        Class<E> clazz = (Class<E>) object.getClass();
        if (table(clazz).contains(object)) return object;
        // For a class with no primary key field, find always returns null, so every call stores a
        // new row. Realm's copyToRealmOrUpdate and insertOrUpdate instead throw
        // IllegalArgumentException for such a class.
        E managed = find(clazz, key(object));
        if (managed == null) {
            managed = newInstance(clazz);
            table(clazz).add(managed);
        }
        for (Field field : fields(clazz)) {
            set(managed, field, get(object, field));
        }
        touch(clazz);
        return managed;
    }

    /** Realm's createOrUpdateAllFromJson: rows matched by primary key, only the keys present are written. */
    static synchronized <E extends RealmModel> void fromJson(Class<E> clazz, JSONArray array) {
        checkWrite();
        Field primaryKey = primaryKey(clazz);
        if (primaryKey == null) throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key defined");
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Object key = json.has(primaryKey.getName()) ? convert(json.get(primaryKey.getName()), primaryKey.getType()) : null;
                E row = find(clazz, key);
                if (row == null) {
                    row = newInstance(clazz);
                    table(clazz).add(row);
                }
                for (Field field : fields(clazz)) {
                    if (json.has(field.getName())) {
                        Object value = convert(json.get(field.getName()), field.getType());
                        if (value != null || !field.getType().isPrimitive()) set(row, field, value);
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Could not map Json", e);
        }
        touch(clazz);
    }

    private static <E> E find(Class<E> clazz, Object key) {
        Field primaryKey = primaryKey(clazz);
        if (primaryKey == null || key == null) return null;
        for (RealmModel row : table(clazz)) {
            if (key.equals(get(row, primaryKey))) return clazz.cast(row);
        }
        return null;
    }

    private static Object key(Object object) {
        Field primaryKey = primaryKey(object.getClass());
        return primaryKey == null ? null : get(object, primaryKey);
    }

    private static List<RealmModel> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    static <E> E copy(E object) {
        @SuppressWarnings("unchecked")
        E copy = (E) newInstance(object.getClass());
        for (Field field : fields(object.getClass())) {
            set(copy, field, get(object, field));
        }
        return copy;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a no-arg constructor", e);
        }
    }

    // ---- transactions and notifications ----

    /** Ends one (possibly nested) hold of the write lock; the outermost end notifies the listeners. */
    static void endTransaction() {
        Set<Class<?>> changed = new HashSet<>();
        if (WRITE.getHoldCount() == 1) {
            synchronized (touched) {
                changed.addAll(touched);
                touched.clear();
            }
        }
        WRITE.unlock();
        for (Class<?> clazz : changed) {
            List<Runnable> toRun = new ArrayList<>();
            synchronized (watchers) {
                // Only classes touched by the outermost transaction reach this loop. A class that
                // no watch call has ever registered gets a fresh empty list here, so it notifies
                // nobody.
                Iterator<WeakReference<Runnable>> it = watchers.getOrDefault(clazz, new ArrayList<>()).iterator();
                while (it.hasNext()) {
                    Runnable watcher = it.next().get();
                    if (watcher == null) it.remove();
                    else toRun.add(watcher);
                }
            }
            // Watchers run on the committing thread right after the unlock, unless onLooperOf
            // wrapped them. Realm always delivers change notifications later, through the looper
            // of the registering thread.
            for (Runnable watcher : toRun) watcher.run();
        }
    }

    /** Registers a watcher (held weakly by the store) run after each commit that changed the class. */
    static void watch(Class<?> clazz, Runnable watcher) {
        synchronized (watchers) {
            List<WeakReference<Runnable>> list = watchers.computeIfAbsent(clazz, c -> new ArrayList<>());
            list.removeIf(ref -> ref.get() == null);
            list.add(new WeakReference<>(watcher));
        }
    }

    /** Runs on the looper the caller registered from (later, as Realm delivers), or at once without one. */
    static Runnable onLooperOf(Runnable task) {
        Looper looper = Looper.myLooper();
        // On a thread without a looper, the task is returned as is and runs at once, on whatever
        // thread commits. Realm instead throws IllegalStateException when a change listener is
        // added on a thread that has no looper.
        if (looper == null) return task;
        Handler handler = new Handler(looper);
        return () -> handler.post(task);
    }

    // ---- fields ----

    static List<Field> fields(Class<?> clazz) {
        return fieldCache.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            return fields;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) return field;
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- values ----

    /** A JSON value as the field's type: numbers, booleans, texts and dates as Realm's JSON import reads them. */
    static Object convert(Object json, Class<?> type) throws JSONException {
        if (json == null || json == JSONObject.NULL) return null;
        String text = json.toString();
        if (type == String.class) return text;
        if (type == boolean.class || type == Boolean.class) return json instanceof Boolean ? json : Boolean.parseBoolean(text);
        if (type == int.class || type == Integer.class) return json instanceof Number ? ((Number) json).intValue() : Integer.parseInt(text.trim());
        if (type == long.class || type == Long.class) return json instanceof Number ? ((Number) json).longValue() : Long.parseLong(text.trim());
        if (type == Date.class) return json instanceof Number ? new Date(((Number) json).longValue()) : parseDate(text);
        // Only String, boolean, int, long and Date fields (and their boxed forms) are handled.
        // Realm's JSON import also fills float, double, short, byte, byte[], nested objects and
        // lists. Here such a field fails, and fromJson rethrows the failure as
        // IllegalArgumentException.
        throw new JSONException("Unsupported field type " + type.getName());
    }

    private static final Pattern NET_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    /** "/Date(ms)/", milliseconds, or ISO 8601 (without a zone: the default time zone). */
    static Date parseDate(String text) throws JSONException {
        Matcher m = NET_DATE.matcher(text);
        if (m.matches()) return new Date(Long.parseLong(m.group(1)));
        if (text.matches("-?\\d+")) return new Date(Long.parseLong(text));
        for (String format : DATE_FORMATS) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                parser.setLenient(false);
                return parser.parse(text);
            } catch (ParseException ignored) {
            }
        }
        throw new JSONException("Unparsable date: " + text);
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        return Objects.equals(a, b);
    }

    /** Orders numbers, dates, texts and booleans; null first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Date) a = ((Date) a).getTime();
        if (b instanceof Date) b = ((Date) b).getTime();
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable) a).compareTo(b);
    }
}
