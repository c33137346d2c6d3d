// Stand-in for the ValuePotion SDK (not the real SDK): a reward that an ad grants.
package com.valuepotion.sdk;

public class VPReward {
    private final String name;
    private final int quantity;

    public VPReward(String name, int quantity) {
        this.name = name;
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }
}
