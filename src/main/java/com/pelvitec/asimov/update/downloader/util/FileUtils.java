package com.pelvitec.asimov.update.downloader.util;

import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;

public interface FileUtils {

	/**
	 * Move file from one location to another
	 * 
	 * @param targetFileFullPath
	 * @param sourceFileFullPath
	 * @return Uri of the new location
	 * @throws IOException 
	 */
	public abstract Uri renameFile(String targetFileFullPath,
			String sourceFileFullPath) throws IOException;

	/**
	 * Delete file 
	 * 
	 * @param fileFullPath
	 * @return result of the delete operation
	 */
	public abstract boolean deleteFile(String fileFullPath);

	public abstract FileOutputStream openFileOutput(String fileName) throws IOException;

}
