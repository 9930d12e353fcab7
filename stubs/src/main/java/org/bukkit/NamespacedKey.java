// Stand-in for the Paper API: a namespaced key of persistent data.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
