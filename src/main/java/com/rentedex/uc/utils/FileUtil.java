package com.rentedex.uc.utils;

public class FileUtil {
	private FileUtil(){
		
	}
	
	/**
	 * 获取标准格式的文件目录(支持File的需要)
	 * @param filePath
	 * @return
	 */
	public static String getFormatFilePath(String filePath){
		if(android.text.TextUtils.isEmpty(filePath)){
			filePath = "";
		}else{
			// Paths already carrying the scheme are kept as they are, so repeated calls add no
			// second prefix.
			if(!filePath.startsWith("file://")){
				filePath = "file://" + filePath;
			}
		}
		return filePath;
	}
}
