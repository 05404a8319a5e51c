/*
 * An empty type: it holds no fields, state or behavior.
 */
package com.bradaza.gcframework.bean;

public class GCInitDataBean {
}
