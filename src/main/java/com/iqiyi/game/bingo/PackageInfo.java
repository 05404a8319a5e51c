/*
 * Mutable holder for one crash report's metadata (package, log name, bug type, product type, uid,
 * qpid and crash time), with a getter and setter for each field.
 */
package com.iqiyi.game.bingo;

public class PackageInfo {
    /**
     * The only constructor always assigns productType, so this "Game" default is replaced even
     * when null is passed.
     */
    private String productType = "Game";
    private String packageName;
    private String logname;
    private String bugType;
    private String uid;
    private String qpid;
    private String crashTime;

    /**
     * Stores every argument as given with no checks; productType is the fourth argument, after
     * bugType.
     */
    public PackageInfo(String packageName, String logname, String bugType, String productType, String uid, String qpid, String crashTime){
        this.packageName = packageName;
        this.logname = logname;
        this.bugType = bugType;
        this.productType = productType;
        this.uid = uid;
        this.qpid = qpid;
        this.crashTime = crashTime;
    }

    public String getQpid() {
        return qpid;
    }

    public void setQpid(String qpid) {
        this.qpid = qpid;
    }

    public String getCrashTime() {
        return crashTime;
    }

    public void setCrashTime(String crashTime) {
        this.crashTime = crashTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLogname(){
        return logname;
    }

    public void setLogname(String logname){
        this.logname = logname;
    }

    public String getBugType(){
        return bugType;
    }

    public void setBugType(String bugType){
        this.bugType = bugType;
    }

    public String getProductType(){
        return productType;
    }

    public void setProductType(String productType){
        this.productType = productType;
    }

    public String getUid(){
        return uid;
    }

    public void setUid(String uid){
        this.uid = uid;
    }

}
