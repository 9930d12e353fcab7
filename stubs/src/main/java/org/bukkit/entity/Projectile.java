// Stand-in for the Paper API: a projectile (the stand-in spawns none).
package org.bukkit.entity;

public interface Projectile {

    LivingEntity getShooter();
}
