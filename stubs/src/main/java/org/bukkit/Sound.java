// Stand-in for the Paper API: sounds (the stand-in plays none).
package org.bukkit;

public enum Sound {
    ENTITY_ITEM_PICKUP, ENTITY_SHEEP_SHEAR
}
