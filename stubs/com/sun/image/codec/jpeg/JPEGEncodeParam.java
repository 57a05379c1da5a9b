/*
 * Stand-in for Sun's com.sun.image.codec.jpeg.JPEGEncodeParam (gone since Java 7): holds the
 * JPEG quality that JPEGImageEncoder hands to javax.imageio.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

	float quality = 0.75F; // 0 到 1

	/**
	 * forceBaseline is accepted for the callers' sake; javax.imageio writes baseline JPEG anyway.
	 */
	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}
}
