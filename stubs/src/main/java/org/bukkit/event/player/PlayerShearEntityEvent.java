// Stand-in for the Paper API: a player shears an entity.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Carries no shears item, unlike Paper's event, which also offers getItem.
 */
public class PlayerShearEntityEvent extends PlayerEvent implements Cancellable {

    private final Entity entity;
    private final EquipmentSlot hand;

    public PlayerShearEntityEvent(Player player, Entity entity, EquipmentSlot hand) {
        super(player);
        this.entity = entity;
        this.hand = hand;
    }

    public Entity getEntity() {
        return entity;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}
