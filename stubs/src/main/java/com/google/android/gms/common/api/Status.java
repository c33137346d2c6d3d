// Stand-in for Google Play services' Status (not the real SDK): a status code, zero or less is success.
package com.google.android.gms.common.api;

public class Status implements Result {
    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public int getStatusCode() {
        return code;
    }

    public boolean isSuccess() {
        return code <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + code + "}";
    }
}
