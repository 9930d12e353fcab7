/*
 * Runs the plugin's lifecycle: on enable it saves the default config if none exists, reads every
 * setting into fields, registers the event listeners and the mstack command, starts a repeating
 * stacking task and prints a startup banner. Listeners and commands read settings back through the
 * getters, so each field holds whatever the last loadAllConfiguration call stored. softRestart
 * tears everything down, clears killstack state, reloads and starts up again, in that order. The
 * killstack set is keyed by player UUID and is only emptied on disable or restart.
 */
package com.melrefen;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    // Persistent data keys
    public static final NamespacedKey STACK_KEY       = new NamespacedKey("stacker", "stack_count");
    /**
     * The keys use a fixed namespace string rather than the plugin instance, so they exist before
     * onEnable and stay the same across soft restarts; changing any namespace or key string would
     * leave data already stored under the old key unread.
     */
    public static final NamespacedKey TYPE_KEY        = new NamespacedKey("stacker", "mob_type");
    public static final NamespacedKey VARIANT_KEY     = new NamespacedKey("stacker", "variant_key");
    public static final NamespacedKey BREEDING_KEY    = new NamespacedKey("stacker", "breeding_split");
    public static final NamespacedKey BABY_AGE_KEY    = new NamespacedKey("stacker", "baby_min_age");
    public static final NamespacedKey NO_STACK_UNTIL_KEY = new NamespacedKey("stacker", "no_stack_until");
    public static final NamespacedKey TEMP_MOB_KEY    = new NamespacedKey("stacker", "temp_mob");

    // Config-driven settings
    private volatile Set<EntityType> disabledMobs = new HashSet<>();
    /**
     * Each volatile set is replaced as a whole on reload, never edited in place here, so a reader
     * on another thread sees either the complete old set or the complete new one.
     */
    private volatile Set<Material> excludedMaterials = new HashSet<>();
    /**
     * A concurrent key set, so toggles and lookups from different threads need no extra locking.
     */
    private final Set<UUID> killstackPlayers = ConcurrentHashMap.newKeySet();
    // Live death listener; cleared on shutdown and replaced on startup.
    private volatile MobDeathListener mobDeathListener;
    /**
     * The plain settings below are written only by loadAllConfiguration and read through the
     * getters further down.
     */
    private boolean mobStackingEnabled;
    private boolean itemMergingEnabled;
    private boolean wholeStackMultiplyDrops;
    private boolean wholeStackPerMobRolls;
    private int rescanIntervalSeconds;
    private boolean debugDeath;
    private int maxMergeSize;
    private boolean pickupLimitEnabled;
    private int pickupStacksPerPickup;
    private int pickupCooldownTicks;
    private boolean pickupLimitSound;
    private boolean multiplyProduceEnabled;
    private boolean skipBreedingCooldown;
    private boolean blockStackBreeding;
    private boolean babyGrowIndividually;
    private int babyGrowIntervalSeconds;
    private volatile Set<Material> multiplyProduceMaterials = new HashSet<>();
    private int maxStackSize;
    private double stackingRadius;
    private double mergeDistance;
    private String mobTagFormat;
    private String itemTagFormat;
    private String killstackEnabledPlayer;
    private String killstackDisabledPlayer;
    private String killstackEnabledAdmin;
    private String killstackDisabledAdmin;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Settings must be loaded before startUp; otherwise the listeners and the task would start
        // against fields still at their Java defaults of false, 0 and null.
        loadAllConfiguration();
        startUp();
        sendStartupBanner();
    }

    private void sendStartupBanner() {
        // The key defaults to true, so the full banner is shown unless the config turns it off;
        // when it is off, a single log line reports the two main switches instead.
        if (!getConfig().getBoolean("show-startup-banner", true)) {
            getLogger().info("Stacker enabled. (mobs=" + mobStackingEnabled
                    + ", items=" + itemMergingEnabled + ")");
            return;
        }
        final ConsoleCommandSender console = Bukkit.getConsoleSender();
        final String prefix = ChatColor.GREEN + "[Stacker] ";
        final String sep    = prefix + ChatColor.GRAY
                + "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~";
        // Taken from the plugin's description file, so the banner shows whatever version is
        // declared there.
        final String version = getDescription().getVersion();
        console.sendMessage(sep);
        console.sendMessage(prefix + ChatColor.YELLOW + "Enabling "
                + ChatColor.AQUA + "Stacker v" + version
                + ChatColor.YELLOW + " by " + ChatColor.AQUA + "ExampleAuthor");
        console.sendMessage(prefix + ChatColor.YELLOW + "You're running on "
                + ChatColor.AQUA + getServer().getName()
                + ChatColor.YELLOW + " (" + ChatColor.AQUA
                + getServer().getMinecraftVersion() + ChatColor.YELLOW + ").");
        if (FoliaUtil.isFolia()) {
            console.sendMessage(prefix + ChatColor.YELLOW
                    + "Folia detected: region schedulers are in use.");
        }
        console.sendMessage(prefix + ChatColor.YELLOW + "Mob stacking: "
                + onOff(mobStackingEnabled) + ChatColor.YELLOW
                + " | Item merging: " + onOff(itemMergingEnabled));
        console.sendMessage(prefix + ChatColor.YELLOW + "Inspired by SampleCreator: "
                + ChatColor.BLUE + "https://videos.example/@samplecreator");
        console.sendMessage(sep);
        // The reset code stops the green prefix colour used above from carrying into this last
        // line.
        console.sendMessage(ChatColor.RESET
                + "[Stacker] You can disable this banner by setting 'show-startup-banner' to false in the config.yml");
    }

    /**
     * Gives coloured text for the banner, for example true becomes green ON and false becomes red
     * OFF.
     */
    private String onOff(boolean value) {
        return value ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF";
    }

    private void startUp() {
        // Kept in a local variable because the same registered instance is passed to
        // RealtimeStackTask below, so the task and the event handlers share one listener's state.
        final MobStackListener mobStackListener = new MobStackListener(this);
        getServer().getPluginManager().registerEvents(mobStackListener, this);

        // Stored in a field, not only registered, so shutDown can flush its buffered kills and
        // getMobDeathListener can expose it.
        mobDeathListener = new MobDeathListener(this);
        getServer().getPluginManager().registerEvents(mobDeathListener, this);

        getServer().getPluginManager().registerEvents(new ItemMergeListener(this), this);
        getServer().getPluginManager().registerEvents(new FeedingListener(this), this);
        getServer().getPluginManager().registerEvents(new ShearListener(this), this);
        getServer().getPluginManager().registerEvents(new MountListener(this), this);
        getServer().getPluginManager().registerEvents(new StackSplitListener(this), this);
        getServer().getPluginManager().registerEvents(new MobProduceListener(this), this);

        // getCommand returns null when the command is not declared in the plugin description; the
        // guard avoids a NullPointerException in that case.
        if (getCommand("mstack") != null) {
            getCommand("mstack").setExecutor(new StackerCommand(this));
            getCommand("mstack").setTabCompleter(new StackerTabCompleter());
        }

        // The first 20L is the delay before the first run, so the task starts one second after
        // startUp at the normal 20 ticks per second.
        RealtimeStackTask realtimeStackTask = new RealtimeStackTask(this, mobStackListener);
        // Runs once per second on the global scheduler (works on Folia and Paper/Spigot).
        FoliaUtil.runGlobalTimer(this, realtimeStackTask::run, 20L, 20L);
    }

    private void shutDown() {
        // The field is copied and cleared first, so getMobDeathListener returns null during
        // teardown and a second shutDown call finds nothing left to flush.
        final MobDeathListener death = mobDeathListener;
        mobDeathListener = null;
        // Flush buffered kills before listeners and tasks are torn down.
        if (death != null) {
            // Throwable is caught so a failed flush cannot stop the unregister and cancel steps
            // that follow.
            try { death.flushPendingKills(); }
            catch (Throwable t) { getLogger().warning("flushPendingKills failed: " + t); }
        }
        // Removes every listener this plugin registered, so the next startUp can register fresh
        // instances without handlers running twice.
        try { HandlerList.unregisterAll(this); }
        catch (Throwable t) { getLogger().warning("unregisterAll failed: " + t); }
        // Tasks are cancelled through FoliaUtil, the same helper that scheduled the timer in
        // startUp.
        FoliaUtil.cancelAll(this);
    }

    /**
     * Shuts down all listeners and tasks, clears killstack state, re-reads the
     * configuration and starts everything up again.
     */
    public void softRestart() {
        // The order matters: teardown must finish before reload and startUp, so old and new
        // listeners never run side by side.
        shutDown();
        // Clearing here means every player starts with killstack off after a restart.
        killstackPlayers.clear();
        loadAllConfiguration();
        startUp();
    }

    /**
     * Resolves a config-typed mob name to an {@link EntityType}. Tries the
     * given name, with aliases for entity names that changed between versions.
     */
    private EntityType resolveEntityType(String raw) {
        // Input is trimmed and upper-cased, so " snowman " becomes SNOWMAN and maps to the
        // candidates SNOW_GOLEM then SNOWMAN; the first candidate that valueOf accepts is
        // returned.
        String name = raw.trim().toUpperCase();
        String[] candidates;
        switch (name) {
            case "SNOWMAN", "SNOW_GOLEM" -> candidates = new String[] { "SNOW_GOLEM", "SNOWMAN" };
            case "MUSHROOM_COW", "MOOSHROOM" -> candidates = new String[] { "MOOSHROOM", "MUSHROOM_COW" };
            default -> candidates = new String[] { name };
        }
        for (String candidate : candidates) {
            try {
                return EntityType.valueOf(candidate);
            } catch (IllegalArgumentException ignored) {
                // try next candidate
            }
        }
        // Null means no candidate matched; the caller logs a warning and skips the entry.
        return null;
    }

    @Override
    public void onDisable() {
        // Performs the same teardown as softRestart, without reloading or starting again.
        shutDown();
        killstackPlayers.clear();
    }

    public void loadAllConfiguration() {
        // Re-reads config.yml from disk, so edits made while the server runs take effect on a soft
        // restart.
        reloadConfig();

        mobStackingEnabled   = getConfig().getBoolean("mob-stacking.enabled", true);
        itemMergingEnabled   = getConfig().getBoolean("item-merging.enabled", true);
        wholeStackMultiplyDrops = getConfig().getBoolean("whole-stack-damage.multiply-drops", true);
        wholeStackPerMobRolls   = getConfig().getBoolean("whole-stack-damage.per-mob-rolls", false);
        // Clamped to at least 1, so a value of 0 or below becomes a 1-second interval.
        rescanIntervalSeconds = Math.max(1, getConfig().getInt("mob-stacking.rescan-interval-seconds", 5));
        debugDeath            = getConfig().getBoolean("debug-death", false);
        // Negative values become 0; values 196 to 197 are clamped the same way, to at least 1
        // stack and at least 0 ticks.
        maxMergeSize         = Math.max(0, getConfig().getInt("item-merging.max-merge-size", 0));
        pickupLimitEnabled   = getConfig().getBoolean("item-merging.pickup-limit.enabled", true);
        pickupStacksPerPickup= Math.max(1, getConfig().getInt("item-merging.pickup-limit.stacks-per-pickup", 1));
        pickupCooldownTicks  = Math.max(0, getConfig().getInt("item-merging.pickup-limit.cooldown-ticks", 5));
        pickupLimitSound     = getConfig().getBoolean("item-merging.pickup-limit.sound", true);
        maxStackSize         = getConfig().getInt("mob-stacking.max-stack-size", 100);
        stackingRadius       = getConfig().getDouble("mob-stacking.stacking-radius", 30.0);
        mergeDistance        = getConfig().getDouble("item-merging.merge-distance", 5.0);

        // The defaults contain the placeholders %count% and %name% for the tag text.
        mobTagFormat         = getConfig().getString("messages.mob-tag",  "&e➤ &cx%count% &f%name%");
        itemTagFormat        = getConfig().getString("messages.item-tag", "&6➤ &bx%count% &f%name%");

        killstackEnabledPlayer  = getConfig().getString("messages.killstack-enabled-player",
                "&a⚔ Killstack mode &lENABLED&r&a! One hit kills the entire stack.");
        killstackDisabledPlayer = getConfig().getString("messages.killstack-disabled-player",
                "&c⚔ Killstack mode &lDISABLED&r&c.");
        killstackEnabledAdmin   = getConfig().getString("messages.killstack-enabled-admin",
                "&a⚔ Killstack enabled for %player%.");
        killstackDisabledAdmin  = getConfig().getString("messages.killstack-disabled-admin",
                "&c⚔ Killstack disabled for %player%.");

        // Each set is built fresh and then swapped in; unknown names are logged and skipped.
        Set<EntityType> newDisabled = new HashSet<>();
        // Each name goes through resolveEntityType so the renamed entities are accepted under
        // either spelling.
        for (String name : getConfig().getStringList("mob-stacking.disabled-mobs")) {
            EntityType type = resolveEntityType(name);
            if (type == null) {
                getLogger().warning("Unknown mob type in mob-stacking.disabled-mobs: '" + name + "' (ignored)");
                continue;
            }
            newDisabled.add(type);
        }
        // Swapped in only after the whole list is parsed, so readers never see a half-built set.
        disabledMobs = newDisabled;

        Set<Material> newExcluded = new HashSet<>();
        for (String name : getConfig().getStringList("item-merging.excluded-materials")) {
            try {
                // Materials need the exact enum name after trimming and upper-casing: "stone"
                // becomes STONE, and there is no alias handling as there is for mobs.
                newExcluded.add(Material.valueOf(name.trim().toUpperCase()));
            } catch (IllegalArgumentException e) {
                getLogger().warning("Unknown material in item-merging.excluded-materials: '" + name + "' (ignored)");
            }
        }
        excludedMaterials = newExcluded;

        multiplyProduceEnabled    = getConfig().getBoolean("mob-stacking.multiply-produce.enabled", true);
        skipBreedingCooldown      = getConfig().getBoolean("mob-stacking.skip-breeding-cooldown", true);
        blockStackBreeding        = getConfig().getBoolean("mob-stacking.block-stack-breeding", true);
        babyGrowIndividually      = getConfig().getBoolean("mob-stacking.baby-grow-individually", true);
        // Clamped to at least 1 second; getBabyGrowIntervalTicks multiplies by 20, so the default
        // 10 gives 200 ticks.
        babyGrowIntervalSeconds   = Math.max(1, getConfig().getInt("mob-stacking.baby-grow-interval-seconds", 10));
        // Falls back to eggs and armadillo scutes when the key is absent.
        List<String> produceNames = getConfig().contains("mob-stacking.multiply-produce.materials")
                ? getConfig().getStringList("mob-stacking.multiply-produce.materials")
                : Arrays.asList("EGG", "ARMADILLO_SCUTE");
        Set<Material> newProduce = new HashSet<>();
        for (String name : produceNames) {
            try {
                newProduce.add(Material.valueOf(name.trim().toUpperCase()));
            } catch (IllegalArgumentException e) {
                getLogger().warning("Unknown material in mob-stacking.multiply-produce.materials: '" + name + "' (ignored)");
            }
        }
        multiplyProduceMaterials = newProduce;
    }

    public MobDeathListener getMobDeathListener()       { return mobDeathListener; }
    public boolean isMobStackingEnabled()               { return mobStackingEnabled; }
    public boolean isItemMergingEnabled()               { return itemMergingEnabled; }
    public boolean isWholeStackMultiplyDrops()          { return wholeStackMultiplyDrops; }
    public boolean isDebugDeath()                       { return debugDeath; }
    public boolean isWholeStackPerMobRolls()            { return wholeStackPerMobRolls; }
    public int getRescanIntervalSeconds()               { return rescanIntervalSeconds; }
    public int getMaxMergeSize()                        { return maxMergeSize; }
    public boolean isPickupLimitEnabled()               { return pickupLimitEnabled; }
    public int getPickupStacksPerPickup()               { return pickupStacksPerPickup; }
    public int getPickupCooldownTicks()                 { return pickupCooldownTicks; }
    public boolean isPickupLimitSound()                 { return pickupLimitSound; }
    public boolean isMultiplyProduceEnabled()           { return multiplyProduceEnabled; }
    public boolean isSkipBreedingCooldown()             { return skipBreedingCooldown; }
    public boolean isBlockStackBreeding()               { return blockStackBreeding; }
    public boolean isBabyGrowIndividually()             { return babyGrowIndividually; }
    /**
     * Converts seconds to ticks at 20 ticks per second.
     */
    public int getBabyGrowIntervalTicks()               { return babyGrowIntervalSeconds * 20; }
    /**
     * Returns the live set reference; a reload publishes a new set and leaves this one untouched.
     */
    public Set<Material> getMultiplyProduceMaterials()  { return multiplyProduceMaterials; }
    public String getMobTagFormat()                     { return mobTagFormat; }
    public String getItemTagFormat()                    { return itemTagFormat; }
    public double getStackingRadius()                   { return stackingRadius; }
    public int getMaxStackSize()                        { return maxStackSize; }
    public double getMergeDistance()                    { return mergeDistance; }
    /**
     * Same published-set rule as the produce materials: callers get the set current at call time.
     */
    public Set<EntityType> getDisabledMobs()            { return disabledMobs; }
    public Set<Material> getExcludedMaterials()         { return excludedMaterials; }
    public String getKillstackEnabledPlayer()           { return killstackEnabledPlayer; }
    public String getKillstackDisabledPlayer()          { return killstackDisabledPlayer; }
    public String getKillstackEnabledAdmin()            { return killstackEnabledAdmin; }
    public String getKillstackDisabledAdmin()           { return killstackDisabledAdmin; }

    public boolean toggleKillstack(UUID uuid) {
        // Set.add returns false when the UUID is already present, so the first call turns
        // killstack on and returns true, and the next call removes it and returns false.
        if (killstackPlayers.add(uuid)) return true;
        killstackPlayers.remove(uuid);
        return false;
    }

    public boolean hasKillstack(UUID uuid) {
        // True only between an enabling toggle and the next toggle, restart or disable.
        return killstackPlayers.contains(uuid);
    }
}
