// Stand-in for the Paper API: an item's display name, enchantments and wear.
package org.bukkit.inventory.meta;

import java.util.EnumMap;
import java.util.Objects;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta implements Damageable, Cloneable {

    private String displayName;
    private int damage;
    private EnumMap<Enchantment, Integer> enchants = new EnumMap<>(Enchantment.class);

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    public int getEnchantLevel(Enchantment enchantment) {
        return enchants.getOrDefault(enchantment, 0);
    }

    /**
     * Any level is stored without a check, as Bukkit's addEnchant does only when told to ignore
     * the level limit.
     */
    public void addEnchant(Enchantment enchantment, int level) {
        enchants.put(enchantment, level);
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.damage = damage;
        copy.enchants = new EnumMap<>(enchants);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && Objects.equals(displayName, meta.displayName)
                && damage == meta.damage && enchants.equals(meta.enchants);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, damage, enchants);
    }
}
