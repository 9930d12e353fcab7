// Stand-in for the Paper API: a world that holds entities; no terrain.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;

public class World {

    private final List<Entity> entities = new ArrayList<>();

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> living = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof LivingEntity) living.add((LivingEntity) entity);
        }
        return living;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = type.create();
        entity.spawnAt(location, CreatureSpawnEvent.SpawnReason.CUSTOM);
        return entity;
    }

    /**
     * Drops at the exact location, without Bukkit's small random offset. A cancelled spawn event
     * removes the item again.
     */
    public Item dropItemNaturally(Location location, ItemStack stack) {
        Item item = new Item(stack.clone());
        item.spawn(location);
        ItemSpawnEvent event = new ItemSpawnEvent(item);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) item.remove();
        return item;
    }

    /**
     * Shows nothing, unlike Bukkit.
     */
    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
    }

    /**
     * Plays nothing, unlike Bukkit.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }
}
