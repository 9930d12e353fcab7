// Stand-in for the Paper API: a horse.
package org.bukkit.entity;

import org.bukkit.inventory.AbstractHorseInventory;

public class Horse extends Animals implements AbstractHorse {

    public enum Color {
        WHITE, BROWN
    }

    public enum Style {
        NONE, WHITE
    }

    private boolean tamed;
    /**
     * Always brown with no markings here, and there are no setters, unlike Paper's Horse, which
     * has setColor and setStyle.
     */
    private final Color color = Color.BROWN;
    private final Style style = Style.NONE;
    private AbstractHorseInventory inventory = new AbstractHorseInventory(this);

    @Override
    public boolean isTamed() {
        return tamed;
    }

    @Override
    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    public Color getColor() {
        return color;
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public AbstractHorseInventory getInventory() {
        return inventory;
    }

    @Override
    public Entity copy() {
        Horse copy = (Horse) super.copy();
        copy.inventory = new AbstractHorseInventory(copy);
        if (inventory.getSaddle() != null) copy.inventory.setSaddle(inventory.getSaddle().clone());
        return copy;
    }
}
