/*
 * Holds one mutable integer code and publishes fixed numeric constants grouped by leading digit;
 * the constructor and setter accept any int, not only these constants.
 */
package com.alretec.reader.code;

public class StatusCode {
    /**
     * Package-private, so classes in this package can change it without the setter.
     */
    int code;
    public static final int CODE_10001 = 10001;
    public static final int CODE_10002 = 10002;
    public static final int CODE_20001 = 20001;
    public static final int CODE_30001 = 30001;

    public static final int CODE_40001 = 40001;
    public static final int CODE_40002 = 40002;

    public static final int CODE_50001 = 50001;

    public StatusCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
