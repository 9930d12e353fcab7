// Stand-in for the Paper API: item meta that records wear.
package org.bukkit.inventory.meta;

public interface Damageable {

    int getDamage();

    void setDamage(int damage);
}
