// Stand-in for the Paper API: particles (the stand-in shows none).
package org.bukkit;

public enum Particle {
    HEART
}
