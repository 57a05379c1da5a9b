/*
 * Drives ImageProcessor's file-level scale, cut and size methods through a minimal subclass that
 * supplies the byte-level work via ImageHelper. It checks that the file forms write a target of
 * the requested size, that they remove the source only when the final flag is true, and that
 * calcAutoSize fits a size inside a box.
 */
package com.syrolor.imgprocess;

import static org.junit.jupiter.api.Assertions.*;

import com.syrolor.util.ImageHelper;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ImageProcessor 的模板方法，通过调用方会写的最小子类
 */
public class ImageProcessorTest {

	/** 调用方的实现：缩放和裁剪交给 ImageHelper */
	static class Processor extends ImageProcessor {
		/**
		 * Decoding first selects ImageHelper's BufferedImage overload, which sizes to exactly w x
		 * h, so 80x60 becomes 40x20 although the ratio changes; keepSize is not used.
		 */
		public byte[] scale(byte[] originImgData, int w, int h, boolean keepSize) throws Exception {
			return ImageHelper.scale(ImageHelper.read(originImgData), w, h, ImageHelper.PNG);
		}

		public byte[] cut(byte[] originImgData, int x, int y, int w, int h) throws Exception {
			return ImageHelper.cutPic(originImgData, x, y, w, h, ImageHelper.PNG);
		}

		public void addImgMask(String originImgPath, String maskImgPath, String toPath) {
		}

		/**
		 * Reads the file into bytes and defers to the inherited byte-array getImageSize.
		 */
		public Dimension getImageSize(String filePath) throws Exception {
			return getImageSize(com.syrolor.util.FileUtil.getFileData(filePath));
		}
	}

	@TempDir
	Path dir;

	private File image(String name, int w, int h) throws Exception {
		File file = dir.resolve(name).toFile();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	@Test
	void scaleAndCutFilesDeleteTheOldOnlyWhenAsked() throws Exception {
		ImageProcessor processor = new Processor();
		File old = image("old.png", 80, 60);
		File scaled = dir.resolve("scaled.png").toFile();
		// The final flag is false here, so the source file must still exist afterwards.
		processor.scale(old.getPath(), scaled.getPath(), 40, 20, false, false);
		assertTrue(old.exists());
		assertEquals(new Dimension(40, 20), processor.getImageSize(scaled.getPath()));

		File cut = dir.resolve("cut.png").toFile();
		// A 30x20 box at (10,10) fits inside the 80x60 source; the true flag deletes the source,
		// and cut reports success with true.
		assertTrue(processor.cut(old.getPath(), cut.getPath(), 10, 10, 30, 20, true));
		assertFalse(old.exists());
		assertEquals(new Dimension(30, 20), processor.getImageSize(cut.getPath()));
	}

	@Test
	void imageSizeFromBytes() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", out);
		assertEquals(new Dimension(7, 5), new Processor().getImageSize(out.toByteArray()));
	}

	@Test
	void calcAutoSize() {
		ImageProcessor processor = new Processor();
		// 800x600 shrinks by 0.5 to 400x300; 300x200 already fits and is kept; 300x600 shrinks by
		// 400/600 to 200x400, so the ratio is always kept.
		assertEquals(new Dimension(400, 300), processor.calcAutoSize(800, 600, 400, 400));
		assertEquals(new Dimension(300, 200), processor.calcAutoSize(300, 200, 400, 400));
		assertEquals(new Dimension(200, 400), processor.calcAutoSize(300, 600, 400, 400));
	}
}
