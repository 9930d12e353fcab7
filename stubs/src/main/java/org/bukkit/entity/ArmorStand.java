// Stand-in for the Paper API: an armour stand (the stand-in spawns none).
package org.bukkit.entity;

public interface ArmorStand {
}
