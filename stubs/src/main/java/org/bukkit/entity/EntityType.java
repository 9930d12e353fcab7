// Stand-in for the Paper API: entity types, each with the class the stand-in spawns for it.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(Player.class), ITEM(Item.class),
    COW(Animals.class), MOOSHROOM(Animals.class), SHEEP(Sheep.class), GOAT(Animals.class),
    PIG(Pig.class), RABBIT(Animals.class), CHICKEN(Animals.class), OCELOT(Animals.class),
    POLAR_BEAR(Animals.class), TURTLE(Animals.class), PANDA(Animals.class), FOX(Animals.class),
    STRIDER(Animals.class), FROG(Animals.class), HOGLIN(Animals.class), SNIFFER(Animals.class),
    ARMADILLO(Animals.class), WOLF(Wolf.class), HORSE(Horse.class),
    ZOMBIE(LivingEntity.class), WARDEN(LivingEntity.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    /** A new, unspawned entity of this type. */
    public Entity create() {
        try {
            Entity entity = entityClass.getDeclaredConstructor().newInstance();
            entity.type = this;
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(this + " cannot be spawned", e);
        }
    }
}
