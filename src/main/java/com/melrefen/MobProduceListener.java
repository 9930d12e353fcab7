/*
 * Scales an item dropped on its own by a stacked adult mob by the mob's stack count, as long as
 * mob stacking and produce multiplying are both on and the material is on the configured list.
 * Players, single mobs and babies are left alone.
 */
package com.melrefen;

import org.bukkit.entity.Ageable;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDropItemEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Multiplies items dropped by stacked adult mobs by the stack size.
 *
 * Only materials from the configured produce list are multiplied.
 */
public class MobProduceListener implements Listener {

    private final Main plugin;

    public MobProduceListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onProduce(EntityDropItemEvent event) {
        if (!plugin.isMobStackingEnabled() || !plugin.isMultiplyProduceEnabled()) {
            return;
        }
        if (!(event.getEntity() instanceof LivingEntity) || event.getEntity() instanceof Player) {
            return;
        }
        LivingEntity mob = (LivingEntity) event.getEntity();
        int count = MobUtils.getStackCount(mob);
        if (count <= 1) {
            return;
        }
        // Babies do not multiply produce.
        if (mob instanceof Ageable && !((Ageable) mob).isAdult()) {
            return;
        }
        Item drop = event.getItemDrop();
        ItemStack stack = drop.getItemStack();
        if (!plugin.getMultiplyProduceMaterials().contains(stack.getType())) {
            return;
        }
        // Example: 1 item from a stack of 12 becomes 12. The product is computed as a long and
        // clamped to Integer.MAX_VALUE.
        long total = (long) stack.getAmount() * count;
        stack.setAmount((int) Math.min(total, Integer.MAX_VALUE));
        // Writes the resized stack back onto the dropped item entity.
        drop.setItemStack(stack);
    }
}
