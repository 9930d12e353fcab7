// Stand-in for the Paper API: a mob with health, equipment, damage and death with fixed loot.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class LivingEntity extends Entity {

    private final double maxHealth;
    private double health;
    private EntityEquipment equipment = new EntityEquipment();
    private Entity leashHolder;
    private EntityDamageEvent lastDamageCause;
    private Player killer;

    protected LivingEntity(double maxHealth) {
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public LivingEntity() {
        this(10);
    }

    public double getHealth() {
        return health;
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    /** Health of 0 or less kills the entity. */
    public void setHealth(double health) {
        this.health = Math.max(0, health);
        if (this.health == 0 && !isDead()) die(null);
    }

    /** The stand-in has no invulnerability after a hit, so there is nothing to set. */
    public void setNoDamageTicks(int noDamageTicks) {
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public boolean isLeashed() {
        return leashHolder != null;
    }

    public void setLeashHolder(Entity holder) {
        leashHolder = holder;
    }

    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    /** An attack by the source entity. */
    public void damage(double amount, Entity source) {
        applyDamage(new EntityDamageByEntityEvent(source, this, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount));
    }

    /** Damage with no entity behind it, such as a fall. */
    public void damage(double amount, EntityDamageEvent.DamageCause cause) {
        applyDamage(new EntityDamageEvent(this, cause, amount));
    }

    private void applyDamage(EntityDamageEvent event) {
        if (!isValid()) return;
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        lastDamageCause = event;
        Player attacker = event instanceof EntityDamageByEntityEvent byEntity
                && byEntity.getDamager() instanceof Player player ? player : null;
        if (attacker != null) killer = attacker;
        health = Math.max(0, health - event.getFinalDamage());
        if (health == 0) die(attacker);
    }

    /** Drops the loot that the death event leaves; a player who dealt the blow gets the kill counted. */
    private void die(Player slayer) {
        setDead();
        EntityDeathEvent event = new EntityDeathEvent(this, loot(), this instanceof Player ? 0 : 3);
        Bukkit.getPluginManager().callEvent(event);
        for (ItemStack drop : event.getDrops()) getWorld().dropItemNaturally(getLocation(), drop);
        if (slayer != null) slayer.incrementStatistic(Statistic.KILL_ENTITY, getType());
        remove();
    }

    /** The fixed loot of one mob of this type. */
    protected List<ItemStack> loot() {
        List<ItemStack> loot = new ArrayList<>();
        switch (getType()) {
            case COW -> {
                loot.add(new ItemStack(Material.LEATHER));
                loot.add(new ItemStack(Material.BEEF));
            }
            case CHICKEN -> {
                loot.add(new ItemStack(Material.FEATHER));
                loot.add(new ItemStack(Material.CHICKEN));
            }
            case PIG -> loot.add(new ItemStack(Material.PORKCHOP));
            default -> {
            }
        }
        return loot;
    }

    @Override
    public Entity copy() {
        LivingEntity copy = (LivingEntity) super.copy();
        copy.equipment = equipment.copy();
        copy.leashHolder = null;
        copy.lastDamageCause = null;
        copy.killer = null;
        return copy;
    }
}
