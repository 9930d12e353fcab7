// Stand-in for the Paper API: a pig, which can wear a saddle.
package org.bukkit.entity;

public class Pig extends Animals implements Steerable {

    private boolean saddled;

    @Override
    public boolean hasSaddle() {
        return saddled;
    }

    @Override
    public void setSaddle(boolean saddled) {
        this.saddled = saddled;
    }
}
