// Stand-in for Huawei Game Service (not the real SDK): the player's play statistics.
package com.huawei.hms.jos.games.playerstats;

public class GamePlayerStatistics {
    private final int averageOnLineMinutes;
    private final int daysFromLastGame;
    private final int onlineTimes;

    public GamePlayerStatistics(int averageOnLineMinutes, int daysFromLastGame, int onlineTimes) {
        this.averageOnLineMinutes = averageOnLineMinutes;
        this.daysFromLastGame = daysFromLastGame;
        this.onlineTimes = onlineTimes;
    }

    public int getAverageOnLineMinutes() { return averageOnLineMinutes; }
    public int getDaysFromLastGame() { return daysFromLastGame; }
    public int getOnlineTimes() { return onlineTimes; }
    /**
     * Payment figures are always 0 here, whatever the player has spent.
     */
    public int getPaymentTimes() { return 0; }
    public int getTotalPurchasesAmountRange() { return 0; }
    public int describeContents() { return 0; }
}
