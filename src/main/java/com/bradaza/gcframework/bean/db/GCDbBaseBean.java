/*
 * Stateless base type that GCDbThreadBean stores as its log-type bean.
 */
package com.bradaza.gcframework.bean.db;

public class GCDbBaseBean {
}
