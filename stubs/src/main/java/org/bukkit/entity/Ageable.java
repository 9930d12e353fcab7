// Stand-in for the Paper API: a mob with an age; below 0 it is a baby.
package org.bukkit.entity;

public interface Ageable {

    int getAge();

    void setAge(int age);

    boolean isAdult();

    void setBaby();

    void setAdult();
}
