// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM. A Realm is a
// thread's handle on one in-memory store (RealmStore): like Realm, each thread shares one counted
// instance per file, writes happen inside a write transaction, and committed writes are seen by
// every instance and reported to change listeners.
package io.realm;

public class Realm {

    final RealmStore store;
    int refCount;
    private boolean closed;
    private boolean inTransaction;

    Realm(RealmStore store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    private static RealmConfiguration defaultConfiguration;

    /** The in-memory store keeps no files, so there is nothing to set up from the context. */
    public static void init(android.content.Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration != null) {
            return getInstance(defaultConfiguration);
        }
        return RealmStore.forName(RealmConfiguration.DEFAULT_NAME).open();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return RealmStore.forName(configuration.getRealmFileName()).open();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return RealmQuery.forTable(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + store.name);
        }
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.commit();
    }

    public void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.cancel();
    }

    public boolean isInTransaction() {
        return !closed && inTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } finally {
            if (isInTransaction()) {
                cancelTransaction();
            }
        }
    }

    /** Runs the transaction on a background thread with that thread's own instance. */
    public void executeTransactionAsync(final Transaction transaction) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Realm bgRealm = store.open();
                try {
                    bgRealm.beginTransaction();
                    transaction.execute(bgRealm);
                    bgRealm.commitTransaction();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    if (bgRealm.isInTransaction()) {
                        bgRealm.cancelTransaction();
                    }
                    bgRealm.close();
                }
            }
        }, "RealmAsyncTransaction").start();
    }

    /** Unmanaged copies of the objects, which stay readable after this Realm is closed. */
    public <E extends RealmObject> java.util.List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        java.util.List<E> copies = new java.util.ArrayList<E>();
        for (E object : objects) {
            copies.add(RealmStore.detach(object));
        }
        return copies;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        checkNotNull(object);
        return (E) store.copy(object, false, false);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkNotNull(object);
        return (E) store.copy(object, true, true);
    }

    public void insertOrUpdate(RealmObject object) {
        checkNotNull(object);
        store.copy(object, true, false);
    }

    /** Deletes every stored object of the class. */
    public void delete(Class<? extends RealmObject> clazz) {
        checkOpen();
        store.clear(clazz);
    }

    public boolean isClosed() {
        return closed;
    }

    /** Closes this thread's instance once every getInstance call on the thread is matched. */
    public void close() {
        if (closed) {
            return;
        }
        if (--refCount > 0) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
        store.closed(this);
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void checkNotNull(Object object) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }
}
