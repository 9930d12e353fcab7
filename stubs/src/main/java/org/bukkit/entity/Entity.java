// Stand-in for the Paper API: an entity in a world.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.persistence.PersistentDataContainer;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

public class Entity implements Cloneable {

    private static int lastId;

    EntityType type;
    private int id = ++lastId;
    private UUID uuid = UUID.randomUUID();
    private Location location;
    private boolean valid;
    private boolean dead;
    private String customName;
    private boolean customNameVisible;
    private int fireTicks;
    private PersistentDataContainer data = new PersistentDataContainer();
    private List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;

    public EntityType getType() {
        return type;
    }

    public int getEntityId() {
        return id;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void teleport(Location location) {
        this.location = location.clone();
    }

    /** True while the entity is in its world. */
    public boolean isValid() {
        return valid && !dead;
    }

    public boolean isDead() {
        return dead;
    }

    protected void setDead() {
        dead = true;
    }

    public void remove() {
        valid = false;
        if (location != null) getWorld().removeEntity(this);
    }

    /** The entities of the same world within the box of these half sizes, this one left out. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity other : getWorld().getEntities()) {
            Location at = other.location;
            if (other != this && other.isValid() && Math.abs(at.getX() - location.getX()) <= x
                    && Math.abs(at.getY() - location.getY()) <= y && Math.abs(at.getZ() - location.getZ()) <= z) {
                nearby.add(other);
            }
        }
        return nearby;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }

    /** The stand-in plays no sounds, so there is nothing to silence. */
    public void setSilent(boolean silent) {
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    /**
     * Returns nothing and fires no mount event, unlike Paper, where addPassenger returns a boolean
     * and a listener can stop the mount.
     */
    public void addPassenger(Entity passenger) {
        passengers.add(passenger);
        passenger.vehicle = this;
    }

    public boolean isInsideVehicle() {
        return vehicle != null;
    }

    public EntityScheduler getScheduler() {
        return new EntityScheduler(this);
    }

    /** An unspawned copy with a new id and UUID, and the same data and traits. */
    public Entity copy() {
        try {
            Entity copy = (Entity) clone();
            copy.id = ++lastId;
            copy.uuid = UUID.randomUUID();
            copy.valid = false;
            copy.dead = false;
            copy.data = data.copy();
            copy.passengers = new ArrayList<>();
            copy.vehicle = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds the entity to the location's world, firing no event. */
    public void spawn(Location location) {
        teleport(location);
        valid = true;
        getWorld().addEntity(this);
    }

    /** Adds the entity to the location's world; a creature's spawn can be cancelled by a listener. */
    public boolean spawnAt(Location location, CreatureSpawnEvent.SpawnReason reason) {
        spawn(location);
        if (this instanceof LivingEntity) {
            CreatureSpawnEvent event = new CreatureSpawnEvent((LivingEntity) this);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                remove();
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return type + "#" + id;
    }
}
