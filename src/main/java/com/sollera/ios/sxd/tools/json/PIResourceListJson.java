/*
 * Downloads one resource list and hands each listed file to a shared pool of worker threads, which
 * check and download the file. The first line of the list is a total byte count, and each later
 * line is one JSON item. All list bytes pass through an MD5 digest as they are read. Once every
 * queued worker has finished, the list's hex MD5 is saved under the integrity key, but only if no
 * worker failed and the game was not entered. The static everthing_successed flag and the static
 * pool are shared by every instance and worker. terminateDownloaderNow clears that flag and stops
 * the pool. getData keeps retrying until a pass ends without an exception.
 */
package com.sollera.ios.sxd.tools.json;

import android.content.Context;
import android.os.Handler;

import com.sollera.ios.sxd.R;
import com.sollera.ios.sxd.Road2Immortal;
import com.sollera.ios.sxd.tools.md5.PIMd5;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.cocos2dx.lib.PIResourceControler;
import org.json.JSONObject;

public class PIResourceListJson extends ResolvingBase{
/**
 * Bytes announced on this list's first line. It is kept so that a retry can subtract the old value
 * from PIResouceItem.sunSize before adding the new one, and the total does not count the list
 * twice.
 */
public int size = 0;
private String listName = "resource_file"; 
private Context context;
private Handler mainhandler = null;
private String integrityMD5,integrityKey;
private static final int threadPoolSize = 8;
/**
 * Set to true at the start of each realGetData. Any worker that fails clears it, as does entering
 * the game or terminateDownloaderNow. The list MD5 is saved only while it stays true.
 */
public static boolean everthing_successed = true;
/**
 * Starts with min(cores*4, 8) threads, so one core gives 4 threads and two or more give 8. After
 * each list it is replaced by a fresh 8-thread pool, because a shut-down pool rejects new tasks.
 */
private static ExecutorService tpe = Executors.newFixedThreadPool(
		Math.min(
			Runtime.getRuntime().availableProcessors() * 4,
			threadPoolSize
		));
public static void terminateDownloaderNow() {
	// Clearing the flag first stops the current list's MD5 from being saved. The pool then gets an
	// orderly shutdown, and if tasks are still running they are interrupted and awaited.
	everthing_successed = false;
	tpe.shutdown();
    try {
        if (!tpe.awaitTermination(0, TimeUnit.SECONDS)) {
            tpe.shutdownNow();
            if (!tpe.awaitTermination(4294967296L, TimeUnit.SECONDS))
                System.err.println("tpe did not terminate");
        }
    } catch (InterruptedException ie) {
        tpe.shutdownNow();
        Thread.currentThread().interrupt();
    }
}
/**
 * listName becomes "resource_file" + filename + ".json". The request is built from "file" +
 * filename + ".json".
 */
public PIResourceListJson(String filename, Context context, Handler handler, String md5json, String key) {
	String addStr = filename + ".json";
	request = ResolvingBase. getRemoteURI("file" + addStr);
	listName = listName+addStr;
	this.context = context;
	mainhandler = handler;
	integrityMD5 = md5json;
	integrityKey = key;
}
@Override
public int getData() {	
	// realGetData returns 0 on success and -1, -2 or -3 on errors, so this loop ends only after a
	// pass with no exception. It waits 1 s between attempts, and an interrupted sleep just retries
	// sooner.
	int ret = realGetData();
	while (ret < 0) {
		try {
			System.out.println("IO Exception while downloading " + listName);
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ret = realGetData();
	}
	return ret;

}
public int realGetData(){
	int result = 0;
	try {
		everthing_successed = true;
		System.out.println(request);
		URL myURL = new URL(request);
        HttpURLConnection httpConnection = (HttpURLConnection) myURL.openConnection();
        InputStream input = httpConnection.getInputStream();
        File downloadDir = new File(Road2Immortal.rootFile + "/.temp");
        downloadDir.mkdirs();
        MessageDigest digest = null;  
        try 
    	{
            digest = MessageDigest.getInstance("MD5");  
        } 
    	catch (NoSuchAlgorithmException e) {
            // There's no way this should fail.
            e.printStackTrace();
        }
    	// The digest is updated with every byte the reader pulls from the connection, so the final
    	// MD5 covers the list text as it was received.
    	InputStream digestInput = new DigestInputStream(input, digest); 
    	BufferedReader br=new BufferedReader(new InputStreamReader(digestInput)); 

        // The first line must be an integer. A null or non-numeric line throws, and realGetData
        // returns -3.
        String line = br.readLine();
        PIResouceItem.sunSize -= size; // a retry replaces the size counted before
        size = Integer.parseInt(line.trim()); 
        PIResouceItem.sunSize += size;
        // Raises the progress bar maximum toward sunSize every 15 ms, in steps of 1/100 of the
        // starting gap and at least 1. For example, max 0 and sunSize 50000 give steps of 500,
        // about 100 ticks, and then the exact value is set. It stops early once the game is
        // entered.
        Thread thread_setprogmax = new Thread(new Runnable() {
			@Override
			public void run() {
				int progess_step = Math.max((PIResouceItem.sunSize - Road2Immortal.progressbar.getMax())/100, 1);
				while(!Road2Immortal.isInGame){
					try {
						Road2Immortal.progressbar.setMax(Road2Immortal.progressbar.getMax()+progess_step);
						if(Road2Immortal.progressbar.getMax() < PIResouceItem.sunSize)
							Thread.sleep(15);
						else{
							Road2Immortal.progressbar.setMax(PIResouceItem.sunSize);
							return;						
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
        thread_setprogmax.start();
		System.out.println("### start:"+request);
        // Each further non-null line is one item. A null line ends the stream and the loop, and
        // entering the game also stops reading.
        while (line != null && ! Road2Immortal.isInGame) {
            line = br.readLine();
            if (line != null) {
            	JSONObject jsonItemObject = new JSONObject(line);
            	PIResouceItem resouceItem = new PIResouceItem();
            	
            	resouceItem.setFile(jsonItemObject.getString("file"));
            	resouceItem.setSize(Integer.parseInt(jsonItemObject.getString("size").trim()));
            	resouceItem.setMd5(jsonItemObject.getString("md5"));
            	resouceItem.setDir(jsonItemObject.getString("dir"));
                    
			    // multi-threaded download
            	while (true) {
            		try {
            			tpe.submit(new downloaderRunnable(mainhandler, resouceItem));
            			break;
            		} catch (RejectedExecutionException ree) {
            			Thread.sleep(500);
            			if (Road2Immortal.isInGame)
            				break;
            		}
            	}
			}
            else {
            	// At the end of a list whose URL contains "_patch", the status text changes and
            	// hasPatch is set.
            	if (request.contains("_patch")) {
            		Road2Immortal.downloadStatus = Road2Immortal.getResString(R.string.updating_patch);
            		Road2Immortal.hasPatch = true;
				}
            }
        }        
        digestInput.close();
        // Waiting for every queued worker must come before the success check. Otherwise the flag
        // would not reflect all items yet.
        tpe.shutdown();
        tpe.awaitTermination(4294967296L, TimeUnit.SECONDS); 
        tpe = Executors.newFixedThreadPool(threadPoolSize);        
        String md5result = PIMd5.toHexString(digest.digest());
		System.out.println("###read over plist:"+request +" "+md5result);
		// Saved only when no item failed, so a later pass can tell that this list was fully
		// applied.
		if (everthing_successed) {
			PIResourceControler.saveDownloadMd5(integrityKey, md5result, context);
        }
	} catch (ClientProtocolException e) {
		e.printStackTrace();
		result = -1;
	} catch (IOException e) {
		e.printStackTrace();
		result = -2;
	} catch (Exception e){
		e.printStackTrace();
		result = -3;
	}
	
	return result;

}
private static class downloaderRunnable implements Runnable {
	private Handler mHandler;
	private PIResouceItem mItem;
	downloaderRunnable(Handler handler, PIResouceItem item) {
		mHandler = handler;
		mItem = item;
	}
	@Override
	public void run() {
		android.os.Process.setThreadPriority(1);
		// checkAndDownloadRes itself retries negative results. It returns false for an invalid
		// name, an MD5 mismatch after retries or a missing remote file.
		if (!PIResourceControler.checkAndDownloadRes(mHandler, mItem)) {
			everthing_successed = false;
		}
		// Entering the game counts as failure, so a partly processed list never has its MD5 saved.
		if (Road2Immortal.isInGame)
			everthing_successed = false;
	}	
	
}
}
