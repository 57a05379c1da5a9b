/*
 * Tests ImageHelper's image operations on pictures the test draws itself, so no display is needed.
 * Most operations take encoded bytes plus an output format name and return encoded bytes. Results
 * are decoded again with ImageHelper.read and checked by size, by sample pixels or by the JPEG
 * start marker.
 */
package com.syrolor.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ImageHelper 的变换与 JPEG 质量处理（无显示环境，图片由测试自己画）
 */
public class ImageHelperTest {

	@TempDir
	Path dir;

	/** 随机噪点图，编码后体积大 */
	static BufferedImage noise(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// The fixed seed 1 draws the same pixels on every run, so pixel checks are repeatable.
		Random random = new Random(1);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, random.nextInt(0xFFFFFF));
			}
		}
		return img;
	}

	/** 写入临时目录的噪点 PNG 文件 */
	private File noiseFile(String name, int w, int h) throws Exception {
		File file = dir.resolve(name).toFile();
		ImageIO.write(noise(w, h), "png", file);
		return file;
	}

	static byte[] encode(BufferedImage img, String format) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	static BufferedImage decode(byte[] data) throws Exception {
		return ImageHelper.read(data);
	}

	static boolean isJpeg(byte[] data) {
		// JPEG data begins with the FF D8 start-of-image marker.
		return data.length > 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8;
	}

	@Test
	void scaleKeepsAspectRatioAndLeavesSmallImagesAlone() throws Exception {
		// The byte-array scale fits 400x200 into 100x100 and keeps the ratio: a factor of 0.25
		// gives 100x50.
		BufferedImage scaled = decode(ImageHelper.scale(encode(noise(400, 200), "png"), 100, 100, ImageHelper.PNG));
		assertEquals(100, scaled.getWidth());
		assertEquals(50, scaled.getHeight());

		byte[] small = encode(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "png");
		// An image that already fits is returned as the same array, not re-encoded, even when JPG
		// is asked for.
		assertSame(small, ImageHelper.scale(small, 100, 100, ImageHelper.JPG));

		// The BufferedImage overload stretches to the exact size: 40x30 becomes 25x60.
		BufferedImage exact = decode(ImageHelper.scale(noise(40, 30), 25, 60, ImageHelper.PNG));
		assertEquals(25, exact.getWidth());
		assertEquals(60, exact.getHeight());
	}

	@Test
	void badFormatThrowsAndEmptyDataGivesEmpty() throws Exception {
		// An unknown format name fails with a message naming it.
		Exception e = assertThrows(Exception.class, () -> ImageHelper.convert(new byte[] { 1 }, "tiff"));
		assertEquals("不支持的图片格式：tiff", e.getMessage());
		assertThrows(Exception.class, () -> ImageHelper.gray(new byte[0], "JPG"));
		// Empty input or a zero target dimension gives an empty array instead of an exception.
		assertEquals(0, ImageHelper.convert(new byte[0], ImageHelper.PNG).length);
		assertEquals(0, ImageHelper.scale(encode(noise(10, 10), "png"), 0, 10, ImageHelper.PNG).length);
		assertEquals(0, ImageHelper.cut(new byte[0], 10, 10, ImageHelper.PNG).length);
	}

	@Test
	void cutByMarginsAndIntoTilesRowByRow() throws Exception {
		// The first and third ints trim the width (100-10-20=70) and the second and fourth trim
		// the height (80-5-15=60).
		BufferedImage cut = decode(ImageHelper.cut(noise(100, 80), 10, 5, 20, 15, ImageHelper.PNG));
		assertEquals(70, cut.getWidth());
		assertEquals(60, cut.getHeight());

		// 左上红、右上绿、左下蓝、右下白，切成 2x2 块
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		Color[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.WHITE };
		for (int i = 0; i < 4; i++) {
			g.setColor(colors[i]);
			// i%2 picks the column and i/2 the row, so the colours are laid out row by row.
			g.fillRect((i % 2) * 100, (i / 2) * 50, 100, 50);
		}
		g.dispose();
		byte[][] tiles = ImageHelper.cut(encode(img, "png"), 100, 50, ImageHelper.PNG);
		assertEquals(4, tiles.length);
		for (int i = 0; i < 4; i++) {
			BufferedImage tile = decode(tiles[i]);
			assertEquals(100, tile.getWidth());
			// The centre of tile i has colour i, so tiles are returned left to right, row by row.
			assertEquals(colors[i].getRGB(), tile.getRGB(50, 25));
		}
		// Partial tiles count: 200/80 and 100/40 each round up from 2.5 to 3, giving 3x3 = 9
		// tiles.
		assertEquals(9, ImageHelper.cut(encode(img, "png"), 80, 40, ImageHelper.PNG).length);
		byte[] whole = encode(img, "png");
		// With a tile as wide as the image, the first element is the input array itself even
		// though 40 is less than the height of 100.
		assertSame(whole, ImageHelper.cut(whole, 200, 40, ImageHelper.PNG)[0]);
	}

	@Test
	void cutPicWithinAndPastTheEdge() throws Exception {
		byte[] data = encode(noise(100, 80), "png");
		// cutPic takes x, y, width and height: a 30x40 region at (10,20).
		BufferedImage part = decode(ImageHelper.cutPic(data, 10, 20, 30, 40, ImageHelper.PNG));
		assertEquals(30, part.getWidth());
		assertEquals(40, part.getHeight());
		// PNG is lossless, so the crop's top-left pixel equals source pixel (10,20).
		assertEquals(decode(data).getRGB(10, 20), part.getRGB(0, 0));
		// x 80 plus width 30 passes the 100-pixel width, so the call throws.
		Exception e = assertThrows(Exception.class, () -> ImageHelper.cutPic(data, 80, 0, 30, 10, ImageHelper.PNG));
		assertEquals("裁剪的高度或者宽度超过了最大数值", e.getMessage());
	}

	@Test
	void convertAndGray() throws Exception {
		byte[] png = encode(noise(20, 10), "png");
		byte[] jpg = ImageHelper.convert(png, ImageHelper.JPG);
		assertTrue(isJpeg(jpg));
		assertEquals(20, decode(jpg).getWidth());
		BufferedImage gray = decode(ImageHelper.gray(png, ImageHelper.PNG));
		Color c = new Color(gray.getRGB(3, 3));
		// The gray output has equal red, green and blue.
		assertEquals(c.getRed(), c.getGreen());
		assertEquals(c.getGreen(), c.getBlue());
	}

	@Test
	void isImageFileAndThumbnail() throws Exception {
		File big = noiseFile("big.png", 300, 100);
		File text = dir.resolve("a.txt").toFile();
		FileUtil.writeTxt2File(text, "not an image");
		assertTrue(ImageHelper.isImageFile(big));
		assertFalse(ImageHelper.isImageFile(text));
		// A missing file or a non-image gives false instead of an exception.
		assertFalse(ImageHelper.isImageFile(dir.resolve("missing.png").toFile()));

		File thumb = dir.resolve("thumb.jpg").toFile();
		// The thumbnail keeps the ratio: 300x100 into 150x150 gives 150x50.
		ImageHelper.createThumbnail(big.getPath(), thumb.getPath(), 150, 150);
		BufferedImage t = ImageHelper.getBufferedImage(thumb);
		assertEquals(150, t.getWidth());
		assertEquals(50, t.getHeight());
		File none = dir.resolve("none.jpg").toFile();
		// A source that already matches the box writes no file.
		ImageHelper.createThumbnail(big.getPath(), none.getPath(), 300, 100);
		assertFalse(none.exists());
	}

	@Test
	void mosaicFillsBlocksWithOneColour() throws Exception {
		BufferedImage src = noise(96, 96);
		BufferedImage out = decode(ImageHelper.addMosaic(encode(src, "png"), 16, 0, 0, 32, 32));
		// 右下 32x32 的区域分成四块 16x16，每块是其中心像素的颜色
		assertColourClose(src.getRGB(72, 72), out.getRGB(66, 66));
		assertColourClose(out.getRGB(66, 66), out.getRGB(77, 77));
		// (90,70) lies in the next block to the right, whose centre is (88,72).
		assertColourClose(src.getRGB(88, 72), out.getRGB(90, 70));
	}

	/**
	 * Compares each channel within 24 rather than exactly, allowing for small colour drift.
	 */
	private static void assertColourClose(int rgb1, int rgb2) {
		Color c1 = new Color(rgb1), c2 = new Color(rgb2);
		assertEquals(c1.getRed(), c2.getRed(), 24);
		assertEquals(c1.getGreen(), c2.getGreen(), 24);
		assertEquals(c1.getBlue(), c2.getBlue(), 24);
	}

	@Test
	void scaleAndAutoQualityGiveJpegWithinBounds() throws Exception {
		// 1200x900 scaled into 400x400 keeps the ratio: 400x300.
		byte[] big = encode(noise(1200, 900), "png");
		byte[] auto = ImageHelper.scaleAndAutoQuality(big, 400, 400, ImageHelper.JPG);
		assertTrue(isJpeg(auto));
		BufferedImage img = decode(auto);
		assertEquals(400, img.getWidth());
		assertEquals(300, img.getHeight());

		// The variant with an extra argument (20 here) still gives a JPEG 400 pixels wide.
		byte[] withMin = ImageHelper.scaleAndAutoQualityWithMinSize(big, 400, 400, ImageHelper.JPG, 20);
		assertTrue(isJpeg(withMin));
		assertEquals(400, decode(withMin).getWidth());
		// Undecodable input gives null.
		assertNull(ImageHelper.scaleAndAutoQuality(new byte[] { 1, 2 }, 10, 10, ImageHelper.JPG));
	}

	@Test
	void asRandomImageToBytesAndFile() throws Exception {
		// Returns JPEG bytes at the source size.
		byte[] data = ImageHelper.asRandomImage(noise(400, 300));
		assertTrue(isJpeg(data));
		assertEquals(400, decode(data).getWidth());

		File src = noiseFile("src.png", 400, 300);
		File to = dir.resolve("random.jpg").toFile();
		// The file variant writes the result to the target path and returns null.
		assertNull(ImageHelper.asRandomImage(src.getPath(), to.getPath()));
		assertEquals(300, ImageIO.read(to).getHeight());
		// A missing source path gives an empty array.
		assertEquals(0, ImageHelper.asRandomImage(dir.resolve("missing.png").toString()).length);
	}

	@Test
	void fillOutPictureWithBlank() throws Exception {
		byte[] data = encode(noise(100, 50), "png");
		// 宽差更大：取指定的宽，高按原图比例
		BufferedImage filled = decode(ImageHelper.fillOutPictureWithBlank(data, 200, 60));
		// From 100x50 toward 200x60 the width gap (100) beats the height gap (10), so the width is
		// 200 and the height is 200*50/100 = 100.
		assertEquals(200, filled.getWidth());
		assertEquals(100, filled.getHeight());
		// Sample points on the left edge and the top edge are white padding.
		assertColourClose(Color.WHITE.getRGB(), filled.getRGB(10, 50));
		assertColourClose(Color.WHITE.getRGB(), filled.getRGB(100, 10));
		// Asking for the source's own size gives null.
		assertNull(ImageHelper.fillOutPictureWithBlank(data, 100, 50));

		File src = noiseFile("fill.png", 100, 50);
		File to = dir.resolve("fill.jpg").toFile();
		// Toward 50x100 the height gap dominates, so the height is 100; the file is written and
		// null is returned.
		assertNull(ImageHelper.fillOutPictureWithBlank(src.getPath(), 50, 100, to.getPath()));
		assertEquals(100, ImageIO.read(to).getHeight());

		// The overload without a size adds only a thin white border; the BufferedImage form with
		// true adds it around the 200x100 fill.
		assertMargins(decode(ImageHelper.fillOutPictureWithBlank(data)), 100, 50);
		assertMargins(decode(ImageHelper.fillOutPictureWithBlank(decode(data), 200, 60, true)), 200, 100);
	}

	/** 四边各 0 到 4 像素的白边，至少一边不为 0 */
	private static void assertMargins(BufferedImage img, int w, int h) {
		int dw = img.getWidth() - w, dh = img.getHeight() - h;
		assertTrue(dw >= 0 && dw <= 8 && dh >= 0 && dh <= 8 && dw + dh > 0, dw + "x" + dh);
	}

	@Test
	void stretchPictureToSize() throws Exception {
		byte[] data = encode(noise(1000, 500), "png");
		// Stretching ignores the ratio: 1000x500 becomes exactly 300x300.
		BufferedImage img = decode(ImageHelper.stretchPictureToSize(data, 300, 300));
		assertEquals(300, img.getWidth());
		assertEquals(300, img.getHeight());

		File src = noiseFile("stretch.png", 400, 800);
		File to = dir.resolve("stretch.jpg").toFile();
		// The file variant writes exactly 200x100 from 400x800 and returns null.
		assertNull(ImageHelper.stretchPictureToSize(src.getPath(), 200, 100, to.getPath()));
		BufferedImage written = ImageIO.read(to);
		assertEquals(200, written.getWidth());
		assertEquals(100, written.getHeight());
		// With a width of 0 the height still becomes 400.
		assertEquals(400, decode(ImageHelper.stretchPictureToSize(data, 0, 400)).getHeight());
	}
}
