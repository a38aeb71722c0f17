package com.quarotia.videotextureview;

/**
 * Callbacks from PlayerVideoTextureView. textureUpdated fires on surface size changes and on every
 * texture update, so it can be frequent.
 */
public interface VideoTextureInterface {

	/**
	 * the function is used to response the onTexture of video view is updated
	 */
	void textureUpdated();

	/**
	 * call this method when a player is available
	 */
	void textureAvailable(AbstractVideoTextureView textureView);

	/**
	 * call this method when a player finish it's seeking
	 */
	void textureFinishSeeking(AbstractVideoTextureView textureView);

	/**
	 * call this method when a player has reached the end of its file
	 *
	 */
	void textureEndOfFile(AbstractVideoTextureView textureView);
}
