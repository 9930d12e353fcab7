// Stand-in for the Paper API: a mount that can carry a chest (the stand-in spawns none).
package org.bukkit.entity;

public interface ChestedHorse extends AbstractHorse {

    boolean isCarryingChest();

    void setCarryingChest(boolean chest);
}
