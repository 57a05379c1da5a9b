/*
 * Stand-in for Sun's com.sun.image.codec.jpeg.JPEGCodec, which left the JDK in Java 7 and is
 * served by no registry. Only the members ImageHelper calls; the encoding is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}
}
