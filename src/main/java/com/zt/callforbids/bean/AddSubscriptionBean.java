/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.zt.callforbids.bean;

public class AddSubscriptionBean {
}
