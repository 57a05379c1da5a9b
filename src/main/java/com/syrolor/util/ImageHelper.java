/*
 * Decodes image bytes or files through ImageIO, transforms them with AWT (scaling, tiling,
 * cropping, grey conversion, softening, padding, centre-cropping, edge marks and mosaics), and
 * encodes the result back to bytes or a file. Most byte-array entry points first pass through
 * check, which throws for unsupported formats and returns false for empty data or non-positive
 * sizes; callers then return an empty array. The transforms funnel into draw or output, which
 * paint onto an RGB BufferedImage and write it with ImageIO. The size-driven methods and the
 * padding, stretching and marking methods encode JPEG themselves with the JPEGCodec encoder at a
 * chosen quality, so their output is JPEG whatever format was asked for. No state is shared
 * between calls.
 */
package com.syrolor.util;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ConvolveOp;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.Kernel;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * 用awt进行图像大小的缩放、剪切和图像格式转换
 */
public final class ImageHelper {

	/**
	 * JPEG quality used by asRandomImage, stretchPictureToSize and the four-argument
	 * fillOutPictureWithBlank; 0.95 keeps re-encoding loss small.
	 */
	public static final float defaultQuality = 0.95F;
	/**
	 * check compares formats with equals against these lower-case names, so "JPG" or "Png" is
	 * rejected with an exception.
	 */
	public static final String BMP = "bmp";
	public static final String GIF = "gif";
	public static final String JPG = "jpg";
	public static final String PNG = "png";
	/**
	 * 1KB=1024字节
	 */
	public static final long BYTE_PER_KB = 1024;
	/**
	 * 图片最小KB, 小于这个数字的不做处理
	 */
	public static final long MIN_PIC_KB = 25;

	public static String REPAIR_LIANJIA_CENTER = "lianjia-center";
	public static String REPAIR_LIANJIA_CENTER_2 = "lianjia-center-2";
	public static String REPAIR_LIANJIA_CENTER_3 = "lianjia-center-3";
	public static String REPAIR_LIANJIA_SH_CENTER = "lianjia-sh-center";
	public static String REPAIR_SOUFUN_RIGHT_BOTTOM = "soufun-right-bottom";
	public static String REPAIR_TC58_RIGHT_BOTTOM = "tc58-right-bottom";
	public static String REPAIR_GANJI_RIGHT_BOTTOM = "ganji-right-bottom";

	/**
	 * 等比例缩放
	 * 
	 * @param byteData
	 * @param width
	 * @param height
	 * @param format
	 *            图片名称格式，如 JPG
	 * @throws Exception
	 */
	public static byte[] scale(byte[] byteData, int width, int height, String format) throws Exception {
		// An unsupported format throws here; null or empty data, or a zero or negative width or
		// height, makes the method return an empty array instead.
		if (!check(byteData, format, width, height))
			return new byte[0];
		BufferedImage srcImage = read(byteData);
		int imgWidth = srcImage.getWidth();
		int imgHeight = srcImage.getHeight();
		
		// The limits are 1.2 times the target size and 25 * 1024 = 25600 bytes; all three must
		// hold for the original bytes to be returned untouched.
		if (imgWidth < width * 1.2 && imgHeight < height * 1.2 && byteData.length < MIN_PIC_KB * BYTE_PER_KB){//图片长宽都小于期望大小的1.2 且体积小于25KB 不再处理
			return byteData;
		}
		// Picks the smaller of the two scale factors so the result fits inside width x height.
		// Example: 1600x900 into 800x600 gives 0.5 and 0.667, so ratio 0.5 and output 800x450. A
		// source smaller than the target but over 25 KB gets a ratio above 1 and is enlarged.
		double ratio = ((1.00 * width) / imgWidth) < ((1.00 * height) / imgHeight) ? ((1.00 * width) / imgWidth) : ((1.00 * height) / imgHeight);
		BufferedImage tag = new BufferedImage((int) (imgWidth * ratio), (int) (imgHeight * ratio), BufferedImage.TYPE_INT_RGB);
		Image destImage = srcImage.getScaledInstance(width, height, Image.SCALE_DEFAULT);
		// draw stretches destImage into (imgWidth*ratio) x (imgHeight*ratio), so the output keeps
		// the source aspect ratio.
		return draw(destImage,tag,format,(int) (imgWidth*ratio),(int) (imgHeight*ratio));
	}

	/**
	 * 缩放
	 * 
	 * @param srcImage
	 * @param width
	 * @param height
	 * @param format
	 *            图片名称格式，如 JPG
	 * @throws Exception
	 */
	public static byte[] scale(BufferedImage srcImage, int width, int height, String format) throws Exception {
		// Scales to exactly width x height with no aspect correction, so a 400x200 image scaled to
		// 100x100 is squeezed.
		Image destImage = srcImage.getScaledInstance(width, height, Image.SCALE_DEFAULT);
		BufferedImage tag = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// tag is the same size as destImage, so the single-argument draw fills it exactly.
		byte[] res = draw(destImage, tag, format);
		//内存回收
		tag.flush();
		tag = null;
		return res;
	}

	/**
	 * 裁图
	 * 
	 * @param srcImage
	 * @param leftMargin
	 *            左边裁掉的宽度
	 * @param topMargin
	 *            顶边裁掉的高度
	 * @param rightMargin
	 *            右边裁掉的宽度
	 * @param bottomMargin
	 *            底边裁掉的高度
	 * @param format
	 * @throws Exception
	 */
	public static byte[] cut(BufferedImage srcImage, int leftMargin, int topMargin, int rightMargin, int bottomMargin, String format) throws Exception {
		// The kept area is the source minus the four margins. Example: 800x600 with margins 10,
		// 20, 30, 40 keeps 760x540 starting at (10, 20); margins that leave zero or less make the
		// BufferedImage constructor throw.
		int new_w = srcImage.getWidth() - leftMargin - rightMargin;
		int new_h = srcImage.getHeight() - topMargin - bottomMargin;
		ImageFilter cropFilter = new CropImageFilter(leftMargin, topMargin, new_w, new_h);
		ImageProducer producer = new FilteredImageSource(srcImage.getSource(), cropFilter);
		Image image = Toolkit.getDefaultToolkit().createImage(producer);
		BufferedImage tag = new BufferedImage(new_w, new_h, BufferedImage.TYPE_INT_RGB);
		return draw(image, tag, format);
	}

	/**
	 * 裁图
	 * 
	 * @param byteData
	 * @param width
	 * @param height
	 * @param format
	 * @throws Exception
	 */
	public static byte[][] cut(byte[] byteData, int width, int height, String format) throws Exception {
		if (!check(byteData, format, width, height))
			return new byte[0][0];
		BufferedImage srcImage = read(byteData);
		int srcWidth = srcImage.getWidth();
		int srcHeight = srcImage.getHeight();
		// Tiles only when the source is larger than one tile in both directions; otherwise the
		// original bytes come back as a single element, not re-encoded in format.
		if (srcWidth > width && srcHeight > height) {
			// Counts round up so the last column and row cover the leftover strip. Example:
			// 1000x700 cut into 400x300 gives 3 columns and 3 rows, 9 tiles.
			int cols = calculate(srcWidth, width);
			int rows = calculate(srcHeight, height);
			// Tiles are stored row by row: tile at row i, column j sits at index i * cols + j.
			byte[][] result = new byte[cols * rows][];
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					// Edge tiles reach past the source; CropImageFilter clips to the source
					// bounds, and the part of the full-size tag not drawn on keeps the initial
					// black of a TYPE_INT_RGB image.
					ImageFilter cropFilter = new CropImageFilter(j * width, i * height, width, height);
					Image dest = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(srcImage.getSource(), cropFilter));
					BufferedImage tag = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
					result[i * cols + j] = draw(dest, tag, format, dest.getWidth(null), dest.getHeight(null));
				}
			}
			return result;
		}
		return new byte[][] { byteData };
	}

	/**
	 * 根据指定的坐标进行裁剪
	 * 
	 * @param byteData
	 * @param x
	 *            坐标x
	 * @param y
	 *            坐标y
	 * @param w
	 *            宽度
	 * @param h
	 *            高度
	 * @param format
	 *            图片名称格式，如 JPG
	 * @return 裁剪成功的图片
	 * @throws Exception
	 */
	public static byte[] cutPic(byte[] byteData, int x, int y, int w, int h, String format) throws Exception {
		BufferedImage srcImage = read(byteData);
		int srcWidth = srcImage.getWidth();
		int srcHeight = srcImage.getHeight();
		// x + w <= srcWidth && y + h <= srcHeight
		if (srcWidth >= x + w && srcHeight >= y + h) {
			ImageFilter cropFilter = new CropImageFilter(x, y, w, h);
			Image dest = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(srcImage.getSource(), cropFilter));
			BufferedImage tag = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			return draw(dest, tag, format, dest.getWidth(null), dest.getHeight(null));
		} else {
			throw new Exception("裁剪的高度或者宽度超过了最大数值");
		}
	}

	/**
	 * Decodes and re-encodes, so the output format follows format whatever the input was.
	 */
	public static byte[] convert(byte[] byteData, String format) throws Exception {
		if (!check(byteData, format))
			return new byte[0];
		BufferedImage srcImage = read(byteData);
		return output(srcImage, format);
	}

	public static byte[] gray(byte[] byteData, String format) throws Exception {
		if (!check(byteData, format))
			return new byte[0];
		// ColorConvertOp into the grey colour space with a null destination makes the op create a
		// new grey image, leaving srcImage unchanged.
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
		ColorConvertOp ccop = new ColorConvertOp(cs, null);
		BufferedImage srcImage = read(byteData);
		BufferedImage destImage = ccop.filter(srcImage, null);
		return output(destImage, format);
	}

	/**
	 * ImageIO.read returns null when no reader recognises the bytes, so callers that then ask for
	 * the width fail with a NullPointerException.
	 */
	public static BufferedImage read(byte[] byteData) throws Exception {
		ByteArrayInputStream stream = new ByteArrayInputStream(byteData);
		return ImageIO.read(stream);
	}

	/**
	 * 判断是否图片文件
	 * 
	 * @param file
	 * @return
	 */
	public static boolean isImageFile(File file) {
		// A file counts as an image only if ImageIO can decode it; missing, empty or unreadable
		// files all give false.
		if (getBufferedImage(file) != null) {
			return true;
		}
		return false;
	}

	/**
	 * 返回图片文件
	 * 
	 * @param file
	 * @return
	 */
	public static BufferedImage getBufferedImage(File file) {
		// Missing or zero-length files return null without trying to decode; decoding errors are
		// printed and also turned into null.
		if (file.exists() && file.length() > 0) {
			try {
				return ImageIO.read(file);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	private static boolean check(byte[] byteData, String format) throws Exception {
		// The format is validated before the data, so an unsupported format throws even when
		// byteData is empty.
		if (format == null || format.length() == 0 || !(format.equals(JPG) || format.equals(GIF) || format.equals(BMP) || format.equals(PNG)))
			throw new Exception("不支持的图片格式：" + format);
		if (byteData == null || byteData.length <= 0)
			return false;
		return true;
	}

	private static boolean check(byte[] byteData, String format, int width, int height) throws Exception {
		if (check(byteData, format)) {
			// Builds on the two-argument check and additionally rejects non-positive target sizes
			// by returning false.
			if (width <= 0 || height <= 0)
				return false;
			else
				return true;
		}
		return false;
	}

	/**
	 * Ceiling division for positive ints: src / dest already truncates, so floor changes nothing
	 * and the +1 covers a remainder. Example: 1000 and 400 give 2 + 1 = 3. A dest of 0 would throw
	 * ArithmeticException; check keeps sizes positive before this is called.
	 */
	private static int calculate(int src, int dest) {
		if ((src % dest) == 0) {
			return src / dest;
		} else {
			return (int) Math.floor(src / dest) + 1;
		}
	}

	/**
	 * Draws image stretched to w x h at the top-left of tag, so w and h, not tag's size, decide
	 * how much of tag is covered.
	 */
	public static byte[] draw(Image image, BufferedImage tag, String format, int w, int h) throws Exception {
		Graphics graphics = tag.getGraphics();
		try {
			graphics.drawImage(image, 0, 0, w, h, null);
		} finally {
			graphics.dispose();
		}
		return output(tag, format);
	}

	/**
	 * ImageIO.write returns false when it has no writer for the format, and then the returned
	 * array is empty.
	 */
	private static byte[] output(RenderedImage image, String format) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, format, baos);
			return baos.toByteArray();
		} finally {
			baos.close();
		}
	}

	/**
	 * 生成缩略图，超出指定宽高时按比例缩小后写入新文件
	 * 
	 * @param width
	 *            最大宽度
	 * @param height
	 *            最大高度
	 */
	public static void createThumbnail(String filePath, String saveFilePath, int width, int height) throws Exception {
		// Writes a file only when the image exceeds width or height; smaller images leave
		// saveFilePath untouched. The output is always JPEG.
		InputStream in = new FileInputStream(filePath);
		try {
			BufferedImage bi = ImageIO.read(in);
			// 得到图片的宽，高.
			int imgWidth = bi.getWidth();
			int imgHeight = bi.getHeight();
			if (imgHeight > height || imgWidth > width) {
				// Same fit rule as scale: the smaller factor keeps both sides within bounds.
				// Example: 3000x2000 into 1000x1000 gives ratios 0.333 and 0.5, so 0.333 and about
				// 1000x666.
				double ratio = (1.0 * width / imgWidth) < (1.0 * height / imgHeight) ? (1.0 * width / imgWidth) : (1.0 * height / imgHeight);
				// With null rendering hints AffineTransformOp uses nearest-neighbour
				// interpolation.
				AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(ratio, ratio), null);
				BufferedImage filterImage = op.filter(bi, null);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					ImageIO.write(filterImage, "jpg", baos);
					FileUtil.writeByte2File(new File(saveFilePath), baos.toByteArray());
				} finally {
					baos.close();
				}
			}
		} finally {
			in.close();
		}
	}
	
	/**
	 * 按期望大小缩放图片,如果缩放后图片大小小于期望大小,根绝情况进行图片柔化,压缩,----不应再低于25KB
	 * @param 原图片字节流
	 * @param 期望宽度，单位像素
	 * @param 期望高度,单位像素
	 * @param 输出结果图片格式  见 ImageHelper.JPG
	 * @param 后续处理最低质量标准要求,单位KB,此数应在25KB以下
	 * @return 最终生成的结果图片字节流,如果源图片处理时异常,则返回null
	 */
	public static byte[] scaleAndAutoQualityWithMinSize(byte[] byteData, int width, int height, String imgFormat, int minSizeKb) {
		try {
			BufferedImage srcImage = read(byteData);
			// 开始读取文件并进行压缩
			double iWidth = srcImage.getWidth(null), iHeight = srcImage.getHeight(null);
			int newWidth = 0, newHeight = 0;
			BufferedImage resizedBufferImage = null;
			byte[] scaleData = null;
			// Images already smaller than the target in both directions keep their original bytes
			// and format, and only the size tests below apply to them.
			if (iWidth < width && iHeight < height) {
				newWidth = (int) iWidth;
				newHeight = (int) iHeight;
				resizedBufferImage = srcImage;
				scaleData = byteData;
			} else {
				double wRatio = width / iWidth;
				double hRatio = height / iHeight;
				double ratio;
				// 生成的图片尽量要符合预期的尺寸要求，而且不变形
				// 也即在预期的范围内，选择缩放比例小的那个，这样就能保证生成的图片尺寸一定不大于预期的值
					if (wRatio < hRatio) {
						ratio = wRatio;
					} else {
						ratio = hRatio;
					}
				// Counts failed attempts; together with the doTimes >= 3 test it caps the loop at
				// four encodes.
				int doTimes = 0;
				// 缩放后体积不足最低要求时逐步增大缩放比例，最多重试3次
				while (scaleData == null) {
					newWidth = (int) (srcImage.getWidth() * ratio);
					newHeight = (int) (srcImage.getHeight() * ratio);
					Image resizedImage = srcImage.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);
					BufferedImage tmpResizedBufferImage = new BufferedImage(newWidth, newHeight,
							BufferedImage.TYPE_INT_RGB);
					byte[] tmpScaleData = draw(resizedImage, tmpResizedBufferImage, imgFormat, newWidth, newHeight);
					// A result is accepted once it is larger than minSizeKb * 1024 bytes, or on
					// the fourth try whatever its size.
					if (tmpScaleData.length > minSizeKb * BYTE_PER_KB || doTimes >= 3) {
						resizedBufferImage = tmpResizedBufferImage;
						scaleData = tmpScaleData;
						break;
					} else {
						// Moves the ratio halfway towards 1 so each retry keeps more pixels.
						// Example: 0.5 becomes 0.75, then 0.875, then 0.9375.
						ratio = ratio + (1 - ratio) / 2;
					}
					doTimes++;
				}
			} 
			if (scaleData == null) {
				return null;
			}
			// Integer division truncates, so 30719 bytes counts as 29 KB.
			int numk = (int) (scaleData.length / BYTE_PER_KB);
			// Data already under minSizeKb goes out as it is, without softening or JPEG
			// compression.
			if (numk < minSizeKb) {
				return scaleData;
			}
			
//			 进行图片接口实现,弱化图片处理痕迹，如需简单压缩可删除此步骤
//			   图象对象 
			BufferedImage softenBufferedImage = resizedBufferImage;
			// ImageIcon loads the image fully before it is redrawn onto a white RGB canvas, which
			// gives the convolution a plain RGB input.
			Image temp = new ImageIcon(resizedBufferImage).getImage();
			softenBufferedImage = new BufferedImage(temp.getWidth(null),
			     temp.getHeight(null),
			     BufferedImage.TYPE_INT_RGB);
			Graphics g = softenBufferedImage.createGraphics();
			try {
				g.setColor(Color.white);
				g.fillRect(0, 0, temp.getWidth(null), temp.getHeight(null));
				g.drawImage(temp, 0, 0, null);
			} finally {
				g.dispose();
			}
			
//			  柔化图片
			float softenFactor = 0.05f,
			     softenArray[] = {0, softenFactor, 0, 
			              softenFactor, 1-(softenFactor*4), softenFactor, 
			              0, softenFactor, 0};
			     // The kernel weights sum to 1 (0.8 centre plus four 0.05 neighbours), so overall
			     // brightness stays the same; EDGE_NO_OP copies the one-pixel border unchanged.
			     Kernel kernel = new Kernel(3, 3, softenArray);
			     ConvolveOp cOp = new ConvolveOp(kernel,ConvolveOp.EDGE_NO_OP,null);
			     softenBufferedImage = cOp.filter(softenBufferedImage,null); 
			JPEGEncodeParam param;		
			byte[] compressData = null;
			double quality = 1.0f;
			// The starting quality depends on numk relative to minSizeKb. For example, with
			// minSizeKb 20: 24 KB gives 0.3, 28 KB gives 0.28, 34 gives 0.25, 39 gives 0.21, and
			// 40 or more gives 0.18.
			if (numk <= minSizeKb*1.2) {
				quality = 0.3;
			} else if (numk <= minSizeKb*1.5) {
				quality = 0.28;
			} else if (numk < minSizeKb*1.8) {
				quality = 0.25;
			} else if (numk < minSizeKb*2) {
			    quality = 0.21;
			}
			else {
				quality = 0.18;
			}
			int compressTimes = 0;
			// 压缩结果不超过最低体积时逐步提高质量，最多重试3次
			while (compressData == null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
					param = encoder.getDefaultJPEGEncodeParam(softenBufferedImage);
					param.setQuality((float) quality, true);
					encoder.setJPEGEncodeParam(param);
					encoder.encode(softenBufferedImage);
					byte[] tmpCompressData = out.toByteArray();
					// Output at or below minSizeKb * 1024 bytes is re-encoded at 0.03 higher
					// quality, at most three times. Example: 0.3, then 0.33, 0.36, 0.39, after
					// which the fourth result is kept at any size.
					if (tmpCompressData.length <= minSizeKb * BYTE_PER_KB && compressTimes < 3) {
						quality += 0.03;
					} else {
						compressData = tmpCompressData;
						break;
					}
				} finally {
					out.close();
				}
				compressTimes++;
			}
			return compressData;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按期望大小缩放图片,并根绝大小自动对图片进行图片柔化,压缩
	 * @param 原图片字节流
	 * @param 期望宽度，单位像素
	 * @param 期望高度,单位像素
	 * @param 输出结果图片格式  见 ImageHelper.JPG
	 * @return 最终生成的结果图片字节流,如果源图片处理时异常,则返回null
	 */
	public static byte[] scaleAndAutoQuality(byte[] byteData, int width, int height, String imgFormat) {
		try {
			BufferedImage srcImage = read(byteData);
			// 开始读取文件并进行压缩
			double iWidth = srcImage.getWidth(null), iHeight = srcImage.getHeight(null);
			int newWidth = 0, newHeight = 0;
			BufferedImage resizedBufferImage = null;
			byte[] scaleData = null;
			// Same skip rule as scale(byte[], ...): under 25 KB and within 1.2 times the target in
			// both directions returns the input unchanged.
			if (byteData.length < MIN_PIC_KB * BYTE_PER_KB && iWidth < width * 1.2 && iHeight < height * 1.2){
				// 图片长宽都小于期望大小的1.2 且体积小于25KB 不再处理
				return byteData;
			}
			// An image smaller than the target in both directions but 25 KB or more skips scaling
			// yet still goes through softening and JPEG compression below.
			if (iWidth < width && iHeight < height) {
				newWidth = (int) iWidth;
				newHeight = (int) iHeight;
				resizedBufferImage = srcImage;
				scaleData = byteData;
			} else {
				double wRatio = width / iWidth;
				double hRatio = height / iHeight;
				double ratio;
				// 生成的图片尽量要符合预期的尺寸要求，而且不变形
				// 也即在预期的范围内，选择缩放比例小的那个，这样就能保证生成的图片尺寸一定不大于预期的值
				if (wRatio < hRatio) {
					ratio = wRatio;
				} else {
					ratio = hRatio;
				}
				// Single scaling pass with the smaller ratio; unlike
				// scaleAndAutoQualityWithMinSize there is no retry based on the encoded size.
				newWidth = (int) (srcImage.getWidth() * ratio);
				newHeight = (int) (srcImage.getHeight() * ratio);

				Image resizedImage = srcImage.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);
				resizedBufferImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);
				scaleData = draw(resizedImage, resizedBufferImage, imgFormat, newWidth, newHeight);
			} 
			int numk = (int) (scaleData.length / BYTE_PER_KB);
			// The threshold here is the fixed MIN_PIC_KB, not a caller-supplied value.
			if (numk < MIN_PIC_KB) {
				return scaleData;
			}
			// 进行图片接口实现,弱化图片处理痕迹，如需简单压缩可删除此步骤
			// 图象对象
			BufferedImage softenBufferedImage = resizedBufferImage;
			Image temp = new ImageIcon(resizedBufferImage).getImage();
			softenBufferedImage = new BufferedImage(temp.getWidth(null), temp.getHeight(null), BufferedImage.TYPE_INT_RGB);
			Graphics g = softenBufferedImage.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, temp.getWidth(null), temp.getHeight(null));
			g.drawImage(temp, 0, 0, null);
			g.dispose();
			// A failure in the convolution is printed and the unsoftened white-backed copy is
			// encoded instead.
			try {
				// 柔化图片
				float softenFactor = 0.05f, softenArray[] = { 0, softenFactor, 0, softenFactor, 1 - (softenFactor * 4), softenFactor, 0, softenFactor, 0 };
				Kernel kernel = new Kernel(3, 3, softenArray);
				ConvolveOp cOp = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
				softenBufferedImage = cOp.filter(softenBufferedImage, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Always JPEG regardless of imgFormat.
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
			JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(softenBufferedImage);
			double quality = 1.0f;
			// 判断图片质量
			// Effective quality: up to 35 KB gives 0.7, 36 to 65 KB gives 0.6, 66 to 84 KB gives
			// 0.5, and 85 KB or more gives 0.4. For example, 40 KB gives 0.6 and 100 KB gives 0.4.
			if (numk <= 35) {
				quality = 0.7;
			} else if (numk <= 65) {
				quality = 0.6;
			} else if (numk < 85) {
				quality = 0.5;
			} else {
				quality = 0.4;
			}
			param.setQuality((float) quality, true);
			encoder.setJPEGEncodeParam(param);
			encoder.encode(softenBufferedImage);
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * @param image
	 * @param tag
	 * @param format
	 */
	public static byte[] draw(Image image, BufferedImage tag, String format) throws Exception {
		// 绘制缩小后的图
		Graphics graphics = tag.getGraphics();
		try {
			// Draws at the image's own size with no scaling: a larger image is clipped to tag, and
			// a smaller one leaves the rest of tag black.
			graphics.drawImage(image, 0, 0, null);
		} finally {
			graphics.dispose();
		}
		return output(tag, format);
	}

	/*********************** 图片处理，主要是旋转、打码等 ********************/
	private static int randomIntIn(int max) {
		// max must be positive or nextInt throws; the result lies in 0 to max - 1.
		Random intRandom = new Random();
		return intRandom.nextInt(max);
	}
	
	/**
	 * 在图片的4个最外圈边画上线,线长由当前时间决定,
	 * 使之成为一个基本与原图没有差别但外观确不同的新图
	 */
	public static byte[] asRandomImage(String orgin,String...toPath) throws Exception{
		File file = new File(orgin);
		// A missing file returns an empty array; an existing file ImageIO cannot decode yields
		// null from the delegated call.
		if(file.exists()){
			BufferedImage img = ImageIO.read(file);
			return asRandomImage(img, toPath);
		}
		return new byte[0];
	}
	
	public static byte[] asRandomImage(BufferedImage img,String...toPath) throws Exception{
		if (img == null) return null;
		// Draws straight onto the caller's image, so img is changed in place as well as encoded.
		Graphics graphics2 = img.getGraphics();
		try {
			graphics2.setColor(Color.WHITE);
			int w = img.getWidth();
			int h = img.getHeight();
			// 在上下左右边沿按当前时间的月日时分秒画线，部分位置偏移若干随机数
			int m = 31 + 12 + 24 + 60 + 60;// 数字总宽度
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH is zero-based, so January gives a zero-length segment.
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);
			int mssecond = cal.get(Calendar.MILLISECOND);
			// 定位白色框
			graphics2.drawLine(0, 0, w, 0);// 上边
			graphics2.drawLine(0, 0, 0, h);// 左边
			graphics2.drawLine(0, h, w, h);// 下边
			graphics2.drawLine(w, 0, w, h);// 右边
			/**************************** 上边 **********************************/
			graphics2.setColor(new Color(0xFEFEFE));
			
			int xOffset = 0;
			
			// Each segment starts at xOffset and is as long as its time field; the fixed steps of
			// 12, 31, 24 and 60 keep segments apart, and the random extra shifts the later ones
			// differently on each call.
			graphics2.drawLine(xOffset, 0, xOffset + month, 0);// 上边:月
			xOffset += 12;
			graphics2.drawLine(xOffset, 0, xOffset + day, 0);// 上边:日
			xOffset += 31;
			graphics2.drawLine(xOffset, 0, xOffset + hour, 0);// 上边:时
			xOffset = xOffset + 24 + randomIntIn(12);
			graphics2.drawLine(xOffset, 0, xOffset + minute, 0);// 上边:分
			xOffset += 60;
			graphics2.drawLine(xOffset, 0, xOffset + second, 0);// 上边:秒
			// The second group on the top edge starts m + 3 pixels from the right, so for a
			// 1000-pixel-wide image it begins at x = 810.
			xOffset = w - m - 3;
			graphics2.drawLine(xOffset, 0, xOffset + month, 0);// 上边:月
			xOffset += 12;
			graphics2.drawLine(xOffset, 0, xOffset + day, 0);// 上边:日
			xOffset = xOffset + 31 + randomIntIn(6);
			graphics2.drawLine(xOffset, 0, xOffset + hour, 0);// 上边:时
			xOffset += 24;
			graphics2.drawLine(xOffset, 0, xOffset + minute, 0);// 上边:分
			xOffset = xOffset + 60 + randomIntIn(25);
			graphics2.drawLine(xOffset, 0, xOffset + second, 0);// 上边:秒
			/**************************** 下边 **********************************/
			int bl = h;
			xOffset = 0;
			graphics2.drawLine(xOffset, bl, xOffset + month, bl);// 下边:月
			xOffset += 12;
			// Day and second segments on this edge are doubled in length, so the 15th gives 30
			// pixels.
			graphics2.drawLine(xOffset, bl, xOffset + day * 2, bl);// 下边:日
			xOffset = xOffset + 31 + 31 + randomIntIn(10);
			graphics2.drawLine(xOffset, bl, xOffset + hour, bl);// 下边:时
			xOffset += 24;
			graphics2.drawLine(xOffset, bl, xOffset + minute, bl);// 下边:分
			xOffset = xOffset + 60 + randomIntIn(20);
			graphics2.drawLine(xOffset, bl, xOffset + second * 2, bl);// 下边:秒
			xOffset = w - m - 9;
			graphics2.drawLine(xOffset, bl, xOffset + month, bl);// 下边:月
			xOffset += 12;
			graphics2.drawLine(xOffset, bl, xOffset + day, bl);// 下边:日
			xOffset += 31;
			graphics2.drawLine(xOffset, bl, xOffset + hour, bl);// 下边:时
			xOffset += 24;
			graphics2.drawLine(xOffset, bl, xOffset + minute * 2, bl);// 下边:分
			xOffset = xOffset + 120 + randomIntIn(20);
			graphics2.drawLine(xOffset, bl, xOffset + second, bl);// 下边:秒
			//** 左侧**
			int topIdx = randomIntIn(10);
			graphics2.drawLine(0,topIdx,0,xOffset + month);
			topIdx += 12;
			graphics2.drawLine(0,topIdx,0,xOffset + day);
			topIdx += 31;
			graphics2.drawLine(0,topIdx,0,xOffset + (int) (hour * 1.5));
			topIdx += 48;
			graphics2.drawLine(0,topIdx,0,xOffset + minute);
			topIdx += 60;
			graphics2.drawLine(0,topIdx,0,xOffset + second);
			//** 右侧**
			int ms_y = mssecond % h;
			graphics2.drawLine(w, ms_y, w, ms_y + second);
			// 写入输出流或文件
			OutputStream out = null;
			// With a target path the JPEG goes to that file and the method returns null; otherwise
			// the encoded bytes are returned.
			if (toPath.length > 0){
				out = new FileOutputStream(toPath[0]);
			} else {
				out = new ByteArrayOutputStream();
			}
			try {
				JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
				JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(img);
				param.setQuality(defaultQuality, true);
				encoder.setJPEGEncodeParam(param);
				encoder.encode(img);
				if (out instanceof ByteArrayOutputStream) {
					return ((ByteArrayOutputStream) out).toByteArray();
				}
			} finally {
				out.close();
			}
		} finally {
			graphics2.dispose();
		}
		return null;
	}
	/**
	 * 在图片四周随机补上空白边并重新变成JPG
	 * @param orginData 原始图片数据
	 * @return JPG图片数据
	 */
	public static byte[] fillOutPictureWithBlank(byte[] orginData) throws Exception{
		// ImageIO.read yields null for unrecognised data, and the overload below then fails on
		// getWidth.
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(orginData));
		return fillOutPictureWithBlank(img);
	}
	
	
	/**
	 * 在图片的4条边上随机补上宽度不超过4像素的白边,至少一条边不为0,并重新变成JPG
	 * @param img 原始图片
	 * @return JPG图片数据
	 */
	public static byte[] fillOutPictureWithBlank(BufferedImage img) throws Exception{
		int top = 0,left = 0,right = 0,bottom = 0;
		// Math.random() * 5 truncated gives each side 0 to 4 pixels.
		int maxPix = 5;
		while(true){
			top = Double.valueOf(Math.random() * maxPix).intValue();
			left = Double.valueOf(Math.random() * maxPix).intValue();
			right = Double.valueOf(Math.random() * maxPix).intValue();
			bottom = Double.valueOf(Math.random() * maxPix).intValue();
			// Redraws until at least one side is non-zero; all four are zero with chance 1 in 625.
			if(top!=0 || left!=0 || right!=0 ||bottom!=0){
				break;
			}
		}
		// The canvas grows by the chosen borders and the original is placed at (left, top), so
		// right and bottom padding come from the extra width and height.
		int w = img.getWidth() + left + right,h = img.getHeight() + top + bottom;
		BufferedImage tag = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = tag.getGraphics();
		try{
			graphics.setColor(Color.WHITE);
			graphics.fillRect(0, 0, w, h);
			graphics.drawImage(img, left, top, img.getWidth(), img.getHeight(), null);
		}finally{
			graphics.dispose();
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ImageIO.write(tag, "JPG", baos);
			return baos.toByteArray();
		} finally {
			baos.close();
		}
	}
	
	/**
	 * 将图片在不变形的情况下拉升到指定的宽和高：以裁图的方式，保证了不变形
	 * @param orginPath 原始路径
	 * @param w 期望宽度，<=0的时候取原图宽度
	 * @param h 期望高度，<=0的时候取原图高度
	 * @param toPath 不给定则输出到byte[]
	 * @return 未给定toPath时返回JPG数据，否则返回null
	 */
	public static byte[] stretchPictureToSize(String orginPath,int w,int h,String...toPath) throws Exception{
		// The path and byte-array overloads only decode and delegate; the BufferedImage overload
		// does the work.
		BufferedImage img = ImageIO.read(new File(orginPath));
		return stretchPictureToSize(img,w,h,toPath);
	}
	
	public static byte[] stretchPictureToSize(byte[] orginData,int w,int h,String...toPath) throws Exception{
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(orginData));
		return stretchPictureToSize(img,w,h,toPath);
	}
	
	/**
	 * 将图片在不变形的情况下拉升到指定的宽和高：以裁图的方式，保证了不变形
	 * @param img 原始图片
	 * @param w 期望宽度，<=0的时候取原图宽度
	 * @param h 期望高度，<=0的时候取原图高度
	 * @param toPath 不给定则输出到byte[]
	 * @return 未给定toPath时返回JPG数据，否则返回null
	 */
	public static byte[] stretchPictureToSize(BufferedImage img,int w,int h,String...toPath) throws Exception{
		// Non-positive targets fall back to the source size, so stretching with 0 and 0 just
		// re-encodes the image at full size.
		if(w<=0){
			w=img.getWidth();
		}
		if(h<=0){
			h=img.getHeight();
		}
		double  imgWidth = img.getWidth() 	* 1.0,
				imgHeight= img.getHeight() 	* 1.0;
		int n_w = 0,n_h = 0,n_x = 0,n_y = 0;
		double expectRatio = (w * 1.0) / (h * 1.0);//期望比值
		// Computes the largest source region with the target aspect ratio: the width matching the
		// full height, and the height matching the full width.
		int nop_width = (int)(imgHeight * expectRatio);//临界的宽度
		int nop_height = (int)((1.0 * imgWidth * h) / w);//临界的高度
		// Whichever dimension is too large is cut evenly from both ends. Example: 800x600 to
		// 400x400 gives nop_width 600 and nop_height 800, so the else branch keeps the central
		// 600x600 from x = 100; a 600x800 source instead keeps 600x600 from y = 100.
		if(nop_height < imgHeight){//超过了临界点的高度
			n_w = (int)imgWidth;
			n_h = nop_height;
			n_x = 0;
			n_y = (int)((imgHeight - nop_height)/2.0);
		}else{//超过了临界点的宽度
			n_w = nop_width;
			n_h = (int)imgHeight;
			n_x = (int)((imgWidth - nop_width)/2.0);
			n_y = 0;
		}
		BufferedImage tag = new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
		Graphics2D g = tag.createGraphics();
		try{
			g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
			// Src composite replaces destination pixels outright, so source transparency is
			// written as is instead of being blended with the white fill.
			g.setComposite(AlphaComposite.Src);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, tag.getWidth(), tag.getHeight());
			// Maps the chosen source rectangle onto the whole w x h canvas, scaling it without
			// distortion because both have the same aspect ratio.
			g.drawImage(img,0,0,w,h,n_x,n_y,n_x + n_w,n_y + n_h,null);
			OutputStream out = null;
			// With a target path the JPEG goes to that file and the method returns null; without
			// one the bytes are returned.
			if(toPath.length > 0){
				//直接写进输出流
				out = new FileOutputStream(toPath[0]);
			}else{
				//写进bytearray
				out = new ByteArrayOutputStream();
			}
			try{
				JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
				JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(tag);
				param.setQuality(defaultQuality, true);
				encoder.setJPEGEncodeParam(param);
				encoder.encode(tag);
				if(out instanceof ByteArrayOutputStream){
					return ((ByteArrayOutputStream)out).toByteArray();
				}
			}finally{
				out.close();
			}
		}finally{
			g.dispose();
		}
		return null;
	}
	
	/**
	  * 将图片补齐指定的宽高，如果补齐的到位置为空白
	 * @param orginPath 原始路径
	 * @param w 期望宽度，<=0的时候取原图宽度
	 * @param h 期望高度，<=0的时候取原图高度
	 * @param toPath 不给定则输出到byte[]
	 * @return 未给定toPath时返回JPG数据，否则返回null
	 */
	public static byte[] fillOutPictureWithBlank(String orginPath,int w,int h,String...toPath) throws Exception{
		BufferedImage img = ImageIO.read(new File(orginPath));
		// Passes isRandom false, so no random border is added.
		return fillOutPictureWithBlank(img, w, h, false, toPath);
	}
	
	/**
	 * 将图片补齐指定的宽高，如果补齐的到位置为空白
	 * @param orginData 原始图片数据
	 * @param w 期望宽度，<=0的时候取原图宽度
	 * @param h 期望高度，<=0的时候取原图高度
	 * @param toPath 不给定则输出到byte[]
	 * @return 未给定toPath时返回JPG数据，否则返回null
	 */
	public static byte[] fillOutPictureWithBlank(byte[] orginData,int w,int h,String...toPath) throws Exception{
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(orginData));
		// Passes isRandom false, so no random border is added.
		return fillOutPictureWithBlank(img, w, h, false, toPath);
	}
	
	/**
	 * 将图片补齐指定的宽高，如果补齐的到位置为空白
	 * @param img 原始图片
	 * @param w 期望宽度，<=0的时候取原图宽度
	 * @param h 期望高度，<=0的时候取原图高度
	 * @param isRandom 是否在四周再随机补上白边
	 * @param toPath 不给定则输出到byte[]
	 * @return 原图宽高都不小于期望值时返回null；未给定toPath时返回JPG数据，否则返回null
	 */
	public static byte[] fillOutPictureWithBlank(BufferedImage img,int w,int h,boolean isRandom,String...toPath) throws Exception{
		if(w<=0){
			w=img.getWidth();
		}
		if(h<=0){
			h=img.getHeight();
		}
		double  imgWidth = img.getWidth() 	* 1.0,
				imgHeight= img.getHeight() 	* 1.0;
		// An image already at least w wide and h high is not padded and the method returns null.
		if(imgWidth >= w && imgHeight >= h){
			return null;
		}
		int n_w = 0,n_h = 0;
		//计算白图的大小,宽高比例与原图保持一致
		if((w - imgWidth) >= (h - imgHeight)){
			//宽度取指定的宽，高度按比例计算
			n_w = w;
			n_h = (int)(((imgHeight * w) / imgWidth));
		}else{
			//高度取指定的高，宽度按比例计算
			n_w = (int)(((imgWidth * h) / imgHeight));
			n_h = h;
		}
		
		int top = 0,left = 0,right = 0,bottom = 0;
		int maxPix = 5;
		// Runs only when isRandom is set and repeats until some side is non-zero; with isRandom
		// false all borders stay 0.
		while(isRandom && top == 0 && left == 0 && right == 0 && bottom == 0){
			top = Double.valueOf(Math.random() * maxPix).intValue();
			left = Double.valueOf(Math.random() * maxPix).intValue();
			right = Double.valueOf(Math.random() * maxPix).intValue();
			bottom = Double.valueOf(Math.random() * maxPix).intValue();
		}
		int b_w = n_w + left + right;
		int b_h = n_h + top + bottom;
		//空白背景图
		BufferedImage tag = new BufferedImage(b_w, b_h,BufferedImage.TYPE_INT_RGB);
		Graphics2D g = tag.createGraphics();
		try{
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, tag.getWidth(), tag.getHeight());
			//将源图片画到新图片上面，并放到合适的位置
			int x = (int)((n_w - imgWidth)/2);
			int y = (int)((n_h - imgHeight)/2);
			g.drawImage(img, x+left, y+top, null);
			OutputStream out = null;
			// With a target path the JPEG goes to that file and the method returns null; without
			// one the bytes are returned.
			if(toPath.length > 0){
				//直接写进输出流
				out = new FileOutputStream(toPath[0]);
			}else{
				//写进bytearray
				out = new ByteArrayOutputStream();
			}
			try{
				JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
				JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(tag);
				param.setQuality(defaultQuality, true);
				encoder.setJPEGEncodeParam(param);
				encoder.encode(tag);
				if(out instanceof ByteArrayOutputStream){
					return ((ByteArrayOutputStream)out).toByteArray();
				}
			}finally{
				out.close();
			}
		}finally{
			g.dispose();
		}
		return null;
	}
	
	/**
	 * 添加马赛克 mosaicStockWidth 马赛克方块宽度 rightMargin 右边边距 bottomMargin 下边边距 xLength 右边多少范围内处理 yLength 下边多少范围内处理
	 * */
	public static byte[] addMosaic(byte[] imgData, int mosaicStockWidth, int rightMargin, int bottomMargin, int xLength, int yLength) throws Exception {
		BufferedImage bi = ImageIO.read(new ByteArrayInputStream(imgData));
		// 得到图片的宽，高.
		int imgWidth = bi.getWidth();
		int imgHeight = bi.getHeight();

		int xcount = 0, ycount = 0;
		// Block counts round up so the area is fully covered. Example: xLength 25 with 10-pixel
		// blocks gives 3 columns; a block width of 0 throws ArithmeticException.
		if (xLength % mosaicStockWidth == 0) {
			xcount = xLength / mosaicStockWidth;
		} else {
			xcount = (xLength / mosaicStockWidth) + 1;
		}
		if (yLength % mosaicStockWidth == 0) {
			ycount = yLength / mosaicStockWidth;
		} else {
			ycount = (yLength / mosaicStockWidth) + 1;
		}
		// The mosaic area is xLength by yLength, ending rightMargin and bottomMargin pixels in
		// from the right and bottom edges.
		int relativeX = imgWidth - rightMargin - xLength;
		int relativeY = imgHeight - bottomMargin - yLength;
		int x = 0;
		int y = 0;
		Graphics gs = bi.getGraphics();
		for (int i = 0; i < xcount; i++) {
			for (int j = 0; j < ycount; j++) {
				int mwidth = mosaicStockWidth;
				int mheight = mosaicStockWidth;

				int centerX = relativeX + x;
				int centerY = relativeY + y;
				// Both branches give mwidth / 2 under integer division, so a 10-pixel block is
				// sampled 5 pixels in and a 7-pixel block 3 pixels in.
				if (mwidth % 2 == 0) {
					centerX += mwidth / 2;
				} else {
					centerX += (mwidth - 1) / 2;
				}

				if (mheight % 2 == 0) {
					centerY += mheight / 2;
				} else {
					centerY += (mheight - 1) / 2;
				}

				// Clamps the sample point to the last pixel so blocks reaching past the edge still
				// read a valid colour.
				centerX = Math.min(centerX, imgWidth - 1);
				centerY = Math.min(centerY, imgHeight - 1);

				// Shifts blocks that would spill past the right or bottom edge back inside, so the
				// last ones can overlap their neighbours.
				int px = Math.min(relativeX + x, imgWidth - mwidth);
				int py = Math.min(relativeY + y, imgHeight - mheight);

				// Each block takes the single colour of its centre pixel, read from the image as
				// painted so far.
				Color color = new Color(bi.getRGB(centerX, centerY));
				gs.setColor(color);
				gs.fillRect(px, py, mwidth, mheight);
				y += mosaicStockWidth;
			}

			y = 0;
			x += mosaicStockWidth;
		}
		gs.dispose();

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// The result is always re-encoded as JPEG regardless of the input format.
		ImageIO.write(bi, "jpg", byteArrayOutputStream);

		return byteArrayOutputStream.toByteArray();
	}
	
	/**
	 * Sample runner: scales three local files to fit 800x600 and prints the elapsed milliseconds.
	 */
	public static void main_scale(String[] args) {
		try {
			long s = System.currentTimeMillis();
			byte[] scale = ImageHelper.scale(FileUtil.getFileData("C:\\testpics\\D1.JPG"), 800, 600, "jpg");
			FileUtil.writeByte2File(new File("C:\\testpics2\\D1-awt.JPG"), scale);
			byte[] scale2 = ImageHelper.scale(FileUtil.getFileData("C:\\testpics\\D2.JPG"), 800, 600, "jpg");
			FileUtil.writeByte2File(new File("C:\\testpics2\\D2-awt.JPG"), scale2);
			byte[] scale3 = ImageHelper.scale(FileUtil.getFileData("C:\\testpics\\D3.JPG"), 800, 600, "jpg");
			FileUtil.writeByte2File(new File("C:\\testpics2\\D3-awt.JPG"), scale3);
			System.out.println(System.currentTimeMillis() - s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sample runner: pads four local images to 360x360 with white and writes them as JPEG files.
	 */
	public static void main_fill(String[] args) {
		try{
			fillOutPictureWithBlank("C:\\fill_blank\\1.jpg", 360, 360, "C:\\fill_blank\\target\\1.jpg");
			fillOutPictureWithBlank("C:\\fill_blank\\2.jpg", 360, 360, "C:\\fill_blank\\target\\2.jpg");
			fillOutPictureWithBlank("C:\\fill_blank\\3.jpg", 360, 360, "C:\\fill_blank\\target\\3.jpg");
			fillOutPictureWithBlank("C:\\fill_blank\\4.jpg", 360, 360, "C:\\fill_blank\\target\\4.jpg");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * start and end are read back to back, so the whole-second division prints the time taken by
	 * the empty try block.
	 */
	public static void main(String[] args) {
		try {
			long start = System.currentTimeMillis();
            long end = System.currentTimeMillis() - start;
			System.out.println("用时:" + end / 1000 + "s");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
