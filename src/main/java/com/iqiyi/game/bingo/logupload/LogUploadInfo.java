/*
 * Holds the report fields that postGzipLog turns into JSON with Gson, so the field names,
 * underscores included, become the JSON keys. Every field starts as a non-null string, and each
 * setter returns this so calls can be chained.
 */
package com.iqiyi.game.bingo.logupload;

public class LogUploadInfo {
    /**
     * Shared empty default: the device and log fields are sent as empty strings unless they are
     * set.
     */
    protected static final String DEFAULT_STR = "";
    /**
     * _bizType has no setter, so every serialized instance carries "game_sdk". product_type starts
     * as "Game" but can be changed.
     */
    private String _bizType = "game_sdk";
    private String bug_type = "";
    private String product_type = "Game";
    private String product_name = "";
    private String product_id = "";
    private String product_version = "";
    private String sdk_version = "";
    /**
     * sdk_version, sdk_mversion and _bizType have no getters; their values appear only in the Gson
     * output.
     */
    private String sdk_mversion = "";
    private String serial_number = DEFAULT_STR;
    private String rom_version = DEFAULT_STR;
    private String mac_address = DEFAULT_STR;
    private String time_stamp = DEFAULT_STR;
    private String log_name = DEFAULT_STR;
    private String log_content = DEFAULT_STR;

    /**
     * Setters store the argument as given. A null value makes Gson leave that key out, because
     * Gson skips null fields by default.
     */
    public LogUploadInfo setSN(String sn) {
        serial_number = sn;
        return this;
    }

    public LogUploadInfo setRomVersion(String romVersion) {
        rom_version = romVersion;
        return this;
    }

    public LogUploadInfo setMacAddress(String macAddr) {
        mac_address = macAddr;
        return this;
    }

    public LogUploadInfo setProductType(String productType) {
        product_type = productType;
        return this;
    }

    public LogUploadInfo setProductVersion(String productVersion) {
        product_version = productVersion;
        return this;
    }

    /**
     * This value only goes into the JSON. The suffix of the saved file comes from the separate
     * bugType argument of postGzipLog.
     */
    public LogUploadInfo setBugType(String bugType) {
        bug_type = bugType;
        return this;
    }

    /**
     * log_content is a plain string, so any structured entry must be turned into text before it is
     * set.
     */
    public LogUploadInfo setLogContent(String logContent) {
        log_content = logContent;
        return this;
    }

    public LogUploadInfo setLogName(String logName) {
        log_name = logName;
        return this;
    }

    public LogUploadInfo setTimeStamp(String timeStamp) {
        time_stamp = timeStamp;
        return this;
    }

    public LogUploadInfo setProductId(String productId) {
        product_id = productId;
        return this;
    }

    public LogUploadInfo setProductName(String productName) {
        product_name = productName;
        return this;
    }

    public LogUploadInfo setSdkVersion(String sdkVersion) {
        sdk_version = sdkVersion;
        return this;
    }

    public LogUploadInfo setSdkMVersion(String sdkVersionM) {
        sdk_mversion = sdkVersionM;
        return this;
    }

    public String getSN() {
        return serial_number;
    }

    public String getRomVersion() {
        return rom_version;
    }

    public String getMacAddress() {
        return mac_address;
    }

    public String getTimeStamp() {
        return time_stamp;
    }

    public String getProductType() {
        return product_type;
    }

    public String getProductName() {
        return product_name;
    }

    public String getProductId() {
        return product_id;
    }

    public String getProductVersion() {
        return product_version;
    }

    public String getBugType() {
        return bug_type;
    }

    public String getLogContent() {
        return log_content;
    }

    public String getLogName() {
        return log_name;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing LogUploadInfo, as in info.new
     * LogContent(). Its setters chain like the outer ones.
     */
    public class LogContent {
        /**
         * Every field is a string, lineNr and pid included, so numbers must be passed as text, and
         * each field starts empty rather than null.
         */
        private String lineNr = "";
        private String level = "";
        private String tag = "";

        private String pid = "";
        private String timeStamp = "";
        private String content = "";

        public LogContent setLineNr(String lineNr) {
            this.lineNr = lineNr;
            return this;
        }

        public LogContent setLevel(String level) {
            this.level = level;
            return this;
        }

        public LogContent setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public LogContent setPid(String pid) {
            this.pid = pid;
            return this;
        }

        public LogContent setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public LogContent setContent(String content) {
            this.content = content;
            return this;
        }

        public String getLineNr() {
            return lineNr;
        }

        public String getLevel() {
            return level;
        }

        public String getTag() {
            return tag;
        }

        public String getPid() {
            return pid;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getContent() {
            return content;
        }
    }
}
