package com.brilevex.motioncamera.parameter;

/**
 * A camera reply taken apart: whether its Ret was 0, and its value field.
 */
public class ParseResult {
    private boolean succeed;
    private String value;

    public ParseResult(boolean succeed, String value) {
        this.succeed = succeed;
        this.value = value;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public String getValue() {
        return value;
    }
}
