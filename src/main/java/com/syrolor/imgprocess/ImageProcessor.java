package com.syrolor.imgprocess;

import com.syrolor.util.FileUtil;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * 图片处理类
 *
 */
public abstract class ImageProcessor {

	/**
	 * MIN_PIC_KB is in kilobytes; in bytes it is MIN_PIC_KB * BYTE_PER_KB, i.e. 25 * 1024 = 25600.
	 */
	public static final long BYTE_PER_KB = 1024;
	public static final long MIN_PIC_KB = 25;

	/**
	 * 缩放图片
	 * @param oldFilePath
	 * @param newFilePath
	 * @param w
	 * @param h
	 * @param keepSize 是否保持原始尺寸
	 * @throws Exception
	 */
	public void scale(String oldFilePath, String newFilePath, int w, int h,
			boolean keepSize, boolean delOld) throws Exception{
		// The whole source file is read into memory before the byte-array overload does the
		// scaling.
		byte[] oldFileData = FileUtil.getFileData(oldFilePath);
		byte[] toFileData = this.scale(oldFileData, w, h, keepSize);

		FileUtil.writeByte2File(new File(newFilePath),
				toFileData);

		// The original is removed only after the new file has been written, so the deletion always
		// follows the write.
		File oldFile = new File(oldFilePath);
		if (delOld) {
			oldFile.delete();
		}
	}

	/**
	 * 缩放图片
	 * @param originImgData
	 * @param w
	 * @param h
	 * @param keepSize 是否保持原始尺寸
	 * @throws Exception
	 */
	public abstract byte[] scale(byte[] originImgData, int w, int h, boolean keepSize) throws Exception;

	/**
	 * 剪裁图片
	 *
	 * @param oldFilePath
	 * @param toPath
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @throws Exception
	 */
	public boolean cut(String oldFilePath, String toPath, int x, int y, int w,
			int h, boolean delOld) throws Exception {
		// Same flow as scale: read all bytes, cut in memory, write to toPath, then optionally
		// delete the source.
		byte[] oldFileData = FileUtil.getFileData(oldFilePath);
		byte[] toFileData = this.cut(oldFileData, x, y, w, h);

		FileUtil.writeByte2File(new File(toPath),
				toFileData);

		File oldFile = new File(oldFilePath);
		if (delOld) {
			oldFile.delete();
		}

		return true;
	}

	/**
	 * 剪裁图片
	 *
	 * @param originImgData
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @throws Exception
	 */
	public abstract byte[] cut(byte[] originImgData, int x, int y, int w, int h) throws Exception ;

	/**
	 * 添加图片遮罩
	 * @param originImgPath
	 * @param maskImgPath
	 * @param toPath
	 * @throws Exception
	 */
	public abstract void addImgMask(String originImgPath, String maskImgPath, String toPath) throws Exception;

	/**
	 * 取得图片尺寸
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
	public abstract Dimension getImageSize(String filePath) throws Exception;

	/**
	 * 取得图片尺寸
	 * @param fileData
	 * @return
	 * @throws Exception
	 */
	public Dimension getImageSize(byte[] fileData) throws Exception {
		// The image is fully decoded only to read its width and height.
		ByteArrayInputStream in = new ByteArrayInputStream(fileData);
		BufferedImage srcImage = ImageIO.read(in);
		return new Dimension(srcImage.getWidth(),srcImage.getHeight());
	}

	/**
	 * 计算自动缩放后的尺寸
	 * @param oldW
	 * @param oldH
	 * @param newW
	 * @param newH
	 * @return
	 */
	public Dimension calcAutoSize(int oldW, int oldH, int newW, int newH) {
		// The original size is kept when both sides are already below the target.
		int resultW = oldW, resultH = oldH;
		// Scaling also happens when only one side reaches its target. That side's ratio is then <=
		// 1, so the result never grows beyond the original.
		if (oldW >= newW || oldH >= newH) {
			double wRatio = newW * 1.0 / oldW;
			double hRatio = newH * 1.0 / oldH;
			// The smaller ratio makes both sides fit the target box. Example: 800x600 into 400x400
			// gives ratios 0.5 and 0.667, so 0.5 yields 400x300.
			double bestRatio = wRatio < hRatio ? wRatio : hRatio;

			// The int cast truncates, so a side may come out one pixel short of the exact ratio.
			resultW = (int)(oldW * bestRatio);
			resultH = (int)(oldH * bestRatio);
		}
		return new Dimension(resultW, resultH);
	}

}
