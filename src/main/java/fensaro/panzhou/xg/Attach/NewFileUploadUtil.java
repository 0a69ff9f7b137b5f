/*
 * Prepares local attachment paths for upload. Any file whose parent directory isn't writable is
 * first copied, under the same name, into the directory from FileUtils.getSDPath(). Every path is
 * then queued and drained one at a time. Upload options with an image pre-processor on that
 * directory are built, and FileUploadManager.getInstance() is called, along the way.
 */
package fensaro.panzhou.xg.Attach;

import android.content.Context;

import com.hjy.http.upload.FileUploadManager;
import com.hjy.http.upload.UploadOptions;
import com.hjy.http.upload.preprocessor.ImagePreProcessor;

import fensaro.panzhou.xg.Net.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class NewFileUploadUtil  {

	private String mId ;
	private IFileUpload mIFileUpload ;
	public ArrayList<String> attachList;
	public NewFileUploadUtil(Context context, String id, IFileUpload iFileUpload, ArrayList<String> attach_file) {
		super();
		this.context = context;
		mId = id;
		mIFileUpload = iFileUpload;
		attachList = attach_file;
	}

	public Context context;

	public void startWork() {
		File cacheDir = FileUtils.getSDPath();
		UploadOptions options = new UploadOptions.Builder().setPreProcessor(new ImagePreProcessor(cacheDir, 1280, 720)).build();


		// Capacity equals the list size, so no put blocks; an empty list gives capacity 0, which
		// LinkedBlockingQueue rejects with IllegalArgumentException.
		BlockingQueue<String> task_files = new LinkedBlockingQueue<String>(attachList.size());
		for (String path : attachList) {
			try {
				File file = new File(path);
				File dir = file.getParentFile();
				boolean canWrite = dir.canWrite();
				if(!canWrite) {
					// 文件所在目录不可写时复制到SD目录
				     copyFile(file, new File(FileUtils.getSDPath(), file.getName()));
				}
				// The original path is queued even after a copy was made, not the copy's path.
				task_files.put(path);//任务

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		FileUploadManager mFileUploadManager = FileUploadManager.getInstance();
		// An interrupted take skips back to the emptiness check rather than ending the loop.
		while (!task_files.isEmpty()) {
			String loc_file = "";
			try {
				loc_file = task_files.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
				continue;
			}
			String[] res = loc_file.split("\\.");
		}
	}

	/**
	 * Yields true only when transferTo completes; null arguments or a failure to open or transfer
	 * give false.
	 */
	private boolean copyFile(File oldPath, File newPath) {
		boolean result = false;
		if (oldPath != null && newPath != null) {
			// Deleting and then creating the target makes the copy replace any older file of that
			// name.
			File file = new File(newPath.getAbsolutePath());
			if (file != null && file.exists()) {
				file.delete();
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			FileChannel srcChannel = null;
			FileChannel dstChannel = null;
			try {
				srcChannel = new FileInputStream(oldPath).getChannel();
				dstChannel = new FileOutputStream(file).getChannel();
				srcChannel.transferTo(0, srcChannel.size(), dstChannel);
				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return result;
			} catch (IOException e) {
				e.printStackTrace();
				return result;
			}
			try {
				srcChannel.close();
				dstChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
