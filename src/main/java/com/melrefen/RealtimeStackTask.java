package com.melrefen;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

/**
 * Tâche périodique.
 * Rôles :
 * - supprime les temp-mobs vivants non suivis
 * - scinde les mobs empilés portant un équipement (selle/objet du CORPS/coffre)
 * - scinde les bébés devenus adultes quand ils grandissent individuellement
 * - nettoie les protections expirées (scission, amour)
 * - mémorise l'âge des bébés et stacke les mobs proches
 */
public class RealtimeStackTask {

    private final Main plugin;
    private final MobStackListener listener;

    public RealtimeStackTask(Main plugin, MobStackListener listener) {
        this.plugin = plugin;
        this.listener = listener;
    }

    public void run() {
        for (World world : Bukkit.getWorlds()) {
            // A copy of the list is iterated, because processing can spawn or remove entities.
            List<LivingEntity> entities = new ArrayList<>(world.getLivingEntities());
            for (LivingEntity entity : entities) {
                if (entity instanceof Player || !entity.isValid() || entity.isDead()) continue;
                FoliaUtil.runAtEntity(plugin, entity, () -> processEntity(entity), null);
            }
        }
    }

    private void processEntity(LivingEntity entity) {
        // Checked again, since the entity may have died or been removed after run() scanned it.
        if (!entity.isValid() || entity.isDead()) return;

        // An untracked temp mob is killed. Every temp mob, tracked or not, skips all the stacking
        // steps below.
        if (entity.getPersistentDataContainer().has(Main.TEMP_MOB_KEY, PersistentDataType.BYTE)) {
            MobDeathListener death = plugin.getMobDeathListener();
            if (death != null && !death.isTrackedTemp(entity.getUniqueId())) {
                entity.setHealth(0.0);
            }
            return;
        }

        // Un stack qui porte un équipement est scindé : le mob d'origine garde
        // l'équipement, une copie sans équipement garde le reste du stack.
        if (MobUtils.getStackCount(entity) > 1 && MobUtils.isEquipped(entity)) {
            // When this split succeeds the entity is left with a count of 1, so the stack-based
            // steps below skip it.
            MobUtils.splitOffOne(plugin, entity);
        }

        // Baby-mode : an adult stack that still carries a stored baby age
        // detaches itself via splitMaturedBaby(); the copy becomes a baby
        // holding the rest of the stack.
        if (plugin.isBabyGrowIndividually() && entity instanceof Ageable
                && ((Ageable) entity).isAdult()
                && MobUtils.getStackCount(entity) > 1
                && entity.getPersistentDataContainer().has(Main.BABY_AGE_KEY, PersistentDataType.INTEGER)) {
            MobUtils.splitMaturedBaby(plugin, entity, plugin.getBabyGrowIntervalTicks());
        }

        // Retire les protections de scission et d'amour expirées.
        MobUtils.clearExpiredSplitProtection(entity);

        // Mémorise l'âge le plus élevé atteint par un bébé.
        if (entity instanceof Ageable) {
            Ageable ageable = (Ageable) entity;
            if (!ageable.isAdult()) {
                // A baby's age is negative and rises toward 0, so the highest value is the one
                // closest to adulthood.
                int currentAge = ageable.getAge();
                Integer storedAge = entity.getPersistentDataContainer().get(Main.BABY_AGE_KEY, PersistentDataType.INTEGER);
                // only store if it's higher than the previously stored value
                if (storedAge == null || currentAge > storedAge) {
                    entity.getPersistentDataContainer().set(Main.BABY_AGE_KEY, PersistentDataType.INTEGER, currentAge);
                }
            } else {
                // mob is adult, clear baby age metadata
                entity.getPersistentDataContainer().remove(Main.BABY_AGE_KEY);
            }
        }

        if (listener.isStackable(entity)) {
            // The scan may absorb this entity into another stack, which is why validity is checked
            // again before naming.
            listener.scanAndStack(entity);

            // Re-vérification : si le mob a été absorbé par le scan ci-dessus il
            // n'est plus valide et ne doit pas se voir attribuer de nametag.
            if (entity.isValid()) {
                int count = MobUtils.getStackCount(entity);
                if (count > 1 && !entity.isCustomNameVisible()) {
                    MobUtils.updateNameTag(entity, count, plugin.getMobTagFormat());
                }
            }
        }
    }
}
