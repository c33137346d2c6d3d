/*
 * An immutable value: unit id, zone, amount and whether the reward succeeded, all fixed at
 * construction and read through getters.
 */
package com.aldelia.reflect;

/**
 * A unit's reward as sent to the engine.
 */
public class AdUnitEventReward {
    private final String unit;
    private final String zone;
    private final float amount;
    private final boolean succeed;

    public AdUnitEventReward(String unit, String zone, float amount, boolean succeed) {
        this.unit = unit;
        this.zone = zone;
        this.amount = amount;
        this.succeed = succeed;
    }

    public String getUnit() {
        return unit;
    }

    public String getZone() {
        return zone;
    }

    public float getAmount() {
        return amount;
    }

    public boolean isSucceed() {
        return succeed;
    }
}
