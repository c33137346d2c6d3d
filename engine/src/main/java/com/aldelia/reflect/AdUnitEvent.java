/*
 * An immutable value: every field is final and set once in the constructor.
 */
package com.aldelia.reflect;

/**
 * A unit's result as sent to the engine: the action is the AdActionType ordinal, and extras go
 * out as text.
 */
public class AdUnitEvent {
    private final String unit;
    private final String zone;
    private final int action;
    private final Object extras;

    public AdUnitEvent(String unit, String zone, int action, Object extras) {
        this.unit = unit;
        this.zone = zone;
        this.action = action;
        this.extras = extras;
    }

    public String getUnit() {
        return unit;
    }

    public String getZone() {
        return zone;
    }

    public int getAction() {
        return action;
    }

    /**
     * extras become text only when read, and null stays null rather than turning into "null".
     */
    public String getExtras() {
        return extras == null ? null : extras.toString();
    }
}
