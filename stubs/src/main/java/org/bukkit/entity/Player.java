// Stand-in for the Paper API: a player, whose messages are kept for the run to read.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender, InventoryHolder {

    private final String name;
    private final List<String> messages = new ArrayList<>();
    private final Set<String> permissions = new HashSet<>();
    private final Map<String, Integer> statistics = new HashMap<>();
    private final PlayerInventory inventory = new PlayerInventory(this);
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;

    public Player(String name) {
        super(20);
        this.type = EntityType.PLAYER;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

    /** An operator has every permission; anyone else those given to it. */
    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isOnline() {
        return isValid();
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Plays nothing, unlike Paper, which sends the sound to the player.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /**
     * The statistic's type is not checked here, while Bukkit throws IllegalArgumentException for a
     * statistic that does not count entities.
     */
    public void incrementStatistic(Statistic statistic, EntityType type) {
        statistics.merge(statistic + ":" + type, 1, Integer::sum);
    }

    public int getStatistic(Statistic statistic, EntityType type) {
        return statistics.getOrDefault(statistic + ":" + type, 0);
    }

    /** Picks the item up unless a listener cancels it: what fits goes into the inventory. */
    public void pickup(Item item) {
        EntityPickupItemEvent event = new EntityPickupItemEvent(this, item);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        Map<Integer, ItemStack> rest = inventory.addItem(item.getItemStack());
        if (rest.isEmpty()) item.remove();
        else item.setItemStack(rest.get(0));
    }
}
