package com.pelvitec.asimov.update.downloader.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AndroidFileUtils implements FileUtils {

	private Context context;
	
	public AndroidFileUtils(Context context) {
		this.context = context;
	}
	
	public FileOutputStream openFileOutput(String fileName) throws IOException {
		return context.openFileOutput(fileName, Context.MODE_PRIVATE); // world-readable files are refused from Android 7 on
	}
	
	/**
	 * Move file from one location to another
	 * 
	 * @param targetFileFullPath
	 * @param sourceFileFullPath
	 * @return Uri of the new location
	 * @throws IOException 
	 */
	@Override
	public Uri renameFile(String targetFileFullPath, String sourceFileFullPath) throws IOException
	{
		FileInputStream inputStream = new FileInputStream(new File(context.getFilesDir() + "/" +sourceFileFullPath));
		FileOutputStream outputStream = openFileOutput(targetFileFullPath);
		try {
			inputStream.getChannel().transferTo(0, inputStream.getChannel().size(), outputStream.getChannel());
		} finally {
			if (inputStream != null)
				inputStream.close();
			if (outputStream != null)
				outputStream.close();
		}
		
		deleteFile(sourceFileFullPath);
		return Uri.parse(getFileUriBase() + "/" + targetFileFullPath);
	}
	
	/**
	 * Delete file 
	 * 
	 * @param fileFullPath
	 * @return result of the delete operation
	 */
	@Override
	public boolean deleteFile(String fileFullPath)
	{
		return context.deleteFile(fileFullPath);
	}
	
	private String getFileUriBase() {
		return "file://" + context.getFilesDir();
	}
}
