// Stand-in for the Paper API: a llama (the stand-in spawns none).
package org.bukkit.entity;

public interface Llama extends ChestedHorse {

    Object getColor();
}
