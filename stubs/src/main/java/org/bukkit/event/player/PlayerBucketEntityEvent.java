// Stand-in for the Paper API: a player catches an entity in a bucket.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerBucketEntityEvent extends PlayerEvent implements Cancellable {

    private final Entity entity;

    public PlayerBucketEntityEvent(Player player, Entity entity) {
        super(player);
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
