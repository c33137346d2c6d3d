/*
 * Packages the outcome of one plugin operation as a plain object. The event string names the
 * category, the integer type names the operation within that category, and the other fields hold
 * whatever payload the operation produced. Static factory methods build a result for each
 * category: each stamps the event, and all but the account factory also set type and an integer
 * value. Code in this package can then fill the message, JSON text or byte array through
 * package-private setters, and readers use the public getters or fields. Results share no state
 * and need no particular call order.
 */
package com.aldelia.plugin;

public class HMSResult {
    static final String EVT_HMS_ACCOUNT = "HMSAccountKit";
    static final String EVT_HMS_IAP = "HMSIAP";
    static final String EVT_HMS_ACHIEVEMENT = "HMSAchievement";
    static final String EVT_HMS_PLAYER = "HMSPlayer";
    static final String EVT_HMS_EVENT = "HMSEvent";
    static final String EVT_HMS_RANKING = "HMSRanking";
    static final String EVT_HMS_ARCHIVE = "HMSArchive";
    static final String EVT_HMS_GAMEPLAYERSTATS = "HMSGamePlayerStats";
    static final String EVT_HMS_GAMESUMMARY = "HMSGameSummary";
    static final String EVT_HMS_AD = "HMSAd";

    // Types for IAP event
    static final int TYPE_IAP_ENV_READY = 1;
    static final int TYPE_IAP_PURCHASE = 2;
    static final int TYPE_IAP_CONSUME = 3;
    static final int TYPE_IAP_OWNED_PURCHASE = 4;
    static final int TYPE_IAP_OWNED_PURCHASE_RECORD = 6;
    static final int TYPE_IAP_PRODUCT_LIST = 5;
    // Types for Achievement event
    static final int TYPE_ACHIEVEMENT_LIST = 1;
    static final int TYPE_ACHIEVEMENT_SHOW = 2;
    static final int TYPE_ACHIEVEMENT_VISUALIZE = 3;
    static final int TYPE_ACHIEVEMENT_GROW = 4;
    static final int TYPE_ACHIEVEMENT_MAKE_STEPS = 5;
    static final int TYPE_ACHIEVEMENT_REACH = 6;
     // Types for Player event
    static final int TYPE_PLAYER_INFO = 1;
    static final int TYPE_PLAYER_EXTRA_INFO = 2;
    static final int TYPE_PLAYER_EVENT_BEGIN = 3;
    static final int TYPE_PLAYER_EVENT_END = 4;
     // Types for Event event
    static final int TYPE_EVENT_LIST = 1;
    // Types for Ranking event
    static final int TYPE_RANKING_GET_SWITCH_STATUS = 1;
    static final int TYPE_RANKING_SET_SWITCH_STATUS = 2;
    static final int TYPE_RANKING_SUBMIT_SCORE = 3;
    static final int TYPE_RANKING_SHOW = 4;
    static final int TYPE_RANKING_LIST = 5;
    static final int TYPE_RANKING_CUR_PLAYER_SCORE = 6;
    static final int TYPE_RANKING_PLAYER_CENTERED_RANKING_SCORES = 7;
    static final int TYPE_RANKING_MORE_RANKING_SCORES = 8;
    static final int TYPE_RANKING_TOP_SCORES = 9;

    /**
     * Archive codes run from 1 to 10 and are read together with EVT_HMS_ARCHIVE.
     */
    static final int TYPE_ARCHIVE_LIMIT_THUMBNAIL_SIZE = 1;
    static final int TYPE_ARCHIVE_LIMIT_DETAIL_SIZE = 2;
    static final int TYPE_ARCHIVE_ADD = 3;
    static final int TYPE_ARCHIVE_SHOW = 4;
    static final int TYPE_ARCHIVE_SELECT = 5;
    static final int TYPE_ARCHIVE_LIST = 6;
    static final int TYPE_ARCHIVE_LOAD_THUMBNAIL = 7;
    static final int TYPE_ARCHIVE_UPDATE = 8;
    static final int TYPE_ARCHIVE_LOAD = 9;
    static final int TYPE_ARCHIVE_REMOVE = 10;

    // Types for  GamePlayerStatsInfo
    static final int TYPE_GAMEPLAYERSTATS_INFO = 1;

    // Types for  GameSummaryInfo
    static final int TYPE_GAMESUMMARY_INFO = 1;

    // Types for ad event
    static final int TYPE_AD_CLOSE = 1;
    static final int TYPE_AD_FAIL = 2;
    static final int TYPE_AD_LEAVE = 3;
    static final int TYPE_AD_OPEN = 4;
    static final int TYPE_AD_LOAD = 5;
    static final int TYPE_AD_CLICK = 6;
    static final int TYPE_AD_IMPRESSION = 7;
    static final int TYPE_AD_REWARD = 8;

    /**
     * Only the constructor assigns this in the class, and it picks which group of TYPE_ constants
     * applies to type.
     */
    public String event;
    public int type;
    public int iVal;
    public boolean bVal;
    public String msg;
    public String jsonInfo;
    public byte[] bmBytes;

    /**
     * Only event is set here, so the other fields keep their Java defaults: type and iVal are 0,
     * bVal is false, and msg, jsonInfo and bmBytes are null.
     */
    HMSResult(String e) {
        event = e;
    }

    /**
     * Account results carry only the boolean, so type stays 0, a value no declared TYPE_ constant
     * uses, and iVal also stays 0.
     */
    static HMSResult createAccountResult(boolean b) {
        HMSResult rst = new HMSResult(EVT_HMS_ACCOUNT);
        rst.bVal = b;
        return rst;
    }

    /**
     * Every factory from here on uses the same pattern: the first argument becomes type and the
     * second becomes iVal. Neither is checked against the declared constants, so any int is
     * accepted.
     */
    static HMSResult createIAPResult(int t, int v) {
        HMSResult rst = new HMSResult(EVT_HMS_IAP);
        rst.type = t;
        rst.iVal = v;
        return rst;
    }

    static HMSResult createAchievementResult(int t, int v) {
        HMSResult rst = new HMSResult(EVT_HMS_ACHIEVEMENT);
        rst.type = t;
        rst.iVal = v;
        return rst;
    }

    static HMSResult createPlayerResult(int t, int v) {
        HMSResult rst = new HMSResult(EVT_HMS_PLAYER);
        rst.type = t;
        rst.iVal = v;
        return rst;
    }

    static HMSResult createEventResult(int t, int v) {
        HMSResult rst = new HMSResult(EVT_HMS_EVENT);
        rst.type = t;
        rst.iVal = v;
        return rst;
    }

    static HMSResult createRankingResult(int t, int v) {
        HMSResult rst = new HMSResult(EVT_HMS_RANKING);
        rst.type = t;
        rst.iVal = v;
        return rst;
    }

    static HMSResult createArchiveResult(int t, int v) {
        HMSResult rst = new HMSResult(EVT_HMS_ARCHIVE);
        rst.type = t;
        rst.iVal = v;
        return rst;
    }

    static HMSResult createGamePlayerStatsResult(int t, int v) {
        HMSResult rst = new HMSResult(EVT_HMS_GAMEPLAYERSTATS);
        rst.type = t;
        rst.iVal = v;
        return rst;
    }
    static HMSResult createGameSummaryResult(int t, int v) {
        HMSResult rst = new HMSResult(EVT_HMS_GAMESUMMARY);
        rst.type = t;
        rst.iVal = v;
        return rst;
    }

    /**
     * For example, createAdResult(TYPE_AD_FAIL, v) gives event "HMSAd", type 2 and iVal v.
     */
    static HMSResult createAdResult(int t, int v) {
        HMSResult rst = new HMSResult(EVT_HMS_AD);
        rst.type = t;
        rst.iVal = v;
        return rst;
    }

    /**
     * The setters are package-private, so only code in this package can change a result through
     * them, although the fields themselves are public.
     */
    void setType(int i) {
        type = i;
    }

    public int getType() {
        return type;
    }

    void setValue(int i) {
        iVal = i;
    }

    public int getValue() {
        return iVal;
    }

    void setBool(boolean b) {
        bVal = b;
    }

    public boolean getBool() {
        return bVal;
    }

    void setMessage(String s) {
        msg = s;
    }

    public String getMessage() {
        return msg;
    }

    void setJsonInfo(String j) {
        jsonInfo = j;
    }

    public String getJsonInfo() {
        return jsonInfo;
    }

    /**
     * The array reference is stored as given, without a copy, and getBMBytes returns that same
     * reference, so later changes to the array show up for every holder.
     */
    void setBMBytes(byte[] bs) {
        bmBytes = bs;
    }

    public byte[] getBMBytes() {
        return bmBytes;
    }
}
