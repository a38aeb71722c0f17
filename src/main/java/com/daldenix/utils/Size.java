/*
 * Holds a width and height pair, with a helper that scales one size to fit inside another while
 * keeping its aspect ratio.
 */
package com.daldenix.utils;

public class Size
{
	public double width;
	public double height;
	
	public Size(double width, double height)
	{
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Divides both sides by the larger ratio; fitting 1920x1080 into 800x600 gives ratios 2.4 and
	 * 1.8, so the result is 800x450.
	 */
	public static Size fitFromSizeToSize(Size fromSize, Size toSize)
	{
		double widthRatio = fromSize.width / toSize.width;
		double heightRatio = fromSize.height / toSize.height;
		double ratio = (widthRatio > heightRatio) ? widthRatio : heightRatio;
		Size resultSize = new Size(fromSize.width / ratio, fromSize.height / ratio);
		return resultSize;
	}
	
	@Override
	public String toString()
	{
		return "width: " + width + " height: " + height;
	}
}
