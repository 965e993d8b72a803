/*
 * Callback pair reporting when a LikeButton becomes liked or unliked.
 */
package com.zt.callforbids.likebutton;

public interface OnLikeListener {
	void liked(LikeButton likeButton);
	void unLiked(LikeButton likeButton);
}
