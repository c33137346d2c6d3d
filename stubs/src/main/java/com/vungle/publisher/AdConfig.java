// Stand-in for the Vungle SDK (not the real SDK): the options of one play.
package com.vungle.publisher;

public class AdConfig {
    boolean soundEnabled = true;
    boolean backButtonImmediatelyEnabled;
    boolean incentivized;
    String incentivizedUserId;
    String placement;

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        backButtonImmediatelyEnabled = enabled;
    }

    public void setIncentivized(boolean enabled) {
        incentivized = enabled;
    }

    public void setIncentivizedUserId(String userId) {
        incentivizedUserId = userId;
    }

    public void setPlacement(String place) {
        placement = place;
    }
}
