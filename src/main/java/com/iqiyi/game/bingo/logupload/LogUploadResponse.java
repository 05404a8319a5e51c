package com.iqiyi.game.bingo.logupload;

/**
 * The upload server's answer; code "A00000" means the log was taken.
 */
public class LogUploadResponse {
    private String code;

    /**
     * May be null. Compare it as "A00000".equals(getCode()).
     */
    public String getCode() {
        return code;
    }
}
