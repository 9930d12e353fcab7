// Stand-in for the Paper API: a mob that carries items (the stand-in spawns none).
package org.bukkit.entity;

public interface Allay {
}
