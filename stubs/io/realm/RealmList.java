// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM. A list field of an
// entity. Once its owner is stored, an object added to the list is stored too, and objects deleted
// from the store drop out of the list, as in Realm.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final List<E> items = new ArrayList<>();
    private RealmStore store;
    private Class<?> elementType;

    public RealmList() {
    }

    List<E> raw() {
        return items;
    }

    void manage(RealmStore store, Class<?> elementType) {
        this.store = store;
        this.elementType = elementType;
    }

    private List<E> live() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).realm$deleted && items.get(i).realm$store != null) {
                items.remove(i);
            }
        }
        return items;
    }

    @Override
    public E get(int location) {
        return live().get(location);
    }

    @Override
    public int size() {
        return live().size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void add(int location, E object) {
        if (object == null) {
            throw new IllegalArgumentException("RealmList does not accept null values");
        }
        if (store != null) {
            store.checkInTransaction();
            object = (E) store.manageElement(object);
        }
        live().add(location, object);
        modCount++;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E set(int location, E object) {
        // A null object is not rejected here, unlike Realm, which throws an
        // IllegalArgumentException.
        if (store != null) {
            store.checkInTransaction();
            object = (E) store.manageElement(object);
        }
        return live().set(location, object);
    }

    @Override
    public E remove(int location) {
        if (store != null) {
            store.checkInTransaction();
        }
        modCount++;
        return live().remove(location);
    }

    /** A query over the list's objects. */
    @SuppressWarnings("unchecked")
    public RealmQuery<E> where() {
        if (store == null) {
            throw new IllegalStateException("This method is only available in managed mode.");
        }
        final RealmList<E> self = this;
        return new RealmQuery<>(null, store, (Class<E>) elementType, new RealmQuery.Source<E>() {
            @Override
            public List<E> candidates() {
                return new ArrayList<>(self.live());
            }
        });
    }
}
