/*
 * Value object passed to native code. event selects the native handler, bVal marks success, msg
 * holds failure text and jsonInfo holds account data. The package-private setters fill it on the
 * Java side, and the public getters expose it.
 */
package com.aldelia.plugin;

public class HMSResult {
    // event
    static final String EVT_HMS_ACCOUNT = "HMSAccountKit";

    // fields
    public String event;
    public int type;
    public boolean bVal;
    public String msg;
    public String jsonInfo;

    HMSResult(String eventName) {
        this.event = eventName;
    }

    /**
     * Account results always use EVT_HMS_ACCOUNT, with b as the success flag.
     */
    static HMSResult createAccountResult(boolean b)
    {
        HMSResult rst = new HMSResult(EVT_HMS_ACCOUNT);
        rst.setBool(b);
        return rst;
    }

    void setType(int value) {
        type = value;
    }

    public int getType() {
        return type;
    }

    void setBool(boolean b) {
        this.bVal = b;
    }
    public boolean getBool() {
        return bVal;
    }

    void setMessage(String s) {
        this.msg = s;
    }
    public String getMessage() {
        return msg;
    }
    void setJsonInfo(String s) {
        this.jsonInfo = s;
    }
    public String getJsonInfo() {
        return jsonInfo;
    }
}
