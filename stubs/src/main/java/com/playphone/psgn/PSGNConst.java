// Stand-in for the Playphone PSGN SDK (not the real SDK): property, action and result keys.
package com.playphone.psgn;

public final class PSGNConst {
    public static final String PROPERTY_SECRET_KEY = "secret_key";
    public static final String PROPERTY_ICON_GRAVITY = "icon_gravity";
    public static final String PSGN_SHOW_ICON = "show_icon";
    public static final String HASH_VALUES_LEADERBOARDS = "leaderboards";

    private PSGNConst() {
    }
}
