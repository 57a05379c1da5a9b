/*
 * Declares one method that returns an ImageProcessor for any number of config file paths.
 */
package com.syrolor.imgprocess;

public interface ImageProcessorProvider {
	
	ImageProcessor getProcessor(String... configFiles);
}
