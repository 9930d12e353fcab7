// Stand-in for the Paper API: enchantments.
package org.bukkit.enchantments;

public enum Enchantment {
    FIRE_ASPECT, UNBREAKING
}
