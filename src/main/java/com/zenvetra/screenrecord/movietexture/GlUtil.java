package com.zenvetra.screenrecord.movietexture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Buffer helpers for the shapes in Drawable2d.
 */
public class GlUtil {
	private static final int SIZEOF_FLOAT = 4;

	/**
	 * Allocates a direct, native-order buffer holding the given values, positioned at 0.
	 */
	public static FloatBuffer createFloatBuffer(float[] coords) {
		FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(coords);
		fb.position(0);
		return fb;
	}
}
