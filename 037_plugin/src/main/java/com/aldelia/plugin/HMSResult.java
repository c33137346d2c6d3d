/*
 * Plain result record passed to native code: the event name routes it, and the public fields or
 * their getters carry the payload.
 */
package com.aldelia.plugin;

public class HMSResult {

    static final String EVT_HMS_ACCOUNT = "HMSAccountKit";
    static final String EVT_HMS_IAP = "HMSIAP";

    /**
     * Codes stored in type for IAP results; account results leave type at 0.
     */
    static final int TYPE_IAP_ENV_READY = 1;
    static final int TYPE_IAP_PURCHASE = 2;
    static final int TYPE_IAP_CONSUME = 3;
    static final int TYPE_IAP_OWNED_PURCHASE = 4;
    static final int TYPE_IAP_PRODUCT_LIST = 5;
    static final int TYPE_IAP_OWNED_PURCHASE_RECORD = 6;

    public String  event;   // event name
    public int     type;    // result type
    public int     iVal;    // result value, error code
    public boolean bVal;
    public String  msg;     // error message
    /**
     * JSON text set by the caller; for account results an object of the user's fields, or an empty
     * string if building it failed.
     */
    public String  jsonInfo;


    HMSResult(String eventName) {
        event = eventName;
    }

    /**
     * Account results use bVal for success and msg or jsonInfo for details, leaving type and iVal
     * at 0.
     */
    static HMSResult createAccountResult(boolean success) {
        HMSResult rst = new HMSResult(EVT_HMS_ACCOUNT);
        rst.bVal = success;
        return rst;
    }

    /**
     * IAP results carry a TYPE_IAP_ constant in type and the outcome in iVal, leaving bVal false.
     */
    static HMSResult createIAPResult(int resultType, int value) {
        HMSResult rst = new HMSResult(EVT_HMS_IAP);
        rst.type = resultType;
        rst.iVal = value;
        return rst;
    }

    void setType(int resultType) {
        type = resultType;
    }

    public int getType() {
        return type;
    }

    void setValue(int value) {
        iVal = value;
    }

    public int getValue () {
        return iVal;
    }

    void setBool(boolean value) {
        bVal = value;
    }

    public boolean getBool () {
        return bVal;
    }

    void setMessage(String message) {
        msg = message;
    }

    public String getMessage() {
        return msg;
    }

    void setJsonInfo(String json) {
        jsonInfo = json;
    }

    public String getJsonInfo() {
        return jsonInfo;
    }
};
