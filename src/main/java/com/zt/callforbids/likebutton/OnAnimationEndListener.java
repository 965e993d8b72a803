/*
 * Callback receiving the LikeButton whose animation has just finished.
 */
package com.zt.callforbids.likebutton;

public interface OnAnimationEndListener{
   public  void onAnimationEnd(LikeButton likeButton);
}
