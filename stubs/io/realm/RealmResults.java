// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM. The objects that
// answer a query. Like Realm's, the results are live: after any change to the store they answer
// their query again. A for-each loop walks the content of the moment it began, so deleting inside
// it is safe. Like Realm's, they can't be read once their Realm is closed.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final RealmQuery<E> query;
    private final Comparator<E> comparator;
    private List<E> data;
    private long dataVersion = -1;

    RealmResults(RealmQuery<E> query, Comparator<E> comparator) {
        this.query = query;
        this.comparator = comparator;
    }

    private synchronized List<E> data() {
        if (query.realm != null) {
            query.realm.checkOpen();
        }
        long v = query.store.version();
        if (data == null || v != dataVersion) {
            List<E> found = query.evaluate();
            RealmQuery.sort(found, comparator);
            data = found;
            dataVersion = v;
        }
        return data;
    }

    @Override
    public E get(int location) {
        return data().get(location);
    }

    @Override
    public int size() {
        return data().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(data()).iterator();
    }

    public E first() {
        List<E> d = data();
        if (d.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return d.get(0);
    }

    public E last() {
        List<E> d = data();
        if (d.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return d.get(d.size() - 1);
    }

    /** A query over these results. */
    public RealmQuery<E> where() {
        final RealmResults<E> self = this;
        return new RealmQuery<>(query.realm, query.store, query.clazz, new RealmQuery.Source<E>() {
            @Override
            public List<E> candidates() {
                return new ArrayList<>(self.data());
            }
        });
    }

    /** Deletes every object of the results from the store; true if there was any. */
    public boolean deleteAllFromRealm() {
        List<E> d = new ArrayList<>(data());
        if (d.isEmpty()) {
            return false;
        }
        query.store.removeAll(d);
        return true;
    }

    /** The largest value of a numeric field, or null when there are no results. */
    public Number max(String fieldName) {
        Field f = RealmStore.meta(query.clazz).field(fieldName);
        Number max = null;
        for (E e : data()) {
            Number v = (Number) RealmStore.read(f, e);
            if (v != null && (max == null || RealmStore.compareValues(v, max) > 0)) {
                max = v;
            }
        }
        return max;
    }

    /** The sum of a numeric field: a Long for whole numbers, a Double otherwise. */
    public Number sum(String fieldName) {
        Field f = RealmStore.meta(query.clazz).field(fieldName);
        Class<?> t = f.getType();
        boolean floating = t == double.class || t == float.class || t == Double.class || t == Float.class;
        long lsum = 0;
        double dsum = 0;
        for (E e : data()) {
            Number v = (Number) RealmStore.read(f, e);
            if (v != null) {
                lsum += v.longValue();
                dsum += v.doubleValue();
            }
        }
        return floating ? (Number) Double.valueOf(dsum) : (Number) Long.valueOf(lsum);
    }

    /** The listener hears, on this thread, after each committed write transaction. */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        query.store.addListener(query.realm, this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        query.store.removeListener(this, listener);
    }
}
