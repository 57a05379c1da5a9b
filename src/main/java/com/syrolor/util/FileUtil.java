/*
 * Reads files and streams into strings or byte arrays, writes strings and bytes to files, and
 * deletes directory trees. The read methods throw their I/O errors, while the write and delete
 * methods report failure as false. getFileContent can ask CharsetToolkit for the encoding before
 * decoding.
 */
package com.syrolor.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class FileUtil {
	
	/**
	 * 获取文件内容
	 * @param filePath
	 * @param defaultEncoding
	 * @param autoEncoding
	 * @return
	 * @throws Exception
	 */
	public static String getFileContent(String filePath, String defaultEncoding, boolean autoEncoding) throws Exception {
		File file = new File(filePath);
		// A missing file gives an empty string rather than an error.
		if (!file.exists()) {
			return "";
		}
		if (autoEncoding) {
			// Passes 1024 and the default charset to CharsetToolkit, then decodes with the name it
			// returns.
			Charset charset = CharsetToolkit.guessEncoding(file, 1024, Charset.forName(defaultEncoding));
			defaultEncoding = charset.name();
		}
		InputStream inputStream = new FileInputStream(file);
		try {
			InputStreamReader reader = new InputStreamReader(inputStream, defaultEncoding);
			try {
				StringBuffer sb = new StringBuffer();
				int len = -1;
				char[] b = new char[1024];
				while((len = reader.read(b)) != -1) {
					sb.append(b, 0, len);
				}
				return sb.toString();
			} finally {
				reader.close();
			}
		} finally {
			inputStream.close();
		}
	}
	
	/**
	 * 读取流内容
	 * @param in
	 * @param encoding
	 * @return
	 * @throws Exception
	 */
	public static String readStreamContent(InputStream in, String encoding) throws Exception {
		// Closes the caller's stream in every case, and reads one char at a time.
		try {
			InputStreamReader reader = new InputStreamReader(in, encoding);
			try {
				StringBuffer sb = new StringBuffer();
				int b;
				while((b = reader.read()) != -1) {
					sb.append((char)b);
				}
				return sb.toString();
			} finally {
				reader.close();
			}
		} finally {
			in.close();
		}
	}
	
	/**
	 * 根据文件名获取扩展名.
	 * @param fileName
	 * @return
	 */
	public static String getFileExtName(String fileName) {
		String fileExt = "";
		// Only the text after the last dot is kept, so a.tar.gz gives gz. The check extIndex > 0
		// means a leading dot, as in .profile, gives an empty string, and the result is
		// lower-cased, e.g. A.JPG gives jpg.
		int extIndex = fileName.lastIndexOf(".");
		if (extIndex > 0) {
			fileExt = fileName.substring(extIndex + 1);
		}
		return fileExt.toLowerCase();
	}
	
	public static Charset guessEncoding(InputStream in, int bufferLength, String defaultEncoding) throws IOException {
		// A thin forward to CharsetToolkit for callers that hold a stream.
		return CharsetToolkit.guessEncoding(in, bufferLength, defaultEncoding);
    }
	
	/**
	 * 递归删除指定路径下的所有文件、文件夹和自己
	 * @param path
	 * @return
	 */
	public static boolean delDir(String path) {
		File dir = new File(path);

		// A missing path counts as success. A nested directory's result is not checked, but if
		// that directory is left non-empty, dir.delete() fails and false is returned here.
		if (dir.exists()) {
			File[] tmp = dir.listFiles();
			// A plain file has no entries (listFiles gives null) and is deleted itself below.
			for (int i = 0; tmp != null && i < tmp.length; i++) {
				if (tmp[i].isDirectory()) {
					delDir(path + File.separator + tmp[i].getName());
				} else {
					// Stops at the first file that cannot be deleted, leaving the remaining
					// entries in place.
					if (!tmp[i].delete()) {
						return false;
					}
				}
			}
			if (!dir.delete()) {
				return false;
			}
		}
		return true;
	}
	
	/**
     * 将字符串写入到文件. 
     * @param targetFile
     * @param txt
     * @return
     */
    public static boolean writeTxt2File(File targetFile, String txt) {
    	try {
			// FileWriter uses the platform default charset and replaces existing content; any
			// exception gives false.
			FileWriter fw = new FileWriter(targetFile);
			try {
				fw.write(txt);
				fw.flush();
			} finally {
				fw.close();
			}
		} catch (Exception e) {
			return false;
		}
		return true;
    }
    
    /**
     * 将二进制写入到文件. 
     * @param targetFile
     * @param b
     * @return
     */
    public static boolean writeByte2File(File targetFile, byte[] b){
    	FileOutputStream fo = null;
		try {
			// Replaces existing content; any failure, including a null array, gives false.
			fo = new FileOutputStream(targetFile);
			try {
				fo.write(b);
				fo.flush();
			} finally {
				fo.close();
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
    }
    
    /**
     * 获取文件大小(实验)
     * @param filePath
     * @return
     * @throws Exception
     */
	public static long getFileSize(String filePath) throws Exception {
    	// The size is the int from available() on a freshly opened stream.
    	FileInputStream fis = new FileInputStream(filePath);
		try {
			return fis.available();
		} finally {
			fis.close();
		}
    }
	
	/**
	 * 读取文件二进制
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
	public static byte[] getFileData(String filePath) throws Exception {
		// A missing file throws from the stream constructor; otherwise the whole file is read into
		// memory in 4096-byte chunks.
		FileInputStream fis = new FileInputStream(filePath);
		BufferedInputStream bin = new BufferedInputStream(fis);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int len = -1;
				while((len = bin.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				return baos.toByteArray();
			} finally {
				baos.close();
			}
		} finally {
			bin.close();
			fis.close();
		}
	}
}
