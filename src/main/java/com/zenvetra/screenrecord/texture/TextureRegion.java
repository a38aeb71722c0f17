package com.zenvetra.screenrecord.texture;

/*
 * Class for query the texture coordinate for a sub-rectangle
 */
class TextureRegion {
	public float u1, v1, u2, v2;
	
    /**
     * For a texture width texW and texture height texH, find the UV coordinate of
     * this small rectangle from (x, y) to width w and height h
     */
    public TextureRegion(float texW, float texH, float x, float y, float w, float h)
    {
        // Normalized UVs: on a 256x128 texture, x=64, y=32, w=128, h=64 gives u 0.25 to 0.75 and v
        // 0.25 to 0.75.
        u1 = x / texW;
        v1 = y / texH;
        u2 = u1 + (w / texW);
        v2 = v1 + (h / texH);
    }
}
