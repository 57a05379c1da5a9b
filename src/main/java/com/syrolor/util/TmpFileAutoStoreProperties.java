/*
 * Keeps string properties in a .properties file in a temporary directory and rewrites the file
 * after a set number of changes. The constructor picks the directory and loads the file if it
 * exists. getProperty reads from memory, and setProperty updates memory and writes the whole set
 * once the change count reaches NEED_AUTO_STORE_CHANGE_NUM. That threshold is static, so it
 * applies to every instance.
 */
package com.syrolor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 *  自动存储的临时配置属性文件
 */
public class TmpFileAutoStoreProperties {
	
	private File storeFile = null;
	private Properties properties = null;
	private int newChangeNum = 0; //最新更改条数
	public static int NEED_AUTO_STORE_CHANGE_NUM = 1; //默认1个变化就自动保存
	
	/**
	 *  构造函数，打开自动存储文件
	 * @param fileIdentify  存储文件名称标记
	 */
	public TmpFileAutoStoreProperties(String fileIdentify){
		this("", fileIdentify);
	}
	
	/**
	 *  构造函数，打开自动存储文件
	 * @param tempDir  自动存储文件存储目录，为""或null选用系统默认缓存目录
	 * @param fileIdentify  存储文件名称标记
	 */
	public TmpFileAutoStoreProperties(String tempDir,String fileIdentify){
		// Falls back in turn to the system temp directory, the user home, the working directory
		// and finally "."; the file name is fileIdentify plus ".properties".
		if(StringUtils.isEmpty(tempDir)){
			tempDir = System.getProperty("java.io.tmpdir");
		}
		if(StringUtils.isEmpty(tempDir)){
			tempDir = System.getProperty("user.home");
		}
		if(StringUtils.isEmpty(tempDir)){
			tempDir = System.getProperty("user.dir");
		}
		if(StringUtils.isEmpty(tempDir)){
			tempDir = ".";
		}
		this.storeFile = new File(tempDir, fileIdentify+".properties");
		
		// With no file, properties stays null until the first setProperty; an exception during the
		// load is ignored.
		if(storeFile.exists()){
			this.properties = new Properties();
			try(FileInputStream fileInputStream = new FileInputStream(storeFile)){
				this.properties.load(fileInputStream);
			}catch(Exception e){
			}
		}
	}

	/**
	 *  获取属性
	 * @param key  主键
	 * @return  属性值
	 */
	public String getProperty(String key){
		// Returns "" both when nothing is loaded and when the key is absent.
		if(this.properties==null){
			return "";
		}
		Object object = this.properties.get(key);
		if(object==null){
			return "";
		}
		return object.toString();
	}
	
	/**
	 *  设置属性
	 * @param key  主键
	 * @param val  属性值
	 */
	public synchronized void setProperty(String key,String val){
		if(key==null){
			return;
		}
		
		if(this.properties==null){
			this.properties = new Properties();
		}
		this.properties.setProperty(key, val);
		
		newChangeNum++;
		// With the default of 1, every set rewrites the file; the counter resets only after a
		// successful write, so a failed write is tried again on the next set.
		if(newChangeNum>=NEED_AUTO_STORE_CHANGE_NUM){  //自动保存
			try(FileOutputStream fileOutputStream = new FileOutputStream(storeFile)){
				this.properties.store(fileOutputStream, "");
				newChangeNum = 0;
			}catch(Exception e){
			}
		}
	}
	
}
