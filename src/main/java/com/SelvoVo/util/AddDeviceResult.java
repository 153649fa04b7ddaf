/*
 * Subclassed per call. Device.addDevice calls fill with the parsed error and message, then hands
 * this same object to onResult.
 */
package com.SelvoVo.util;

/**
 * Callback and result of VS3Method.addDevice. getError(): 0 added, 4001 duplicated, 4006 wrong
 * password, 40012 illegal UID, or the cloud's refusal code. onFailed gets the transport error
 * (status -1) or an empty answer (its HTTP status).
 */
public abstract class AddDeviceResult {

    private int error;
    private String message;

    public abstract void onFailed(String msg, int statusCode);

    public abstract void onResult(AddDeviceResult result);

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    /**
     * message is an empty string when the answer has none; before fill, error is 0 and message is
     * null.
     */
    public void fill(int error, String message) {
        this.error = error;
        this.message = message;
    }
}
