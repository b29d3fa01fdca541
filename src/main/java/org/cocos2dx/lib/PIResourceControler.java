/*
 * Shared static state and helpers for checking and downloading single resource files. Each item's
 * target file lives in resDir/.<prefix>/. It is downloaded when missing or when its MD5 differs
 * from the listed one, and retried until the result is not negative. Byte, time and file counters
 * feed the size and speed text shown to the user. Per-key "last MD5" values are kept as small
 * files in md5CacheDir. Because the download method is static synchronized, only one file is
 * checked or downloaded at a time, even when many workers call it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.widget.Toast;

import com.sollera.ios.sxd.R;
import com.sollera.ios.sxd.Road2Immortal;
import com.sollera.ios.sxd.tools.json.PIResouceItem;
import com.sollera.ios.sxd.tools.json.ResolvingBase;
import com.sollera.ios.sxd.tools.md5.PIMd5;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PIResourceControler {
	/**
	 * Counts downloads whose MD5 did not match, including each attempt before a retry.
	 */
	public static int error_num = 0;
	public static final int sizeb = 1;
	public static final int sizekb = 1024;
	public static final int sizemb = 1024 * 1024;
	public static final int sizegb = 1024 * 1024 * 1024;
	/**
	 * Bytes of files known to be valid. Already-valid items add their listed size, and downloads
	 * add the bytes actually received.
	 */
	public static int file_length = 0;
	public static int download_length = 0;
	public static int download_threads = 0;
	public static long last_download_calc_time = 0;
	public static long last_download_end_time = 0;
	public static long last_download_error_msg_time = 0;
	/**
	 * Two buckets of bytes and milliseconds. New data goes into the bucket at
	 * recent_download_index, and getDownloadSpeed averages both buckets and sometimes flips the
	 * index.
	 */
	public static int[] recent_download_length = {0, 0};
	public static long[] recent_download_time = {0, 0};
	public static int recent_download_index = 0;
	
	public static int file_check_count = 0;
	public static int file_download_count = 0;
	public static final String KEY_WORLD = "lastmd5_world";
	public static final String KEY_PATCH = "lastmd5_patch";
	public static final String KEY_EXECUTABLE = "lastmd5_executable";
	
	public static String executable_file = "_executable";
	public static String patch_file = "_patch";
	public static String world_file = "_world";
	/**
	 * ".dat" names use their third character and others their first: "a1b.dat" gives "b" and
	 * "icon.png" gives "i". Names that are too short throw StringIndexOutOfBoundsException.
	 */
	public static String genDirPrefix(String name) {
		String prefix;
		if (name.endsWith(".dat")) {
			prefix = name.substring(2, 3);
		}
		else {
			prefix = name.substring(0, 1);
		}
		return prefix;
	}
	public static String downloadedFileSize() {
		int size = file_length;
		return size >= 0
			?
				Formatter.formatShortFileSize(Road2Immortal.context, size)
			:
				"--";
	}
	/**
	 * Overwrites <key>_last.md5 with the given value. If the file cannot be opened, it returns
	 * without writing.
	 */
	public static void saveDownloadMd5(String key, String md5, Context context) {
		File md5KeyFile = new File(Road2Immortal.md5CacheDir, key + "_last.md5");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(md5KeyFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fos == null) {
			return;
		}
		try {
			fos.write(md5.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns "N/A" when nothing has been saved for the key. It returns "" when the file cannot be
	 * read.
	 */
	public static String getLastMd5(final String key, Context context) {
		File md5KeyFile = new File(Road2Immortal.md5CacheDir, key + "_last.md5");
		if (!md5KeyFile.exists())
			return "N/A";
		return PIResourceControler.readData(md5KeyFile).trim();
	}
	/**
	 * Concatenates all lines without line breaks. It returns "" if the file cannot be opened or a
	 * read fails.
	 */
	public static String readData(File file){     
        BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e1) {
            return "";		
            }
        StringBuilder sb_content = new StringBuilder();    
        String str_mark_data = null;     
			try {
				while(null != (str_mark_data = br.readLine())){
					sb_content.append(str_mark_data);
				}
				br.close();     
				
			} catch (IOException e) {
				e.printStackTrace();
				try {
					br.close();
				} catch (IOException e2) {
				}
				return "";
			}
            return sb_content.toString();
        } 
	public static String getDownloadSpeed() {
		// Shows no speed if the last chunk arrived more than 2 s ago.
		if (System.currentTimeMillis() - last_download_end_time > 2000)
			return "";
		if (recent_download_time[0] + recent_download_time[1] > 0) {
			// Bytes per millisecond over both buckets, and times 1000 gives bytes per second. For
			// example, 300000 bytes in 1500 ms gives 200 B/ms, shown as about 200000 B/s.
			float temp = 
				(float) (recent_download_length[0] + recent_download_length[1])
				/
				(recent_download_time[0] + recent_download_time[1]);
			// The current bucket is rotated when it exceeds 1000000 bytes or the download count is
			// a multiple of 20, including 0. The other bucket is cleared and becomes current, so
			// the average then spans the previous bucket plus new data.
			if (recent_download_length[recent_download_index] > 1000000
				||
				file_download_count % 20 == 0
			) {
				recent_download_index = recent_download_index == 1 ? 0 : 1;
				recent_download_length[recent_download_index] = 0;
				recent_download_time[recent_download_index] = 0;
			}
			return Formatter.formatShortFileSize(Road2Immortal.context, (long)(temp * 1000));
		}
		else {
			return "";
		}
	}
	public static boolean checkAndDownloadRes(Handler handler, PIResouceItem item) {
		int ret = realCheckAndDownloadRes(handler,item,0,"");
		// Retries every second while the result is negative (I/O error or full disk). Only 1 means
		// the file is valid.
		while (ret < 0) {
			try {
				System.out.println("IO Exception while downloading " + item.getFile());
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ret = realCheckAndDownloadRes(handler,item,0,"");
		}
		return ret == 1;
	}
	/**
	 * Returns 1 if the file is valid and 0 for a rejected name or an MD5 still wrong after
	 * retries. It returns 2 when the remote file is not found, -1 for I/O errors or a full disk,
	 * and -2 for other errors. retry_count limits re-downloads, and last_md5 carries the previous
	 * attempt's hash.
	 */
	public static synchronized int realCheckAndDownloadRes(Handler handler, PIResouceItem item, int retry_count, String last_md5) {
		int ret = 1;
		String fileName = item.getFile();
		String md5 = item.getMd5();
		String prefix = "_";
		// The folder prefix is the first character if it is ASCII, otherwise "_". ".dat" names use
		// their third character instead, and the result is lowercased. So "Hero.png" goes to ".h",
		// and a name starting with a non-ASCII letter goes to "._".
		if (fileName.length() > 0 && fileName.toCharArray()[0] < 128) {//first char is a single-byte character
			prefix = fileName.substring(0, 1);
		}
		if (fileName.endsWith(".dat")) {
			prefix = fileName.substring(2, 3);
		}
		prefix = prefix.toLowerCase();
		File downloadDir = new File(Road2Immortal.resDir, "." + prefix);
		downloadDir.mkdir();
		File saveFile = new File(downloadDir, fileName);	
		// Compares canonical paths, so a name such as "../x" that resolves outside the folder is
		// refused with 0 and nothing is downloaded.
		if (!isWithin(downloadDir.getParentFile(), downloadDir) || !isWithin(downloadDir, saveFile)) {
			System.out.println("downloader: invalid file name " + fileName);
			return 0;
		}
		
		// Downloads when the file is missing or its MD5 differs. Otherwise the item only counts as
		// done.
		if ((saveFile.exists() && !PIMd5.generateMd5(saveFile.getPath()).equals(md5)
		    ||
		    !(saveFile.exists())	
		    )) {
				// The first active download restarts the timing clock, so idle time before it is
				// not counted as download time.
				if(download_threads<=0){
					last_download_calc_time = System.currentTimeMillis();
				}
				download_threads++;
				// The file is about to be rewritten, so any cached MD5 for its path would be
				// stale.
				PIMd5.removeMd5Cache(saveFile.getPath());
				try {
					String resFileUrl=ResolvingBase.getRemoteURI(URLEncoder.encode(fileName,"UTF-8"));
					// The expected MD5 is appended after "&" on the file URL.
					resFileUrl += "&"+md5;
					URL myURL = new URL(resFileUrl);
			        HttpURLConnection httpConnection = (HttpURLConnection) myURL.openConnection();
			        InputStream input = httpConnection.getInputStream();
			        FileOutputStream out = new FileOutputStream(saveFile);  
			        int bufferLength=0;
			        int this_file_lenth = 0;
			        byte[] buffer = new byte[4096]; 
			        
			        while ((bufferLength = input.read(buffer)) > 0) { 
			        	// Writing pauses while noInWIFI is true, polling every 200 ms.
			        	while(Road2Immortal.noInWIFI == true) {
			        		System.out.println("////// no in wif");
							Thread.sleep(200);
			        	}
			              out.write(buffer, 0, bufferLength);
			              this_file_lenth += bufferLength;
			              recent_download_length[recent_download_index] += bufferLength;
			              long calc_time = System.currentTimeMillis();
			              // Time since the previous chunk, of any file, goes into the current
			              // bucket.
			              recent_download_time[recent_download_index] += calc_time - last_download_calc_time;
			              last_download_calc_time = calc_time;
			              last_download_end_time = System.currentTimeMillis();
			        }                
			        out.close();
			        input.close(); 
			        download_length += this_file_lenth;
			        handler.sendEmptyMessage(1);
			        String this_md5 = PIMd5.generateMd5(saveFile.getPath());
                    ret = saveFile.exists() && this_md5.equals(md5) ? 1 : 0; 
                    // A valid .jxr file drops its cached .bin and is decoded right away on this
                    // thread.
                    if (ret == 1 && saveFile.getPath().endsWith(".jxr")) {
                        new File(Road2Immortal.cacheDir, saveFile.getName() + ".bin").delete();
                        PIJniCommon.decodeJXR(saveFile.getPath().getBytes());
                    }
                    
                    if (ret == 0) {
                    	++error_num;
                    	System.out.println("downloader: md5 error "
                    			+saveFile.getPath()+" "
                    			+ this_md5
                    			+"("+saveFile.length()+")" 
                    			+" != "+md5);
                    	System.out.println("### error_num:"+error_num);
                    	// At most 3 re-downloads, 4 attempts in all. download_threads is
                    	// decremented first because the nested call increments it again. The
                    	// nested result is returned at once, skipping the counters below.
                    	if (retry_count < 3) {
                    		Thread.sleep(1000);
                    		download_threads--;
                    		ret = realCheckAndDownloadRes(handler, item, retry_count + 1, this_md5);
                    		return ret;
                    	}
                    }
                    // Counts every finished download, including one still mismatched after the
                    // last retry.
                    file_download_count++;
                    if (ret == 1) {
                        // Removes any ".404" marker next to a file that is now valid.
                        new File(saveFile + ".404").delete();
                    	file_length += this_file_lenth;
                    }
				} catch (FileNotFoundException e) {
					// A full disk shows a toast at most once every 5 s and returns -1, so the
					// caller keeps retrying. Any other FileNotFoundException, such as an HTTP 404
					// raised by HttpURLConnection, gives 2 and is not retried.
					if(e.getMessage() != null 
						&&
						e.getMessage().indexOf("No space left on device") >= 0)	
					{//sdcard full error
						if (System.currentTimeMillis() - last_download_error_msg_time > 5000) {
							last_download_error_msg_time = System.currentTimeMillis();
							Toast.makeText(Road2Immortal.context, Road2Immortal.getResString(R.string.no_more_disk), Toast.LENGTH_SHORT)
								.show();				
						}
						download_threads--;
						return -1;
					}
					ret = 2;
				} catch (IOException e) {
					e.printStackTrace();
					ret = -1;
				} catch (Exception e){
					e.printStackTrace();
					ret = -2;
				}
				download_threads--;
        }
        else {
        	// A file already valid counts its listed size and notifies the handler with what = 1,
        	// just as a download does.
        	file_length += item.getSize();
        	Message msg = new Message();
        	msg.what = 1;
        	handler.sendMessage(msg);
        }

		//do not collect garbage for every file, only once every 999 checked files
		if (file_check_count % 999 == 0) {
			System.gc();
		}
        file_check_count++;
		return ret;
	}
	/**
	 * True only when the file's canonical path starts with base's canonical path plus a separator,
	 * so base itself does not match. A null base or an I/O error gives false.
	 */
	private static boolean isWithin(File base, File file) {
		if (base == null) {
			return false;
		}
		try {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Uses cores minus 1 threads, at least 1. Each jxrDecoderRunnable decodes one path at
	 * background priority and then sleeps 100 ms.
	 */
	static final ExecutorService tpe = Executors.newFixedThreadPool(Math.max(Runtime.getRuntime().availableProcessors() - 1 , 1));
	private static class jxrDecoderRunnable implements Runnable {
        private String pathJxr;
        jxrDecoderRunnable(String path) {
        	pathJxr = path;
        }
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                PIJniCommon.decodeJXR(pathJxr.getBytes());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
	
}
