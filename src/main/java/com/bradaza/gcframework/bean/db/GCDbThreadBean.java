/*
 * Mutable holder grouping an action type, a log type string and a GCDbBaseBean for one logging
 * operation; setters store references as given, with no checks, and all three fields stay null
 * until set.
 */
package com.bradaza.gcframework.bean.db;

public class GCDbThreadBean {
    private String actionType;
    private String sendLogType;//当前操作的日志类型
    private GCDbBaseBean gcDbBaseBean;//日志类型Bean类

    public GCDbThreadBean() {
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getSendLogType() {
        return sendLogType;
    }

    public void setSendLogType(String sendLogType) {
        this.sendLogType = sendLogType;
    }

    public GCDbBaseBean getGcDbBaseBean() {
        return gcDbBaseBean;
    }

    public void setGcDbBaseBean(GCDbBaseBean gcDbBaseBean) {
        this.gcDbBaseBean = gcDbBaseBean;
    }
}
