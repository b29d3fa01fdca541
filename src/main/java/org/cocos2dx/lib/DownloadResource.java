/*
 * Downloads resource files over HTTP on a small thread pool, verifies each file and reports to a
 * UI Handler through messages. checkAndDownloadRes queues one file and counts it, and on the first
 * call it also starts a thread that sends a progress tick each second. Each worker runs
 * checkAndDownload. This resumes a ".temp" file with a Range request, adds to the static byte and
 * file counters under the handler's lock, renames the file when the stream ends and compares its
 * MD5 with the part of its name before the last dot. The size and speed strings are read from the
 * same statics.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;

import com.sollera.ios.sxd.PIConfig;
import com.sollera.ios.sxd.R;
import com.sollera.ios.sxd.Road2Immortal;
import com.sollera.ios.sxd.tools.HttpCallback;
import com.sollera.ios.sxd.tools.HttpRequestUtils;
import com.sollera.ios.sxd.tools.json.PIResouceItem;
import com.sollera.ios.sxd.tools.md5.PIMd5;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DownloadResource {
	public static String file_check_count ;
	private static int file_download_count;
	public static int file_length;
	static boolean everthing_successed = false;
	private static final int threadPoolSize = 8;
	/**
	 * Pool size is min(cores × 4, 8): one core gives 4 threads, two or more give 8.
	 */
	private static ExecutorService tpe = Executors.newFixedThreadPool(Math
			.min(Runtime.getRuntime().availableProcessors() * 4, threadPoolSize)) ;
	public static long last_download_calc_time = 0;
	public static long last_download_end_time = 0;
	public static long last_download_error_msg_time = 0;
	/**
	 * Two slots of byte counts and elapsed milliseconds; recent_download_index is the slot being
	 * filled, and getDownloadSpeed switches it.
	 */
	public static int[] recent_download_length = {0,0};
	public static long[] recent_download_time = {0,0};
	public static int recent_download_index = 0;
	
	public static long loadSize = 0;
	public static int currentFileCount = 0;
	public static int totalFileCount = 0;
	public static int totalFileSize = 0;
	private static int retryCount = 0;
	
	/**
	 * true means no tick thread is running, so the first queued file starts one.
	 */
	public static boolean stopChangeProgress = true;

	public static void terminateDownloaderNow() {
		everthing_successed = false;
		tpe.shutdown();
		try {
			// A zero wait returns at once, so any task still running is interrupted by
			// shutdownNow. The second wait is effectively unbounded. Once shut down, the pool
			// rejects any later submit.
			if (!tpe.awaitTermination(0, TimeUnit.SECONDS)) {
				tpe.shutdownNow();
				if (!tpe.awaitTermination(4294967296L, TimeUnit.SECONDS)) {
					System.err.println("tpe did not terminate");
				}
			}
		} catch (InterruptedException ie) {
			tpe.shutdownNow();
			// Restores the interrupt flag that the caught exception cleared.
			Thread.currentThread().interrupt();
		}
	}
	
	

	/**
	 * Synchronized on the class, so concurrent enqueues cannot both see stopChangeProgress as true
	 * and start two tick threads.
	 */
	public synchronized static void checkAndDownloadRes(Handler handler,
			PIResouceItem item) {
		tpe.submit(new downloaderRunnable(handler, item));
		totalFileCount++;
		if(stopChangeProgress){
			stopChangeProgress = false;
			startChangeProgressThread(handler);
		}
	}
	
	public static void startChangeProgressThread(final Handler handler){
		Thread thread = new Thread(new Runnable(){
			public void run(){
				// Sends CHANGE_PROGRESS once a second until a download finishes the whole set or
				// stopChangeProgress is set elsewhere.
				while(!stopChangeProgress){
					handler.sendEmptyMessage(Road2Immortal.CHANGE_PROGRESS);			
						
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}
	
	
	/**
	 * Clears only the file and byte totals; the speed window and the tick flag keep their values.
	 */
	public static void reset(){
		currentFileCount = 0;
		totalFileCount = 0;
		loadSize = 0;
		totalFileSize = 0;	
	}

	private static class downloaderRunnable implements Runnable {
		private Handler mHandler;
		private PIResouceItem mItem;
	
		downloaderRunnable(Handler handler, PIResouceItem item) {
			mHandler = handler;
			mItem = item;
		}

		public void run() {
			// On Android a positive value is slightly below default priority, so downloads yield
			// to the UI thread.
			android.os.Process
					.setThreadPriority(1);
			DownloadResource.checkAndDownload(mHandler, mItem);
		}
	}

	/**
	 * Returns 1 on success and -1 on any failure. Every failure path first sends a retry-dialog
	 * message carrying a response code.
	 */
	public static int checkAndDownload(Handler handler, PIResouceItem item) {
		long exsitSize = 0;
		String fileName = item.getFileName();
		String remoteFileName = null;
		if (item.getRemoteFileName() == null)
			remoteFileName = fileName;
		else
			remoteFileName = item.getRemoteFileName();
		String filePath = Road2Immortal.resDir.getAbsolutePath() + "/"
				+ fileName;
		// Canonical paths are compared, so a name such as "../x" that resolves outside resDir is
		// refused before any file is touched.
		if (!isInsideResDir(filePath) || !isInsideResDir(filePath + ".temp")) {
			Log.e("downloadfile_path", fileName);
			retryDownload(handler, HttpCallback.FILENOTFOUND_EXCEPTION);
			return -1;
		}
		File file = new File(filePath + ".temp");
		file_check_count = fileName ;
		// An existing partial file is resumed from its length unless the item asks for a reload,
		// in which case it is deleted and fetched from byte 0.
		if (file.exists()) {
			if(item.isForReload()){
				file.delete();
			}else  {
				exsitSize = file.length();
			}
		}
		HttpURLConnection con;
		try {
			String resFileUrl = null;
			// A "$1" in the configured URL is replaced by the remote name; otherwise the name is
			// appended as a path segment. The millisecond query makes each request URL distinct.
			if(PIConfig.httpDFileUrl.contains("$1")){
			   resFileUrl = PIConfig.httpDFileUrl.replace("$1", remoteFileName);
			}else{
			   resFileUrl = PIConfig.httpDFileUrl + "/" + remoteFileName;
			}
		    resFileUrl = resFileUrl + "?" + System.currentTimeMillis() ;
			Log.e("downloadfile_url",resFileUrl);
			
			URL url = new URL(resFileUrl);
			con = (HttpURLConnection) url.openConnection();
			// Asking for identity encoding keeps byte counts in raw file bytes, which the Range
			// offset and the totals rely on.
			con.setRequestProperty("Accept-Encoding", "identity");
			// For example, 5000 bytes already on disk asks for "bytes=5000-".
			con.setRequestProperty("RANGE", "bytes=" + exsitSize + "-");
			con.setConnectTimeout(10000);
			// A stalled read fails instead of holding a pool thread that terminate waits for.
			con.setReadTimeout(10000);
			con.connect();
			synchronized (handler) {
				// Bytes already on disk count as loaded. The total grows by those bytes plus the
				// response length, which is the remainder when the server honours the range.
				loadSize += exsitSize;
				totalFileSize += exsitSize;
				totalFileSize += con.getContentLength();
				System.out.println("content lenght:" + con.getContentLength()
						+ "exsit size:" + exsitSize);
				Road2Immortal.progressbar.setMax(totalFileSize);	
			}

			InputStream is = con.getInputStream();
			RandomAccessFile oSavedFile = new RandomAccessFile(file, "rw");
			// Writing starts after the kept bytes, so the new data is appended to the partial
			// file.
			oSavedFile.seek(exsitSize);
			byte[] b = new byte[102400];
			int j = 0;
			// The byte counters are shared with the other pool threads, so they are updated under
			// the same lock as the totals.
			while ((j = is.read(b)) >= 0) {
				retryCount = 0;
				oSavedFile.write(b, 0, j);
				synchronized (handler) {
					loadSize += j;
					last_download_end_time = System.currentTimeMillis();
					recent_download_length[recent_download_index]+=j;
					long calc_time = System.currentTimeMillis() ;
					// the first chunk has no earlier time to count from
					recent_download_time[recent_download_index]+= last_download_calc_time == 0 ? 0 : calc_time - last_download_calc_time;
					last_download_calc_time = calc_time;
				}
			}
			con.disconnect();
			oSavedFile.close();
			is.close();
			synchronized (handler) {
				currentFileCount++;
			}
			// The ".temp" suffix is dropped only after the whole stream is written, so an
			// interrupted file stays resumable.
			file.renameTo(new File(filePath));
			Message msg = Message.obtain();
			msg.arg1 = R.string.verify_file;
			msg.what = Road2Immortal.SHOWPROGDLG;
			handler.sendMessage(msg);
			String md5 = PIMd5.generateMd5(filePath, false);
			handler.sendEmptyMessage(Road2Immortal.DISMISSPROGDLG);
			// For example, "abc123.png" expects the digest "abc123". In debug configuration a
			// mismatch is ignored.
			String actualMd5 = fileName.substring(0,fileName.lastIndexOf("."));
			if (!md5.equals(actualMd5)&&!PIConfig.isDebug()) {
				Log.e("md5 not inconsistent",md5+"---"+actualMd5);
				new File(filePath).delete();
				retryDownload(handler,HttpCallback.FILE_CHECK_ERROR);
				HttpRequestUtils.sendVerifyFailed("downloading File verifyed fail");
				return -1;
			}
			// The check is repeated after a one-second pause so other workers still finishing can
			// change the counts before completion (GO_READY) is sent and the progress thread
			// stops.
			if (currentFileCount == totalFileCount
					|| loadSize == totalFileSize) {

			
				Thread.sleep(1000);
						
				if (currentFileCount == totalFileCount
						|| loadSize == totalFileSize) {				
					
					handler.sendEmptyMessage(Road2Immortal.GO_READY);
					stopChangeProgress = true;
					
				}
			}
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
			retryDownload(handler,HttpCallback.FILENOTFOUND_EXCEPTION);
		} catch (InterruptedException e) {
			e.printStackTrace();
			retryDownload(handler,HttpCallback.FILENOTFOUND_EXCEPTION);
		}
		return -1;

	}
	
	
	private static boolean isInsideResDir(String path) {
		try {
			String base = Road2Immortal.resDir.getCanonicalPath();
			// The trailing separator stops a sibling such as "res2" from matching the prefix
			// "res". An IOException counts as outside.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public static void retryDownload(Handler handler,int responseCode) {
		// Always uses the base-patch retry action, with the caller's code in arg2.
		Message msgError = Message.obtain();
		msgError.what = Road2Immortal.SHOWRETRYDLG_MSG;
		msgError.arg1 = Road2Immortal.Action_RetryForDownloadBasePatch;
		msgError.arg2 = responseCode;
		handler.sendMessage(msgError);
	}

	public static String downloadTotalFileSize() {
		// Returns "--" only when loadSize is negative.
		if (loadSize >= 0)

			return Formatter.formatFileSize(Road2Immortal.context, totalFileSize);
		else
			return "--";
	}
	
	public static String downloadedFileSize() {
		if (loadSize >= 0)
		  return Formatter.formatFileSize(Road2Immortal.context, loadSize);
		else
			return "--";
	}
	
	public static String getDownloadSpeed(){
		String speed = "" ;
		// Returns an empty string when no chunk has arrived for over 2 seconds.
		if(System.currentTimeMillis() - last_download_end_time > 2000){
			return speed ;
		}		
		if(recent_download_time[0] + recent_download_time[1] > 0){
			// bytes per millisecond
			float speed_val = (float) (recent_download_length[0] + recent_download_length[1]) / (recent_download_time[0] + recent_download_time[1]);
			// Switching slots clears the older one, so the estimate covers only the current and
			// previous windows.
			if(recent_download_length[recent_download_index]>1000000 || file_download_count%20==0){
				recent_download_index = recent_download_index == 1? 0 :1;
				recent_download_length[recent_download_index] = 0;
				recent_download_time[recent_download_index]   = 0;
			}
			return Formatter.formatFileSize(
					Road2Immortal.context, (long) (1000*(speed_val)));
		}
		return speed;
	}
}
