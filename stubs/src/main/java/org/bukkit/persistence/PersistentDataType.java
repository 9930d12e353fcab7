// Stand-in for the Paper API: the types that persistent data is stored as.
package org.bukkit.persistence;

public final class PersistentDataType<T> {

    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);
    public static final PersistentDataType<Long> LONG = new PersistentDataType<>(Long.class);

    private final Class<T> type;

    private PersistentDataType(Class<T> type) {
        this.type = type;
    }

    public Class<T> getComplexType() {
        return type;
    }
}
