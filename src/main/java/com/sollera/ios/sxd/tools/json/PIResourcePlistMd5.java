/*
 * Fetches the published MD5 of a resource list and stores it in the .temp folder as
 * "resource_file" + name + ".md5". It then compares that value with the MD5 of the local
 * "resource_file" + name + ".json" in the same folder and sets haveNewMd5. getData returns 0 on
 * success and -1, -2 or -3 on errors. On an error newmd5 and haveNewMd5 keep their earlier values.
 */
package com.sollera.ios.sxd.tools.json;

import com.sollera.ios.sxd.Road2Immortal;
import com.sollera.ios.sxd.tools.md5.PIMd5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.cocos2dx.lib.PIResourceControler;

public class PIResourcePlistMd5 extends ResolvingBase{
private String listName = "resource_file"; 
private String md5Name = "resource_file";
public  String newmd5;
/**
 * Defaults to true, so a check that never completes is treated as a newer list.
 */
public boolean  haveNewMd5 = true;
public PIResourcePlistMd5(String filename) {
	String addStrmd5 = filename + ".md5";
	String addStrlist = filename + ".json";
	request = ResolvingBase. getRemoteURI("file" + addStrmd5);
	listName = listName+addStrlist;
	md5Name = md5Name+addStrmd5;
}
@Override
public int getData() {	
	int result = 0;
	try {	
	URL myURL = new URL(request);
    HttpURLConnection httpConnection = (HttpURLConnection) myURL.openConnection();
    InputStream input = httpConnection.getInputStream();
    File downloadDir = new File(Road2Immortal.rootFile + "/.temp");
    downloadDir.mkdirs();
    File saveFile = new File(downloadDir, md5Name);
    FileOutputStream out = new FileOutputStream(saveFile);  
    byte[] buffer = new byte[1024];  
    int bufferLength=0;  
    try {
    while ((bufferLength = input.read(buffer)) > 0) {  
         out.write(buffer, 0, bufferLength);  
    }  
    } finally {
    out.close();
    input.close(); 
    }
    //read md5
    newmd5 = PIResourceControler.readData(saveFile).trim();
    File plistFile = new File(downloadDir, listName);
    String oldmd5 = PIMd5.generateMd5(plistFile.getPath());
    // Equal hashes mean the local list is current, so no new list is needed.
    if (newmd5.equals(oldmd5))
    	haveNewMd5 = false;
    else 
    	haveNewMd5 = true;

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
}
