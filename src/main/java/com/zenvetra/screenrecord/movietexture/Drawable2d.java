package com.zenvetra.screenrecord.movietexture;

import android.graphics.PointF;

import java.nio.FloatBuffer;

/**
 * Base class for stuff we like to draw.
 * <p>
 * 绘制OPENGLES 2.0的一些基础Shape
 */
public class Drawable2d {
	private static final int SIZEOF_FLOAT = 4;
	private static final int SMOOTH_DEGREE = 2;
	
	private String text;
	private boolean isText;

	/**
	 * Every constructor here that sets coordinates uses 2, so stride is 2 * 4 = 8 bytes.
	 */
	private int mCoordsPerVertex;		// 两个坐标值表示一个点
	private int mVertexCount;			// 点的数量，即作图的点数
	private int mVertexStride;			// 两个点之间的跨距，即与点的数值的大小有关，例如两个坐标值表示一个点，每个坐标占4个字节，所以一个点占8个字节，则Stride=8
	private int mTexCoordStride;
	private FloatBuffer mVertexArray;
	private FloatBuffer mTexCoordArray;
	private Prefab mPrefab;
	private float[] mColor;

	private PointF position;
	private PointF scale;
	private int lineWidth;
	private int textFont;
	
	/**
	 * Triangle, with texture coordinates.
	 */
	private static final float[] TRIANGLE_COORDS = {
			0.0f, 0.57735026f,				// top
			-0.2f, -0.28867513f,			// bottom left
			0.2f, -0.28867513f				// bottom right
	};
	private static final float[] TRIANGLE_TEX_COORDS = {
			0.5f, 0.0f,
			0.0f, 1.0f,
			1.0f, 1.0f
	};
	/**
	 * Prefab buffers are static and shared by every instance of that shape. Changing one changes
	 * them all.
	 */
	private static final FloatBuffer TRIANGLE_BUF = GlUtil.createFloatBuffer(TRIANGLE_COORDS);
	private static final FloatBuffer TRIANGLE_TEX_BUF = GlUtil.createFloatBuffer(TRIANGLE_TEX_COORDS);

	/**
	 * Line, basically a diagonal line.
	 */
	private static final float[] LINE_COORDS = {
			0.0f, 0.0f,
			0.5f, 0.5f
	};

	private static final float[] LINE_TEX_COORDS = {
			0.0f, 0.0f,
			0.5f, 0.5f
	};
	
	private static final FloatBuffer LINE_BUF = GlUtil.createFloatBuffer(LINE_COORDS);
	private static final FloatBuffer LINE_TEX_BUF = GlUtil.createFloatBuffer(LINE_TEX_COORDS);

	/**
	 * Circle of 360 points with radius 0.5; the texture coordinates equal the vertices.
	 */
	private static float[] CIRCLE_COORDS = new float[360*SMOOTH_DEGREE];
	private static float[] CIRCLE_TEX_COORDS = new float[360*SMOOTH_DEGREE];
	private static FloatBuffer CIRCLE_BUF;
	private static FloatBuffer CIRCLE_TEX_BUF;
	
	static {
																		for (int i = 0; i < 360; i++) {		
			// SMOOTH_DEGREE cancels out, so deg equals i.
			float deg = 1.0f * i * SMOOTH_DEGREE / SMOOTH_DEGREE;					
																			// Degrees to radians, pi / 180.
																			float rad = deg * 0.017453292f;				
                                                      float slope_x = (float) (0.5f * Math.cos(rad));		
                                                      float slope_y = (float) (0.5f * Math.sin(rad));		

                                                      CIRCLE_COORDS[i*2] = slope_x;						
                                                      CIRCLE_COORDS[i*2+1] = slope_y;			
                                                      CIRCLE_TEX_COORDS[i*2] = slope_x; 		
                                                      CIRCLE_TEX_COORDS[i*2+1] = slope_y;		
                                              }

		CIRCLE_BUF = GlUtil.createFloatBuffer(CIRCLE_COORDS);
		CIRCLE_TEX_BUF = GlUtil.createFloatBuffer(CIRCLE_TEX_COORDS);

	}
	/**
	 * Rectangle, with texture coordinates from a square
	 * <p>
	 *     3---2
	 *     |   |
	 *     |   |
	 *     0---1
	 */
	private static final float[] RECTANGLE_COORDS = {
			-0.5f, -0.5f,
			0.5f, -0.5f,
			0.5f,  0.5f,
			-0.5f,  0.5f
	};
	/**
	 * Texture Y is flipped against the vertices: vertex 0 at bottom left samples v = 1.
	 */
	private static final float[] RECTANGLE_TEX_COORDS = {
			0.0f, 1.0f,
			1.0f, 1.0f,
			1.0f, 0.0f,
			0.0f, 0.0f
	};
	private static final FloatBuffer RECTANGLE_BUF = GlUtil.createFloatBuffer(RECTANGLE_COORDS);
	private static final FloatBuffer RECTANGLE_TEX_BUF = GlUtil.createFloatBuffer(RECTANGLE_TEX_COORDS);

	/**
	 * Half Rectangle, with texture coordinates from a square
	 * <p>
	 *     3---2
	 *     |   |
	 *     |   |
	 *     0---1
	 */
	private static final float[] HALF_RECT_COORDS = {
			-0.8f, -0.8f,
			0.8f, -0.8f,
			0.8f,  0.8f,
			-0.8f,  0.8f
	};
	private static final float[] HALF_RECT_TEX_COORDS = {
			0.0f, 1.0f,
			1.0f, 1.0f,
			1.0f, 0.0f,
			0.0f, 0.0f
	};
	private static final FloatBuffer HALF_RECT_BUF = GlUtil.createFloatBuffer(HALF_RECT_COORDS);
	private static final FloatBuffer HALF_RECT_TEX_BUF = GlUtil.createFloatBuffer(HALF_RECT_TEX_COORDS);

	
	/**
	 * Full-screen rectangle.
	 * <p>
	 * The texture coordinates are Y-inverted relative to RECTANGLE.
	 */
	private static final float[] FULL_RECTANGLE_COORDS = {
			-1.0f, -1.0f,   // 0 bottom left
			1.0f, -1.0f,   // 1 bottom right
			-1.0f,  1.0f,   // 2 top left
			1.0f,  1.0f,   // 3 top right
	};
	private static final float[] FULL_RECTANGLE_TEX_COORDS = {
			0.0f, 0.0f,     // 0 bottom left
			1.0f, 0.0f,     // 1 bottom right
			0.0f, 1.0f,     // 2 top left
			1.0f, 1.0f      // 3 top right
	};
	private static final FloatBuffer FULL_RECTANGLE_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_COORDS);
	private static final FloatBuffer FULL_RECTANGLE_TEX_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);

	public static enum Prefab {
		TRIANGLE, RECTANGLE, FULL_RECTANGLE, LINE, HALF_RECT, CIRCLE
	}
	
	/**
	 * Vertex count is length / 2: 8 floats give 4 vertices, and an odd trailing float is ignored.
	 * Scale and position stay null here.
	 */
	public Drawable2d(float[] vertexCoordinate, float[] textureCoordinates, float[] colors) {
		mVertexArray = GlUtil.createFloatBuffer(vertexCoordinate);
		mTexCoordArray = GlUtil.createFloatBuffer(textureCoordinates);
		mCoordsPerVertex = 2;
		mVertexStride = mCoordsPerVertex * SIZEOF_FLOAT;
		mVertexCount = vertexCoordinate.length / mCoordsPerVertex;
		mTexCoordStride = 8;
		mColor = colors;
	}
	
	/**
	 * Text only: buffers and scale stay null and the vertex count stays 0.
	 */
	public Drawable2d(String text, float[] colors) {
		mColor = colors;
		isText = true;
		this.text = text;
	}

	/**
	 * 根据形状对上面几个常量初始化.
	 */
	public Drawable2d(Prefab shape) {
		// All prefabs are 2D, so stride is 2 * 4 = 8 bytes.
		mCoordsPerVertex = 2;
		mVertexStride = mCoordsPerVertex * SIZEOF_FLOAT;
		
		switch (shape) {
		case TRIANGLE:
			mVertexArray = TRIANGLE_BUF;
			mTexCoordArray = TRIANGLE_TEX_BUF;
			mVertexCount = TRIANGLE_COORDS.length / mCoordsPerVertex;
			break;
		case RECTANGLE:
			mVertexArray = RECTANGLE_BUF;
			mTexCoordArray = RECTANGLE_TEX_BUF;
			mVertexCount = RECTANGLE_COORDS.length / mCoordsPerVertex;
			break;
		case FULL_RECTANGLE:
			mVertexArray = FULL_RECTANGLE_BUF;
			mTexCoordArray = FULL_RECTANGLE_TEX_BUF;
			mVertexCount = FULL_RECTANGLE_COORDS.length / mCoordsPerVertex;
			break;
		case LINE:
			mVertexArray = LINE_BUF;
			mTexCoordArray = LINE_TEX_BUF;
			mVertexCount = LINE_COORDS.length / mCoordsPerVertex;
			break;
		case HALF_RECT:
			mVertexArray = HALF_RECT_BUF;
			mTexCoordArray = HALF_RECT_TEX_BUF;
			mVertexCount = HALF_RECT_COORDS.length / mCoordsPerVertex;
			break;
		case CIRCLE:
			mVertexArray = CIRCLE_BUF;
			mTexCoordArray = CIRCLE_TEX_BUF;
			mVertexCount = CIRCLE_COORDS.length / mCoordsPerVertex;
			break;
		default:
			throw new RuntimeException("Unknown shape " + shape);
		}

		// Default colour 0.2, 0.4, 0.6; prefabs never use the caller's colour.
		mColor = new float[3];
		this.mColor[0] = 0.2f;;
		this.mColor[1] = 0.4f;;
		this.mColor[2] = 0.6f;;
		mTexCoordStride = 8;
		mPrefab = shape;
		
		// Only prefab shapes get a default scale and position.
		this.scale = new PointF(300.0f, 300.0f);;
		this.position = new PointF(100.0f, 100.0f);;
	}

	public float[] getColors() {
		return mColor;
	}

	/**
	 * Returns the array of vertices.
	 * <p>
	 * To avoid allocations, this returns internal state.  The caller must not modify it.
	 */
	public FloatBuffer getVertexArray() {
		return mVertexArray;
	}
	
	public void setScale(PointF point) {
		this.scale = point;
	}
	
	public void setPosition(PointF point) {
		this.position = point;
	}
	
	public PointF getScale() {
		return this.scale;
	}
	
	public PointF getPosition() {
		return this.position;
	}
	
	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}
	
	public int getLineWidth() {
		return this.lineWidth;
	}
	
	public void setTextFont(int textFont) {
		this.textFont = textFont;
	}
	
	public int getTextFont() {
		return this.textFont;
	}
	
	public boolean isText() {
		return this.isText;
	}
	
	public String getText() {
		return this.text;
	}

	/**
	 * Returns the array of texture coordinates.
	 * <p>
	 * To avoid allocations, this returns internal state.  The caller must not modify it.
	 */
	public FloatBuffer getTexCoordArray() {
		return mTexCoordArray;
	}

	/**
	 * Returns the number of vertices stored in the vertex array.
	 */
	public int getVertexCount() {
		return mVertexCount;
	}

	/**
	 * Returns the width, in bytes, of the data for each vertex.
	 */
	public int getVertexStride() {
		return mVertexStride;
	}

	/**
	 * Returns the width, in bytes, of the data for each texture coordinate.
	 */
	public int getTexCoordStride() {
		return mTexCoordStride;
	}

	/**
	 * Returns the number of position coordinates per vertex.
	 */
	public int getCoordsPerVertex() {
		return mCoordsPerVertex;
	}

	@Override
	public String toString() {
		if (mPrefab != null)
			return "[Drawable2d: " + mPrefab + "]";
		else
			return "[Drawable2d: ...]";
	}
	
}
