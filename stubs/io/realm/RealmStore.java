// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM. This is the
// in-memory object store behind the stand-in: one store per Realm file name (and per running
// Application), one table per entity class. A stored ("managed") object is an instance of the
// entity class kept in its table; fields are read and written by reflection. Write transactions
// take the store's write lock; cancelTransaction puts back what was stored when it began.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {

    // ---------------------------------------------------------------- stores

    private static final Object NO_APPLICATION = new Object();
    private static final Map<Object, Map<String, RealmStore>> STORES = new WeakHashMap<>();

    /**
     * The store lives as long as the running Application: a new Application (a new process, or a
     * new test) starts with empty stores.
     */
    static synchronized RealmStore forName(String name) {
        // Real Realm keeps each store in a file that outlives the process. Here the tables live
        // only in memory, keyed by the current Application and file name, so data written in one
        // test or process is gone in the next. Without an Application, every caller shares one set
        // of stores under a placeholder key.
        Object app = currentApplication();
        Map<String, RealmStore> byName = STORES.get(app);
        if (byName == null) {
            byName = new HashMap<>();
            STORES.put(app, byName);
        }
        RealmStore store = byName.get(name);
        if (store == null) {
            store = new RealmStore(name);
            byName.put(name, store);
        }
        return store;
    }

    private static Object currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return app;
            }
        } catch (Throwable ignored) {
        }
        return NO_APPLICATION;
    }

    // ---------------------------------------------------------------- entity classes

    static final class Meta {
        final Class<?> type;
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        Field primaryKey;

        Meta(Class<?> type) {
            this.type = type;
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Static and transient fields are skipped as in Realm. A field marked with
                    // Realm's @Ignore annotation is still stored, copied and restored here,
                    // whereas Realm does not store it.
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.add(f);
                    if (!byName.containsKey(f.getName())) {
                        byName.put(f.getName(), f);
                    }
                    if (f.isAnnotationPresent(PrimaryKey.class)) {
                        primaryKey = f;
                    }
                }
            }
        }

        Field field(String name) {
            Field f = byName.get(name);
            if (f == null) {
                throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + type.getSimpleName());
            }
            return f;
        }

        Object newInstance() {
            try {
                Constructor<?> c = type.getDeclaredConstructor();
                c.setAccessible(true);
                return c.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
        }
    }

    private static final Map<Class<?>, Meta> METAS = new ConcurrentHashMap<>();

    static Meta meta(Class<?> type) {
        Meta m = METAS.get(type);
        if (m == null) {
            m = new Meta(type);
            METAS.put(type, m);
        }
        return m;
    }

    /** An unmanaged object with the stored object's field values. */
    @SuppressWarnings("unchecked")
    static <E extends RealmObject> E detach(E stored) {
        Meta meta = meta(stored.getClass());
        E copy = (E) meta.newInstance();
        // Unlike Realm's copyFromRealm, which also copies linked objects and lists deeply, this
        // copies only the top object. A linked object or RealmList field of the copy still refers
        // to the stored instance.
        for (Field f : meta.fields) {
            write(f, copy, read(f, stored));
        }
        return copy;
    }

    static Object read(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object obj, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Equality as a query sees it: numbers by value, everything else by equals. */
    static boolean valuesEqual(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return compareValues(a, b) == 0;
        }
        return a.equals(b);
    }

    /** Ordering for sorts and comparisons; null sorts first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        throw new IllegalArgumentException("Values of type " + a.getClass().getSimpleName() + " can't be compared");
    }

    // ---------------------------------------------------------------- the store

    final String name;
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private final ThreadLocal<Realm> threadRealm = new ThreadLocal<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private volatile long version;
    private volatile Thread writer;

    // What was stored when the write transaction began, for cancelTransaction.
    private Map<Class<?>, List<RealmObject>> savedTables;
    private Map<RealmObject, Object[]> savedValues;

    private RealmStore(String name) {
        this.name = name;
    }

    long version() {
        return version;
    }

    /** Like Realm, a thread gets one shared instance per file, counted by open/close. */
    Realm open() {
        Realm realm = threadRealm.get();
        if (realm == null || realm.isClosed()) {
            realm = new Realm(this);
            threadRealm.set(realm);
        }
        realm.refCount++;
        return realm;
    }

    void closed(Realm realm) {
        if (threadRealm.get() == realm) {
            threadRealm.remove();
        }
        for (Registration r : registrations) {
            if (r.owner == realm) {
                registrations.remove(r);
            }
        }
    }

    // ---------------------------------------------------------------- transactions

    void begin() {
        writeLock.lock();
        writer = Thread.currentThread();
        synchronized (this) {
            savedTables = new HashMap<>();
            savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
                savedTables.put(e.getKey(), new ArrayList<>(e.getValue()));
                Meta meta = meta(e.getKey());
                for (RealmObject o : e.getValue()) {
                    savedValues.put(o, saveValues(meta, o));
                }
            }
        }
    }

    private static Object[] saveValues(Meta meta, RealmObject o) {
        Object[] values = new Object[meta.fields.size()];
        for (int i = 0; i < values.length; i++) {
            Object v = read(meta.fields.get(i), o);
            if (v instanceof RealmList) {
                v = new SavedList((RealmList<?>) v);
            }
            values[i] = v;
        }
        return values;
    }

    private static final class SavedList {
        final RealmList<?> list;
        final List<Object> content;

        SavedList(RealmList<?> list) {
            this.list = list;
            this.content = new ArrayList<Object>(list.raw());
        }
    }

    void commit() {
        synchronized (this) {
            savedTables = null;
            savedValues = null;
            version++;
        }
        endWrite();
        notifyListeners();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void cancel() {
        synchronized (this) {
            if (savedTables != null) {
                for (List<RealmObject> table : tables.values()) {
                    for (RealmObject o : table) {
                        o.realm$deleted = true;
                    }
                }
                tables.clear();
                for (Map.Entry<Class<?>, List<RealmObject>> e : savedTables.entrySet()) {
                    tables.put(e.getKey(), e.getValue());
                    Meta meta = meta(e.getKey());
                    for (RealmObject o : e.getValue()) {
                        Object[] values = savedValues.get(o);
                        for (int i = 0; i < values.length; i++) {
                            Object v = values[i];
                            if (v instanceof SavedList) {
                                SavedList s = (SavedList) v;
                                List raw = s.list.raw();
                                raw.clear();
                                raw.addAll(s.content);
                                v = s.list;
                            }
                            write(meta.fields.get(i), o, v);
                        }
                        o.realm$deleted = false;
                    }
                }
            }
            savedTables = null;
            savedValues = null;
            version++;
        }
        endWrite();
    }

    private void endWrite() {
        writer = null;
        if (writeLock.isHeldByCurrentThread()) {
            writeLock.unlock();
        }
    }

    void checkInTransaction() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // ---------------------------------------------------------------- reading

    synchronized List<RealmObject> all(Class<?> type) {
        List<RealmObject> table = tables.get(type);
        return table == null ? new ArrayList<RealmObject>() : new ArrayList<>(table);
    }

    private List<RealmObject> table(Class<?> type) {
        List<RealmObject> table = tables.get(type);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(type, table);
        }
        return table;
    }

    boolean manages(Object o) {
        return o instanceof RealmObject && ((RealmObject) o).realm$store == this && !((RealmObject) o).realm$deleted;
    }

    // ---------------------------------------------------------------- writing

    /**
     * Copies an object (and the objects it links to) into the store. With update, an object whose
     * primary key is already stored overwrites that stored object instead of being added.
     */
    synchronized RealmObject copy(RealmObject src, boolean update, boolean requireKeyForUpdate) {
        checkInTransaction();
        if (requireKeyForUpdate && update && meta(src.getClass()).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + src.getClass());
        }
        RealmObject result = copy(src, update, new IdentityHashMap<Object, RealmObject>());
        // The version rises on every change inside a transaction, not only at commit, and all
        // threads share the same tables. Results read on another thread therefore already see
        // uncommitted objects, and see them vanish again on cancel. Realm shows other threads only
        // committed data.
        version++;
        return result;
    }

    private RealmObject copy(RealmObject src, boolean update, IdentityHashMap<Object, RealmObject> done) {
        RealmObject already = done.get(src);
        if (already != null) {
            return already;
        }
        Meta meta = meta(src.getClass());
        if (manages(src)) {
            done.put(src, src);
            // Linked objects that are not stored yet get stored now.
            for (Field f : meta.fields) {
                Object v = read(f, src);
                if (v instanceof RealmObject && !manages(v)) {
                    write(f, src, copy((RealmObject) v, update, done));
                } else if (v instanceof RealmList) {
                    RealmList<?> list = (RealmList<?>) v;
                    list.manage(this, elementType(f));
                    manageElements(list, update, done);
                }
            }
            return src;
        }
        RealmObject target = null;
        if (meta.primaryKey != null) {
            Object key = read(meta.primaryKey, src);
            for (RealmObject o : table(meta.type)) {
                if (valuesEqual(key, read(meta.primaryKey, o))) {
                    target = o;
                    break;
                }
            }
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + key);
            }
        }
        boolean isNew = target == null;
        if (isNew) {
            target = (RealmObject) meta.newInstance();
            target.realm$store = this;
        }
        done.put(src, target);
        for (Field f : meta.fields) {
            Object v = read(f, src);
            if (v instanceof RealmObject) {
                v = copy((RealmObject) v, update, done);
            } else if (v instanceof RealmList) {
                RealmList<RealmObject> copyList = new RealmList<>();
                for (Object e : ((RealmList<?>) v).raw()) {
                    copyList.raw().add(copy((RealmObject) e, update, done));
                }
                copyList.manage(this, elementType(f));
                v = copyList;
            }
            write(f, target, v);
        }
        if (isNew) {
            table(meta.type).add(target);
        }
        return target;
    }

    private static Class<?> elementType(Field f) {
        Type t = f.getGenericType();
        if (t instanceof ParameterizedType) {
            Type e = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (e instanceof Class) {
                return (Class<?>) e;
            }
        }
        return RealmObject.class;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void manageElements(RealmList list, boolean update, IdentityHashMap<Object, RealmObject> done) {
        List raw = list.raw();
        for (int i = 0; i < raw.size(); i++) {
            Object e = raw.get(i);
            if (e instanceof RealmObject && !manages(e)) {
                raw.set(i, copy((RealmObject) e, update, done));
            }
        }
    }

    /** Stores an element added to a stored RealmList. */
    synchronized RealmObject manageElement(RealmObject element) {
        if (manages(element)) {
            return element;
        }
        // Realm's RealmList.add stores an unmanaged element with copyToRealmOrUpdate when its
        // class has a primary key. Here it is copied with update off, so an element whose key is
        // already stored makes this throw IllegalArgumentException.
        return copy(element, false, false);
    }

    void remove(RealmObject o) {
        removeAll(Collections.singletonList(o));
    }

    synchronized void removeAll(Collection<? extends RealmObject> objects) {
        checkInTransaction();
        Map<Object, Boolean> gone = new IdentityHashMap<>();
        for (RealmObject o : objects) {
            if (manages(o)) {
                gone.put(o, Boolean.TRUE);
            }
        }
        if (gone.isEmpty()) {
            return;
        }
        for (List<RealmObject> table : tables.values()) {
            for (int i = table.size() - 1; i >= 0; i--) {
                if (gone.containsKey(table.get(i))) {
                    table.remove(i).realm$deleted = true;
                }
            }
        }
        version++;
    }

    synchronized void clear(Class<?> type) {
        checkInTransaction();
        List<RealmObject> table = tables.get(type);
        if (table != null) {
            for (RealmObject o : table) {
                o.realm$deleted = true;
            }
            table.clear();
        }
        version++;
    }

    // ---------------------------------------------------------------- change listeners

    private static final class Registration {
        final Realm owner;
        final RealmResults<?> results;
        final RealmChangeListener<?> listener;
        final Handler handler;

        Registration(Realm owner, RealmResults<?> results, RealmChangeListener<?> listener, Handler handler) {
            this.owner = owner;
            this.results = results;
            this.listener = listener;
            this.handler = handler;
        }
    }

    void addListener(Realm owner, RealmResults<?> results, RealmChangeListener<?> listener) {
        // Realm refuses to add a change listener on a thread without a Looper and throws
        // IllegalStateException; here such a listener is instead run on the main looper.
        Looper looper = Looper.myLooper();
        registrations.add(new Registration(owner, results, listener,
                new Handler(looper != null ? looper : Looper.getMainLooper())));
    }

    void removeListener(RealmResults<?> results, RealmChangeListener<?> listener) {
        for (Registration r : registrations) {
            if (r.results == results && r.listener == listener) {
                registrations.remove(r);
            }
        }
    }

    /** Tells the listeners of these results, on their threads, after the current work. */
    void notifyLater(RealmResults<?> results) {
        for (Registration r : registrations) {
            if (r.results == results) {
                post(r);
            }
        }
    }

    private void notifyListeners() {
        for (Registration r : registrations) {
            post(r);
        }
    }

    private void post(final Registration r) {
        r.handler.post(new Runnable() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public void run() {
                if (registrations.contains(r)) {
                    ((RealmChangeListener) r.listener).onChange(r.results);
                }
            }
        });
    }
}
