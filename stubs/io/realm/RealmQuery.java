// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM. A query over one
// table of the in-memory store, or over a RealmResults/RealmList. Conditions are joined by AND;
// or() starts another alternative, so "a b or() c" means (a AND b) OR c, as in Realm. Like
// Realm's, a query changes in place and returns itself. Fields are named as the entity declares
// them; numbers compare by value, other values by equals.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    interface Condition {
        boolean matches(Object object);
    }

    /** Where the candidates come from: a table of the store, or a collection's current content. */
    interface Source<E> {
        List<E> candidates();
    }

    final Realm realm;
    final RealmStore store;
    final Class<E> clazz;
    final Source<E> source;
    private final RealmStore.Meta meta;
    // An OR of alternatives, each an AND of conditions.
    final List<List<Condition>> alternatives = new ArrayList<>();

    RealmQuery(Realm realm, RealmStore store, Class<E> clazz, Source<E> source) {
        this.realm = realm;
        this.store = store;
        this.clazz = clazz;
        this.source = source;
        this.meta = RealmStore.meta(clazz);
        alternatives.add(new ArrayList<Condition>());
    }

    static <E extends RealmObject> RealmQuery<E> forTable(Realm realm, final Class<E> clazz) {
        final RealmStore store = realm.store;
        return new RealmQuery<>(realm, store, clazz, new Source<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public List<E> candidates() {
                return (List<E>) store.all(clazz);
            }
        });
    }

    private RealmQuery<E> add(Condition condition) {
        alternatives.get(alternatives.size() - 1).add(condition);
        return this;
    }

    /**
     * Realm offers one equalTo overload per value type and throws when the type doesn't suit the
     * field; this stub takes any Object, and a value of the wrong type never matches. Numbers
     * compare by value.
     */
    public RealmQuery<E> equalTo(String fieldName, final Object value) {
        final Field f = meta.field(fieldName);
        return add(new Condition() {
            @Override
            public boolean matches(Object object) {
                return RealmStore.valuesEqual(RealmStore.read(f, object), value);
            }
        });
    }

    public RealmQuery<E> in(String fieldName, final Object[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        final Field f = meta.field(fieldName);
        return add(new Condition() {
            @Override
            public boolean matches(Object object) {
                Object v = RealmStore.read(f, object);
                for (Object candidate : values) {
                    if (RealmStore.valuesEqual(v, candidate)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public RealmQuery<E> contains(String fieldName, final String value) {
        final Field f = meta.field(fieldName);
        return add(new Condition() {
            @Override
            public boolean matches(Object object) {
                Object v = RealmStore.read(f, object);
                return v instanceof String && value != null && ((String) v).contains(value);
            }
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, final Object value) {
        final Field f = meta.field(fieldName);
        return add(new Condition() {
            @Override
            public boolean matches(Object object) {
                Object v = RealmStore.read(f, object);
                return v != null && RealmStore.compareValues(v, value) > 0;
            }
        });
    }

    public RealmQuery<E> or() {
        alternatives.add(new ArrayList<Condition>());
        return this;
    }

    /** The objects that match now, in stored order. */
    List<E> evaluate() {
        List<List<Condition>> used = new ArrayList<>();
        for (List<Condition> alternative : alternatives) {
            if (!alternative.isEmpty()) {
                used.add(alternative);
            }
        }
        List<E> out = new ArrayList<>();
        for (E object : source.candidates()) {
            if (object.realm$deleted) {
                continue;
            }
            boolean match = used.isEmpty();
            for (int i = 0; i < used.size() && !match; i++) {
                match = true;
                for (Condition c : used.get(i)) {
                    if (!c.matches(object)) {
                        match = false;
                        break;
                    }
                }
            }
            if (match) {
                out.add(object);
            }
        }
        return out;
    }

    /** A copy of the conditions, so that results keep answering the query they came from. */
    private RealmQuery<E> frozen() {
        RealmQuery<E> copy = new RealmQuery<>(realm, store, clazz, source);
        copy.alternatives.clear();
        for (List<Condition> alternative : alternatives) {
            copy.alternatives.add(new ArrayList<>(alternative));
        }
        return copy;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(frozen(), null);
    }

    public RealmResults<E> findAllSorted(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        final Field f1 = meta.field(fieldName1);
        final Field f2 = meta.field(fieldName2);
        final int d1 = sortOrder1 == Sort.DESCENDING ? -1 : 1;
        final int d2 = sortOrder2 == Sort.DESCENDING ? -1 : 1;
        return new RealmResults<>(frozen(), new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                int c = d1 * RealmStore.compareValues(RealmStore.read(f1, a), RealmStore.read(f1, b));
                if (c != 0) {
                    return c;
                }
                return d2 * RealmStore.compareValues(RealmStore.read(f2, a), RealmStore.read(f2, b));
            }
        });
    }

    /**
     * The in-memory query is quick, so the results are ready at once; as with Realm, the
     * listeners added to them hear once that they have loaded.
     */
    public RealmResults<E> findAllAsync() {
        final RealmResults<E> results = findAll();
        Looper looper = Looper.myLooper();
        new Handler(looper != null ? looper : Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                store.notifyLater(results);
            }
        });
        return results;
    }

    public E findFirst() {
        List<E> found = evaluate();
        return found.isEmpty() ? null : found.get(0);
    }

    public Number sum(String fieldName) {
        return findAll().sum(fieldName);
    }

    static <E> void sort(List<E> list, Comparator<E> comparator) {
        if (comparator != null) {
            Collections.sort(list, comparator);
        }
    }
}
