/*
 * Static helpers that check external storage state, free space and network connectivity before
 * downloads. Free space is computed from StatFs block counts on the external storage directory,
 * and hasEnoughStorage compares that figure with a fixed floor.
 */
package com.alneria.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

public class DownloadUtils {
	
	/**
	 * This is 10,485,760 bytes, and hasEnoughStorage is already true at exactly this value.
	 */
	private static final long minFreeSpace = 10*1024*1024;//10M
	private static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
	public static final String testDirectory = storageRoot+"testDM/";
	
	public static boolean isSdcardMounted(){
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
  	/**
	 * Returns the number of bytes available on external storage
	 */
	public static long getAvailableStorage() {
		String storageDirectory = Environment.getExternalStorageDirectory().toString();
		try {
			StatFs stat = new StatFs(storageDirectory);
			long avaliableBlocks = stat.getAvailableBlocks();
			long blockSize = stat.getBlockSize();
			// Both operands are long, so 4096-byte blocks times 3,000,000 free blocks gives
			// 12,288,000,000 with no int overflow.
			return blockSize*avaliableBlocks;
		} catch (RuntimeException ex) {
		}
		// Reached when StatFs throws, and reporting zero makes hasEnoughStorage return false.
		return 0;
	}
	
	public static boolean hasEnoughStorage(){
		if (getAvailableStorage() >= minFreeSpace) {
			return true;
		}
		return false;
	}
	
	public static boolean isExternalStorageMounted(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	 /**
	  * Returns false when the connectivity service or its network list is null; context itself
	  * must not be null.
	  */
	 public static boolean isNetworkConnected(Context context) {  
	        boolean result = false;  
	        ConnectivityManager conn = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	        if (conn != null) {  
	            NetworkInfo[] infos = conn.getAllNetworkInfo();  
	            if (infos != null) {  
	                for (int i = 0; i < infos.length; i++) {  
	                    // A CONNECTING network also counts, so true does not mean a link is usable
	                    // yet; the loop stops at the first match.
	                    if (infos[i].getState() == NetworkInfo.State.CONNECTED  
	                            || infos[i].getState() == NetworkInfo.State.CONNECTING) {  
	                        result = true;  
	                        break;  
	                    }  
	                }  
	            }  
	        }  
	        return result;  
	    }  
}
