// Stand-in for Realm (io.realm), whose native engine doesn't load on the JVM. A configuration
// only names the in-memory store; instances with the same name share one store.
package io.realm;

public class RealmConfiguration {

    static final String DEFAULT_NAME = "default.realm";

    private final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public String getRealmFileName() {
        return name;
    }

    public static class Builder {
        private String name = DEFAULT_NAME;

        public Builder() {
        }

        public Builder name(String filename) {
            if (filename == null || filename.length() == 0) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = filename;
            return this;
        }

        /** The in-memory store has no schema versions, so nothing ever needs migrating. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
