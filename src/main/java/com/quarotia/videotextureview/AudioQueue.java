/*
 * Holds an audio size and index as two package-visible fields.
 */
package com.quarotia.videotextureview;

class AudioQueue {
	int audioSize;
	int audioIndex;
}
