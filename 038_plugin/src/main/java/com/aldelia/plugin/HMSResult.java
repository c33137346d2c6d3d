/*
 * Defines the single result record that every plugin feature fills in for native code. `event`
 * names the feature, and `type` names the operation within it. Type numbers restart at 1 for each
 * feature, so only the (event, type) pair identifies a result. The factory methods set the event
 * and, for most features, the type and an integer outcome; callers may then attach a message, JSON
 * or bytes.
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

    static final int TYPE_IAP_ENV_READY = 1;
    static final int TYPE_IAP_PURCHASE = 2;
    static final int TYPE_IAP_CONSUME = 3;
    static final int TYPE_IAP_OWNED_PURCHASE = 4;
    /**
     * Type values are not declared in order; 6 is listed before 5, so read each value rather than
     * relying on position.
     */
    static final int TYPE_IAP_OWNED_PURCHASE_RECORD = 6;
    static final int TYPE_IAP_PRODUCT_LIST = 5;

    static final int TYPE_ACHIEVEMENT_LIST = 1;
    static final int TYPE_ACHIEVEMENT_SHOW = 2;
    static final int TYPE_ACHIEVEMENT_VISUALIZE = 3;
    static final int TYPE_ACHIEVEMENT_GROW = 4;
    static final int TYPE_ACHIEVEMENT_MAKE_STEPS = 5;
    static final int TYPE_ACHIEVEMENT_REACH = 6;

    static final int TYPE_PLAYER_INFO = 1;
    static final int TYPE_PLAYER_EXTRA_INFO = 2;
    static final int TYPE_PLAYER_EVENT_BEGIN = 3;
    static final int TYPE_PLAYER_EVENT_END = 4;

    static final int TYPE_EVENT_LIST = 1;

    /**
     * The ranking values here must match the private copies in `HMSRankings`, which is what
     * actually sends them.
     */
    static final int TYPE_RANKING_GET_SWITCH_STATUS	= 1;
    static final int TYPE_RANKING_SET_SWITCH_STATUS = 2;
    static final int TYPE_RANKING_SUBMIT_SCORE = 3;
    static final int TYPE_RANKING_SHOW = 4;
    static final int TYPE_RANKING_LIST = 5;
    static final int TYPE_RANKING_CUR_PLAYER_SCORE = 6;
    static final int TYPE_RANKING_PLAYER_CENTERED_RANKING_SCORES = 7;
    static final int TYPE_RANKING_MORE_RANKING_SCORES = 8;
    static final int TYPE_RANKING_TOP_SCORES = 9;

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

    static final int TYPE_GAMEPLAYERSTATS_INFO = 1;

    static final int TYPE_GAMESUMMARY_INFO = 1;

    public String event;
    public int type;
    /**
     * For the callers shown in `HMSRankings`, 0 means success and 1 means failure.
     */
    public int iVal;        // result
    public boolean bVal;
    public String msg;      // additional message
    /**
     * Stays null when an operation has no data or its conversion produced none; a success result
     * may still carry no JSON.
     */
    public String jsonInfo; // data of json
    public byte[] bmBytes;  // binary data

    /**
     * Package-private, so results are created only through the factories in this package; the
     * other fields keep their default zero or null values.
     */
    HMSResult(String eventName) {
        event = eventName;
    }

    /**
     * The account result carries only `bVal`; its `type` and `iVal` stay 0.
     */
    static HMSResult createAccountResult(boolean value) {
        HMSResult rst = new HMSResult(EVT_HMS_ACCOUNT);
        rst.bVal = value;
        return rst;
    }

    static HMSResult createIAPResult(int type, int value) {
        HMSResult rst = new HMSResult(EVT_HMS_IAP);
        rst.type = type;
        rst.iVal = value;
        return rst;
    }

    /**
     * Like the other `int` factories, this sets `event`, `type` and `iVal`, leaving `msg`,
     * `jsonInfo` and `bmBytes` null until a setter is called.
     */
    static HMSResult createAchievementResult(int type, int value) {
        HMSResult rst = new HMSResult(EVT_HMS_ACHIEVEMENT);
        rst.type = type;
        rst.iVal = value;
        return rst;
    }

    static HMSResult createPlayerResult(int type, int value) {
        HMSResult rst = new HMSResult(EVT_HMS_PLAYER);
        rst.type = type;
        rst.iVal = value;
        return rst;
    }

    static HMSResult createEventResult(int type, int value) {
        HMSResult rst = new HMSResult(EVT_HMS_EVENT);
        rst.type = type;
        rst.iVal = value;
        return rst;
    }

    static HMSResult createRankingResult(int type, int value) {
        HMSResult rst = new HMSResult(EVT_HMS_RANKING);
        rst.type = type;
        rst.iVal = value;
        return rst;
    }

    static HMSResult createArchiveResult(int type, int value) {
        HMSResult rst = new HMSResult(EVT_HMS_ARCHIVE);
        rst.type = type;
        rst.iVal = value;
        return rst;
    }

    static HMSResult createGamePlayerStatsResult(int type, int value) {
        HMSResult rst = new HMSResult(EVT_HMS_GAMEPLAYERSTATS);
        rst.type = type;
        rst.iVal = value;
        return rst;
    }

    static HMSResult createGameSummaryResult(int type, int value) {
        HMSResult rst = new HMSResult(EVT_HMS_GAMESUMMARY);
        rst.type = type;
        rst.iVal = value;
        return rst;
    }

    /**
     * Setters are package-private and getters are public, so code outside the package reads values
     * through the getters.
     */
    void setType(int type) { this.type = type; }
    public int getType() { return type; }

    void setValue(int value) { this.iVal = value; }
    public int getValue() { return iVal; }

    void setBool(boolean value) { this.bVal = value; }
    public boolean getBool() { return bVal; }

    void setMessage(String message) { this.msg = message; }
    public String getMessage() { return msg; }

    void setJsonInfo(String json) { this.jsonInfo = json; }
    public String getJsonInfo() { return jsonInfo; }

    void setBMBytes(byte[] bytes) { this.bmBytes = bytes; }
    public byte[] getBMBytes() { return bmBytes; }
}
