/*
 * Checked exception carrying the HTTP status; Utils.getErrorMsg has texts for 404 and 502.
 */
package com.ralroren.ralroren.exceptions;

/**
 * http 状态异常（404、502 等），code 即状态码
 */
public class NetworkAbnomalException extends Exception {
    private int code;

    public NetworkAbnomalException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
