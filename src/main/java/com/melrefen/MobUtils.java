package com.melrefen;

import java.util.function.Consumer;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.ChestedHorse;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Steerable;
import org.bukkit.entity.Tameable;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.AbstractHorseInventory;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Static helpers for the stack listeners and the periodic task. The stack size lives in the
 * persistent data container under STACK_KEY. Version-dependent types, slots and classes are
 * resolved by name, so a server that lacks one gets null instead of failing to load this class.
 */
public class MobUtils {

    // Durée pendant laquelle un mob scindé n'est pas réabsorbé par le stacking.
    private static final long SPLIT_PROTECT_MILLIS = 60_000;

    // ---- Nautilus ----
    // Types résolus par nom : null s'ils n'existent pas dans la version du serveur.
    private static final EntityType NAUTILUS_TYPE = resolveEntityType("NAUTILUS");
    /**
     * On a server without one of these types the constant is null. An entity type compared against
     * null is simply false, so isNautilus then never matches that type.
     */
    private static final EntityType ZOMBIE_NAUTILUS_TYPE = resolveEntityType("ZOMBIE_NAUTILUS");

    // ---- Selle ----
    private static final EquipmentSlot SADDLE_SLOT = resolveSaddleSlot();

    /**
     * Slot d'équipement de la selle, ou null si EquipmentSlot.SADDLE n'existe
     * pas dans cette version.
     */
    private static EquipmentSlot resolveSaddleSlot() {
        try {
            // valueOf throws IllegalArgumentException for an unknown name, and that is the only
            // failure turned into null here.
            return EquipmentSlot.valueOf("SADDLE");
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Résout un type d'entité par son nom, ou null s'il n'existe pas dans cette version. */
    private static EntityType resolveEntityType(String name) {
        try {
            return EntityType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Résout une classe par son nom, ou null si elle n'existe pas dans cette version. */
    private static Class<?> resolveClass(String name) {
        try {
            // LinkageError is caught too, because a class that exists can still fail to load or
            // initialise. That case is also reported as absent.
            return Class.forName(name);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    // Inventaire de monture autre que AbstractHorseInventory, résolu par nom
    // (null si la classe est absente).
    private static final Class<?> MOUNT_INVENTORY_CLASS =
            resolveClass("org.bukkit.inventory.ArmoredSaddledMountInventory");

    // ---- Reproduction d'un stack ----
    // Durée de protection d'un animal nourri dans un stack.
    private static final long BREEDING_PROTECT_MILLIS = 35_000;

    /**
     * Returns false for null, and always false on a server where neither nautilus type exists.
     */
    public static boolean isNautilus(LivingEntity mob) {
        if (mob == null) return false; // protection entrée
        EntityType type = mob.getType();
        return type == NAUTILUS_TYPE || type == ZOMBIE_NAUTILUS_TYPE;
    }

    /** Carapace de nautilus (matériau *_NAUTILUS_ARMOR) : null-sûr. */
    public static boolean isNautilusArmor(Material material) {
        // Matching on the name suffix means no Material constant has to exist for this check to
        // compile or run.
        return material != null && material.name().endsWith("_NAUTILUS_ARMOR");
    }

    /** Vrai si le nautilus est apprivoisé. */
    public static boolean isTamedNautilus(LivingEntity mob) {
        return isNautilus(mob) && mob instanceof Tameable
                && ((Tameable) mob).isTamed();
    }

    /**
     * Vrai si le nautilus porte un objet dans le slot CORPS ou une carapace
     * dans son inventaire.
     */
    public static boolean hasNautilusArmor(LivingEntity mob) {
        if (!isNautilus(mob)) return false;
        // The BODY slot is checked first. Any exception or linkage error lands on the final false,
        // so a failed lookup reads as unarmoured.
        try {
            // 1) Slot CORPS.
            EntityEquipment eq = mob.getEquipment();
            if (eq != null) {
                ItemStack body = eq.getItem(EquipmentSlot.BODY);
                if (body != null && body.getType() != Material.AIR) return true;
            }
            // 2) Carapace dans l'inventaire.
            if (mob instanceof InventoryHolder) {
                Inventory inv = ((InventoryHolder) mob).getInventory();
                if (inv != null) {
                    for (ItemStack it : inv.getContents()) {
                        if (it != null && isNautilusArmor(it.getType())) return true;
                    }
                }
                // Pas de carapace dans l'inventaire : pas équipé.
                return false;
            }
        } catch (Exception | LinkageError ignored) { }
        return false;
    }

    /** Vrai pour un inventaire de monture (cheval ou autre monture à selle). */
    public static boolean isMountInventory(Inventory inv) {
        // A null inventory fails both tests and returns false.
        if (inv instanceof AbstractHorseInventory) return true;
        return MOUNT_INVENTORY_CLASS != null && MOUNT_INVENTORY_CLASS.isInstance(inv);
    }

    /** Harnais (matériaux *_HARNESS). null-sûr. */
    public static boolean isHarness(Material material) {
        return material != null && material.name().endsWith("_HARNESS");
    }

    /** Armure de loup. */
    public static boolean isWolfArmor(Material material) {
        return material != null && material.name().equals("WOLF_ARMOR");
    }

    /** Tapis de lama (null-sûr) : tout tapis sauf le tapis de mousse. */
    public static boolean isLlamaCarpet(Material material) {
        if (material == null) return false;
        String n = material.name();
        // Any carpet whose name contains MOSS is rejected, not only one exact material.
        return n.endsWith("_CARPET") && !n.contains("MOSS");
    }

    /** Vrai pour un ghast joyeux. */
    public static boolean isHappyGhast(LivingEntity mob) {
        // Compares the type name, so no HAPPY_GHAST constant is needed on older servers.
        return mob != null && mob.getType().name().equals("HAPPY_GHAST");
    }

    /** Vrai si l'entité a un objet dans le slot CORPS. */
    public static boolean hasBodyItem(LivingEntity mob) {
        if (mob == null) return false;
        try {
            EntityEquipment eq = mob.getEquipment();
            if (eq == null) return false;
            ItemStack body = eq.getItem(EquipmentSlot.BODY);
            return body != null && body.getType() != Material.AIR;
        } catch (Exception | LinkageError ignored) {
            return false;
        }
    }

    /** Vrai si l'animal porte un coffre. */
    public static boolean hasChest(LivingEntity mob) {
        try {
            return mob instanceof ChestedHorse
                    && ((ChestedHorse) mob).isCarryingChest();
        } catch (Exception | LinkageError ignored) {
            return false;
        }
    }

    /** Vrai si l'entité porte une selle, un objet dans le slot CORPS ou un coffre. */
    public static boolean isEquipped(LivingEntity mob) {
        // Each check catches its own errors and returns false, so one unavailable API does not
        // hide the others.
        return hasSaddle(mob) || hasBodyItem(mob) || hasChest(mob);
    }

    /** Nombre de mobs dans le stack. 0 si l'entité est nulle ou sans donnée de stack. */
    public static int getStackCount(LivingEntity mob) {
        if (mob == null) return 0; // protection entrée
        // Because setStackCount never stores 1 or less, both 0 and 1 mean a single mob. Callers
        // therefore test with <= 1.
        Integer count = mob.getPersistentDataContainer().get(Main.STACK_KEY, PersistentDataType.INTEGER);
        return count != null ? count : 0;
    }

    /** Définit le nombre de mobs dans le stack. Retire la donnée si count <= 1. */
    public static void setStackCount(LivingEntity mob, int count) {
        if (mob == null) return; // protection entrée
        // Zero and negative counts also remove the key, so any stored value is always 2 or more.
        if (count <= 1) {
            mob.getPersistentDataContainer().remove(Main.STACK_KEY);
        } else {
            mob.getPersistentDataContainer().set(Main.STACK_KEY, PersistentDataType.INTEGER, count);
        }
    }

    /**
     * Example: "ZOMBIE VILLAGER" becomes "Zombie Villager". Empty words left by doubled spaces are
     * skipped, and the trailing space is trimmed.
     */
    private static String toTitleCase(String input) {
        String[] words = input.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (w.isEmpty()) continue; // mot vide ignoré
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1).toLowerCase()).append(" ");
        }
        return sb.toString().trim();
    }

    /**
     * Met à jour le nametag d'un mob selon son count et le format configuré.
     * Ne nomme le mob que si count > 1, supprime le nametag sinon.
     */
    public static void updateNameTag(LivingEntity mob, int count, String format) {
        if (mob == null || format == null) return; // protection entrée
        if (count > 1) {
            // Example: type ZOMBIE_VILLAGER, count 5, format "&e%count%x %name%" gives "5x Zombie
            // Villager" coloured by the &e code.
            String mobName = toTitleCase(mob.getType().name().replace("_", " "));
            String newName = format
                    .replace("%count%", String.valueOf(count))
                    .replace("%name%", mobName);
            // Colour codes are translated after substitution, so & codes written in the format are
            // converted.
            newName = ChatColor.translateAlternateColorCodes('&', newName);
            mob.setCustomName(newName);
            mob.setCustomNameVisible(true);
        } else {
            // Any custom name the mob had is also cleared here, not only a stack nametag.
            mob.setCustomName(null);
            mob.setCustomNameVisible(false);
        }
    }

    /**
     * Vrai si le mob a une selle : Steerable sellé, selle dans l'inventaire
     * d'un cheval, ou objet dans le slot SADDLE lorsqu'il existe.
     */
    public static boolean hasSaddle(LivingEntity mob) {
        if (mob == null) return false;
        try {
            // Three sources are checked in turn: Steerable saddle, horse inventory saddle, then
            // the SADDLE slot when this version has one.
            if (mob instanceof Steerable && ((Steerable) mob).hasSaddle()) return true;
            // chevaux : la selle est dans l'inventaire (AbstractHorseInventory)
            if (mob instanceof AbstractHorse) {
                ItemStack saddlePiece = ((AbstractHorse) mob).getInventory().getSaddle();
                if (saddlePiece != null && saddlePiece.getType() != Material.AIR) return true;
            }
            // slot SADDLE, null si absent de cette version
            if (SADDLE_SLOT == null) return false;
            EntityEquipment eq = mob.getEquipment();
            if (eq == null) return false;
            ItemStack item = eq.getItem(SADDLE_SLOT);
            return item != null && item.getType() != Material.AIR;
        } catch (Exception | LinkageError ignored) {
            // Équipement ou classe indisponible : traité comme "pas de selle".
            return false;
        }
    }

    /**
     * Retire 1 unité du stack : une copie sans équipement reprend le reste du
     * stack, le mob d'origine reste seul avec son équipement et est protégé
     * un temps contre la réabsorption.
     *
     * @return true si la scission a réussi, false sinon (count <= 1, erreur, etc.)
     */
    public static boolean splitOffOne(Main plugin, LivingEntity mob) {
        // The copy is fully prepared and spawned before the original is touched. If any step
        // fails, the original keeps its whole stack and no unit is lost.
        if (mob == null || !mob.isValid()) return false; // protection entrée

        int count = getStackCount(mob);
        if (count <= 1) return false; // rien à scinder
        // Example: a stack of 5 gives a copy holding 4, plus the original alone. The total stays
        // 5.
        int remaining = count - 1;
        Location loc = mob.getLocation();

        LivingEntity remainder;
        try {
            Entity copy = mob.copy();
            if (!(copy instanceof LivingEntity)) return false;
            remainder = (LivingEntity) copy;

            // The copy starts with the original's equipment, so it is stripped to keep the
            // equipment on one mob only.
            stripEquipment(remainder);
            // The copy would inherit the original's split protection; removing it lets the
            // remainder stack again at once.
            remainder.getPersistentDataContainer().remove(Main.NO_STACK_UNTIL_KEY);
            setStackCount(remainder, remaining);
            updateNameTag(remainder, remaining, plugin.getMobTagFormat());

            // When the spawn is refused, the original has not been changed yet.
            if (!remainder.spawnAt(loc, CreatureSpawnEvent.SpawnReason.CUSTOM)) {
                return false;
            }
        } catch (Exception | LinkageError e) {
            // Logged and reported as failure. The original still holds its full count.
            plugin.getLogger().warning("Cannot split stack of " + mob.getType() + ": " + e);
            return false;
        }

        // Le mob d'origine devient un mob seul, protégé contre la réabsorption.
        PersistentDataContainer own = mob.getPersistentDataContainer();
        own.remove(Main.STACK_KEY);
        own.remove(Main.BABY_AGE_KEY);
        // Example: split at 1_000_000 ms, protected until 1_060_000 ms.
        own.set(Main.NO_STACK_UNTIL_KEY, PersistentDataType.LONG,
                System.currentTimeMillis() + SPLIT_PROTECT_MILLIS);

        mob.setCustomName(null);
        mob.setCustomNameVisible(false);
        return true;
    }

    /**
     * Scinde un mob devenu adulte de son stack.
     *
     * <p>La copie redevient un bébé qui porte le reste du stack ; le mob
     * d'origine reste seul, sans nametag.</p>
     */
    public static boolean splitMaturedBaby(Main plugin, LivingEntity mob, int remainderAgeTicks) {
        if (mob == null || !mob.isValid()) return false;

        int count = getStackCount(mob);
        if (count <= 1) return false;
        int remaining = count - 1;
        // Negative ages are baby ages. Example: 6000 gives -6000, while 0 or a negative input
        // gives -1.
        int babyAge = -Math.max(1, remainderAgeTicks);
        Location loc = mob.getLocation();
        LivingEntity remainder;
        try {
            Entity copy = mob.copy();
            if (!(copy instanceof LivingEntity)) return false;
            remainder = (LivingEntity) copy;
            // A non-Ageable copy returns false before anything is spawned or changed on the
            // original.
            if (!(remainder instanceof Ageable)) return false;

            stripEquipment(remainder);
            PersistentDataContainer rp = remainder.getPersistentDataContainer();
            rp.remove(Main.NO_STACK_UNTIL_KEY);
            rp.remove(Main.BREEDING_KEY); // la copie d'un stack en amour n'en hérite pas

            Ageable ageable = (Ageable) remainder;
            // setAge comes after setBaby so the chosen age is the one that stays.
            ageable.setBaby();
            ageable.setAge(babyAge);
            // The stored baby age starts at the same value. The task only raises it from there.
            rp.set(Main.BABY_AGE_KEY, PersistentDataType.INTEGER, babyAge);
            setStackCount(remainder, remaining);
            updateNameTag(remainder, remaining, plugin.getMobTagFormat());

            if (!remainder.spawnAt(loc, CreatureSpawnEvent.SpawnReason.CUSTOM)) return false;
        } catch (Exception | LinkageError e) {
            plugin.getLogger().warning("Cannot split matured baby of " + mob.getType() + ": " + e);
            return false;
        }

        // Le mob d'origine redevient un mob seul.
        PersistentDataContainer own = mob.getPersistentDataContainer();
        // Unlike splitOffOne, no split protection is set here, so the original may be stacked
        // again immediately.
        own.remove(Main.STACK_KEY);
        own.remove(Main.BABY_AGE_KEY);
        mob.setCustomName(null);
        mob.setCustomNameVisible(false);
        return true;
    }

    /** Retire tout l'équipement d'un mob scindé (coffre, selle, inventaire, slot CORPS). */
    private static void stripEquipment(LivingEntity mob) {
        // All steps share one try. A failure in one step skips every step after it.
        try {
            if (mob instanceof ChestedHorse) {
                ((ChestedHorse) mob).setCarryingChest(false);
            }
            if (mob instanceof AbstractHorse) {
                ((AbstractHorse) mob).getInventory().clear();
            }
            if (mob instanceof Steerable) {
                ((Steerable) mob).setSaddle(false);
            }
            // slot SADDLE, s'il existe dans cette version
            if (SADDLE_SLOT != null) {
                EntityEquipment eq = mob.getEquipment();
                if (eq != null) {
                    // A null item empties the SADDLE slot.
                    eq.setItem(SADDLE_SLOT, null);
                }
            }
            // inventaire du nautilus
            if (isNautilus(mob) && mob instanceof InventoryHolder) {
                ((InventoryHolder) mob).getInventory().clear();
            }
            // slot CORPS (armure, harnais, tapis…)
            EntityEquipment bodyEq = mob.getEquipment();
            if (bodyEq != null) {
                ItemStack body = bodyEq.getItem(EquipmentSlot.BODY);
                if (body != null && body.getType() != Material.AIR) {
                    bodyEq.setItem(EquipmentSlot.BODY, null);
                }
            }
        } catch (Exception | LinkageError ignored) {
            // Un slot impossible à purger ne doit pas empêcher le split de se terminer.
        }
    }

    /** Vrai si le mob a été scindé récemment et ne doit pas être réabsorbé. */
    public static boolean isSplitProtected(LivingEntity mob) {
        // The mob must not be null. An expired timestamp reads false even before
        // clearExpiredSplitProtection removes it.
        Long until = mob.getPersistentDataContainer().get(Main.NO_STACK_UNTIL_KEY, PersistentDataType.LONG);
        return until != null && System.currentTimeMillis() < until;
    }

    /** Retire les protections de scission et d'amour expirées. */
    public static void clearExpiredSplitProtection(LivingEntity mob) {
        PersistentDataContainer pdc = mob.getPersistentDataContainer();
        long now = System.currentTimeMillis();
        Long until = pdc.get(Main.NO_STACK_UNTIL_KEY, PersistentDataType.LONG);
        // A timestamp equal to now counts as expired, matching the strict < in isSplitProtected.
        if (until != null && now >= until) pdc.remove(Main.NO_STACK_UNTIL_KEY);
        // Marqueur d'amour : retiré à l'expiration, ou tout de suite s'il
        // n'est pas de type LONG.
        if (pdc.has(Main.BREEDING_KEY, PersistentDataType.LONG)) {
            Long b = pdc.get(Main.BREEDING_KEY, PersistentDataType.LONG);
            if (b == null || now >= b) pdc.remove(Main.BREEDING_KEY);
        } else if (pdc.has(Main.BREEDING_KEY)) {
            pdc.remove(Main.BREEDING_KEY); // type illisible → nettoyage
        }
    }

    /** Marque l'animal comme nourri dans un stack : il est protégé pendant un temps limité. */
    public static void markBreeding(LivingEntity mob) {
        // Example: marked at 1_000_000 ms, protected until 1_035_000 ms.
        mob.getPersistentDataContainer().set(Main.BREEDING_KEY, PersistentDataType.LONG,
                System.currentTimeMillis() + BREEDING_PROTECT_MILLIS);
    }

    /** Retire le marqueur d'amour. */
    public static void unmarkBreeding(LivingEntity mob) {
        mob.getPersistentDataContainer().remove(Main.BREEDING_KEY);
    }

    /** Vrai si l'animal est nourri dans un stack et dans sa fenêtre d'amour. */
    public static boolean isBreedingProtected(LivingEntity mob) {
        PersistentDataContainer pdc = mob.getPersistentDataContainer();
        if (!pdc.has(Main.BREEDING_KEY, PersistentDataType.LONG)) return false; // marqueur absent ou illisible = pas actif
        Long until = pdc.get(Main.BREEDING_KEY, PersistentDataType.LONG);
        return until != null && System.currentTimeMillis() < until;
    }

    /**
     * Copie d'un mob sans données de stack, d'âge de bébé, de protection ni
     * d'amour, et sans nom. Ne spawne rien — {@link #spawnSoloCopy} s'en charge.
     *
     * @return la copie solo, ou null en cas d'échec de copie
     */
    public static LivingEntity newSoloCopy(LivingEntity mob) {
        // Only the copy is changed; the original keeps its stack data and name. A null mob throws
        // inside the try and yields null.
        try {
            Entity copy = mob.copy();
            if (!(copy instanceof LivingEntity)) return null;
            LivingEntity solo = (LivingEntity) copy;
            PersistentDataContainer pdc = solo.getPersistentDataContainer();
            pdc.remove(Main.STACK_KEY);
            pdc.remove(Main.BABY_AGE_KEY);
            pdc.remove(Main.NO_STACK_UNTIL_KEY);
            pdc.remove(Main.BREEDING_KEY);
            solo.setCustomName(null);
            solo.setCustomNameVisible(false);
            return solo;
        } catch (Exception | LinkageError ignored) {
            return null; // copie impossible
        }
    }

    /**
     * Variante de {@link #newSoloCopy} qui SPAWNE la copie, après l'avoir
     * passée à {@code prepare} si celui-ci n'est pas null.
     *
     * @return la copie spawnée, ou null en cas d'échec de spawn
     */
    public static LivingEntity spawnSoloCopy(LivingEntity mob, Location loc, Consumer<LivingEntity> prepare) {
        LivingEntity solo = newSoloCopy(mob);
        if (solo == null) return null;
        try {
            // prepare runs before the spawn. If it throws, the copy is never spawned and null is
            // returned.
            if (prepare != null) prepare.accept(solo);
            if (!solo.spawnAt(loc, CreatureSpawnEvent.SpawnReason.CUSTOM)) return null;
            // La copie n'est tenue pour spawnée que si elle est valide dans le monde.
            return solo.isValid() ? solo : null;
        } catch (Exception | LinkageError ignored) {
            // Toute erreur de spawn est traitée comme un échec.
            return null;
        }
    }

    /**
     * Position proche du mob où pieds et tête sont libres et hors liquide,
     * sinon la position du mob.
     */
    public static Location findSplitLocation(LivingEntity mob) {
        Location base = mob.getLocation();
        // At most six tries. X and Z offsets fall in [-1, 1) blocks, and Y is raised by 0.1.
        for (int attempt = 0; attempt < 6; attempt++) {
            Location candidate = base.clone().add(
                    (Math.random() - 0.5) * 2.0,
                    0.1,
                    (Math.random() - 0.5) * 2.0
            );
            Block feet = candidate.getBlock();
            Block head = candidate.clone().add(0, 1, 0).getBlock();
            // Both the feet block and the block above must be passable and dry, so the mob has two
            // free blocks.
            if (feet.isPassable() && !feet.isLiquid() && head.isPassable() && !head.isLiquid()) {
                return candidate;
            }
        }
        // The fallback is the mob's own position, even if no candidate was free.
        return base;
    }
}
