// Stand-in for the Paper API: the materials in use, with their max stack size and durability.
package org.bukkit;

/**
 * Holds only the materials listed, with a fixed stack size and durability for each, so valueOf on
 * any other name Paper defines throws here.
 */
public enum Material {
    AIR, COBBLESTONE, DIRT, LEATHER, BEEF, MUTTON, FEATHER, CHICKEN, PORKCHOP,
    EGG(16), ARMADILLO_SCUTE, NAME_TAG, BONE, LEAD, CHEST, BUCKET(16),
    SADDLE(1), IRON_HORSE_ARMOR(1), WOLF_ARMOR(1), SHEARS(1, 238), DIAMOND_SWORD(1, 1561),
    WHEAT, CARROT, BEETROOT, POTATO, GOLDEN_CARROT, DANDELION,
    WHEAT_SEEDS, MELON_SEEDS, PUMPKIN_SEEDS, BEETROOT_SEEDS, TORCHFLOWER_SEEDS,
    COD, SALMON, SEAGRASS, BAMBOO, SWEET_BERRIES, GLOW_BERRIES, WARPED_FUNGUS,
    SLIME_BALL, CRIMSON_FUNGUS, SPIDER_EYE,
    WHITE_DYE, RED_DYE, BLUE_DYE, WHITE_CARPET,
    WHITE_WOOL, ORANGE_WOOL, MAGENTA_WOOL, LIGHT_BLUE_WOOL, YELLOW_WOOL, LIME_WOOL, PINK_WOOL,
    GRAY_WOOL, LIGHT_GRAY_WOOL, CYAN_WOOL, PURPLE_WOOL, BLUE_WOOL, BROWN_WOOL, GREEN_WOOL,
    RED_WOOL, BLACK_WOOL;

    private final int maxStackSize;
    private final short maxDurability;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this(maxStackSize, 0);
    }

    Material(int maxStackSize, int maxDurability) {
        this.maxStackSize = maxStackSize;
        this.maxDurability = (short) maxDurability;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public boolean isAir() {
        return this == AIR;
    }
}
