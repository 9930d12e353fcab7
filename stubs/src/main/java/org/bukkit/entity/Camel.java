// Stand-in for the Paper API: a camel (the stand-in spawns none).
package org.bukkit.entity;

public interface Camel extends AbstractHorse {
}
