// Stand-in for the Paper API: a mob that can breed.
package org.bukkit.entity;

public interface Breedable extends Ageable {

    boolean canBreed();
}
