/*
 * Lists the three icon shapes a like button can use.
 */
package com.zt.callforbids.likebutton;

public enum IconType {

    Heart, Thumb, Star
}
