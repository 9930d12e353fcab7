// Stand-in for the Paper API: an axolotl (the stand-in spawns none).
package org.bukkit.entity;

public interface Axolotl {

    Object getVariant();
}
