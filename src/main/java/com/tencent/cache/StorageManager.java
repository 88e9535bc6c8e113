/*
 * Writes and reads files in an Image folder under an app directory on external storage, through a
 * singleton that is built on first use. The constructor fixes the folder path and creates the
 * folder only when external storage is mounted. If the folder is missing, save2File's write
 * throws, and the partial file is deleted. save2File and readFile take names relative to that
 * folder. The static helpers act on any File passed in and share closeQuietly for cleanup.
 */
package com.tencent.cache;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.tencent.app.utils.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Comparator;

public class StorageManager{
	private static final String ImageFolderName = "Image";
	private static StorageManager mStorageManager;
	private String mExternalPath;
	private static final String PATH = "com.tencent.app";
	
	/**
	 * This is 1 MiB (1048576 bytes), the least free space isStorageSafe accepts.
	 */
	private static int SAFE_STORAGE_SDCARD = 1*1024*1024;
	private static int STORAGE_TYPE_SDCARD = 0x01;
	
	/**
	 * Synchronized so that two threads cannot each build an instance and run initialize twice.
	 */
	public static synchronized StorageManager getInstance(){
		if(mStorageManager == null){
			mStorageManager = new StorageManager();
		}
		return mStorageManager;
	}
	
	public String calcFileName(String key){
		return null;
	}
	
	public void save2File(String aFileName, byte[] data)
	{
		// An existing file is never overwritten, so new data under the same name is dropped; a
		// failed write is printed and leaves no file, so the next save writes it again.
		File aFile = new File(mExternalPath, aFileName);
		if(! aFile.exists()){
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(aFile);
				fos.write(data);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				closeQuietly(fos);
				aFile.delete();
			}
		}
	}
	
	public byte[] readFile(String aFileName){
		byte[] bs = null;
		File aFile = new File(mExternalPath, aFileName);
		if(aFile.isFile()){
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int nBlockSize = 4096;
			byte[] aBlock = new byte[nBlockSize];
			BufferedInputStream bis = null;
			try {
				bis = new BufferedInputStream(new FileInputStream(aFile));
				int nLen = 0;
				// The file is copied through a 4096-byte block. For example, a 10000-byte file
				// takes reads of 4096, 4096 and 1808 bytes before read returns -1. The method
				// returns null when the name is not a regular file or when reading throws.
				while((nLen = bis.read(aBlock)) != -1){
					bos.write(aBlock, 0, nLen);
				}
				bs = bos.toByteArray();
				return bs;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(bis);
			}
		}
		return bs;
	}
	
	public byte[] readFileContent(String aFileName){
		File aFile = new File(mExternalPath, aFileName);
		if(aFile.isFile()){
			FileInputStream fis;
			try {
				fis = new FileInputStream(aFile);
				long nSize = aFile.length();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
		}
		return null;
	}
	
	private StorageManager(){
		mExternalPath = Environment.getExternalStorageDirectory() + File.separator + PATH + File.separator + ImageFolderName;
		initialize();
	}
	
	private void initialize()
	{
		// Without mounted storage the folder is not created, and only an error is logged.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File aFile = new File(mExternalPath);
			if(! aFile.exists()){
				aFile.mkdirs();
			}
		}else{
			Logger.log("No sd card!", Log.ERROR);
		}
	}
	
	private boolean isStorageSafe(int type){
		if(type == STORAGE_TYPE_SDCARD){
			File storageFile = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(storageFile.getPath());
			long nBlocSize = statfs.getBlockSize();
			long nAvailaBlock = statfs.getAvailableBlocks();
			// Free space is available blocks times block size. With 4096-byte blocks, 256 free
			// blocks give 1048576 bytes, which meets the threshold and returns true, while 255
			// blocks return false. Any type other than STORAGE_TYPE_SDCARD returns false.
			long nFreeSize = nAvailaBlock * nBlocSize;
			if(nFreeSize >= SAFE_STORAGE_SDCARD){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
	
	public static boolean deleteFile(File aFile)
	{
		boolean bRet = false;
		// A null file returns false without logging.
		if(aFile != null){
			// Returns true only when the file was there and delete() removed it.
			if(aFile.isFile() && aFile.exists() && aFile.delete()){
				bRet = true;
				Logger.log("delete " + aFile.getName() + "success.");
			}else{
				Logger.log("delete " + aFile.getName() + "failed.");
			}
		}
		
		return bRet;
	}
	
	static final Comparator<File> fileComparator = new Comparator<File>() {
		@Override
		public int compare(File file1, File file2) {
			// Older files first: 1 when file1 is newer, -1 when it is older, 0 for the same time.
			if (file1.lastModified() > file2.lastModified()) {
				return 1;
			}
			if (file1.lastModified() < file2.lastModified()) {
				return -1;
			}
			return 0;
		}
	};
	
	public static String readFileContent(File aFile) throws IOException{
		String strRet = null;
		if(aFile == null){
			return strRet;
		}else{
			// The buffer is sized from length() and filled by a single read. If that read returns
			// fewer bytes than the length, the method returns null rather than partial text. An
			// empty file reads 0 bytes, which matches its length and gives an empty string. The
			// text is decoded with the platform default charset.
			int nLength = (int)aFile.length();
			byte[] buffer = new byte[nLength];
			FileInputStream pFileInputStream = new FileInputStream(aFile);
			try {
				int nNumber = pFileInputStream.read(buffer);
				if(nNumber == nLength){
					strRet = new String(buffer);
				}
			} finally {
				pFileInputStream.close();
			}
			return strRet;
		}
	}
	
	/**
	 * Close failures are printed instead of thrown, so cleanup in a catch or finally block cannot
	 * replace the first error.
	 */
	private static void closeQuietly(Closeable aStream) {
		if (aStream != null) {
			try {
				aStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void delFileContent(File aFile) throws IOException{
		if(aFile != null){
			// Opening with append false truncates the file to zero length and creates it if
			// absent. Writing the empty string adds nothing. A null file does nothing.
			FileWriter pFileWriter = new FileWriter(aFile, false);
			pFileWriter.write("");
			pFileWriter.close();
		}
	}
}
