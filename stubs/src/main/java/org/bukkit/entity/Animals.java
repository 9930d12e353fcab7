// Stand-in for the Paper API: an animal, which ages toward adulthood and can be in love.
package org.bukkit.entity;

public class Animals extends LivingEntity implements Breedable {

    private static final int BABY_AGE = -24000;

    private int age;
    private int loveModeTicks;

    @Override
    public int getAge() {
        return age;
    }

    @Override
    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public boolean isAdult() {
        return age >= 0;
    }

    @Override
    public void setBaby() {
        if (isAdult()) age = BABY_AGE;
    }

    @Override
    public void setAdult() {
        if (!isAdult()) age = 0;
    }

    /** An adult that is not cooling down from breeding. */
    @Override
    public boolean canBreed() {
        return age == 0;
    }

    public boolean isLoveMode() {
        return loveModeTicks > 0;
    }

    public int getLoveModeTicks() {
        return loveModeTicks;
    }

    public void setLoveModeTicks(int ticks) {
        loveModeTicks = ticks;
    }

    /** One server tick: the age moves one step toward 0 and love mode counts down. */
    public void tickAge() {
        age -= Integer.signum(age);
        if (loveModeTicks > 0) loveModeTicks--;
    }
}
