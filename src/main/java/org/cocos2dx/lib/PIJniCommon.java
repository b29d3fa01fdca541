/*
 * Static bridge between native code and the Android side. It answers native queries with memory,
 * storage, network and identity data, mostly as byte arrays in the platform default charset. It
 * also forwards requests to the main activity, the account kit and the pay screens. Nearly every
 * method reaches the app through the static Road2Immortal.context, so that must be set before any
 * call, and several methods cast it to Road2Immortal. A lazily created Handler carries the
 * stop-and-alert request onto its own thread, where a dialog pauses the GL view until the player
 * goes on or quits.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import com.sollera.ios.sxd.PIAccountKitDef;
import com.sollera.ios.sxd.PIAccountKitDelegateUnion;
import com.sollera.ios.sxd.PIConfig;
import com.sollera.ios.sxd.PIGameInfo;
import com.sollera.ios.sxd.R;
import com.sollera.ios.sxd.Road2Immortal;
import com.sollera.ios.sxd.tools.DeviceUtils;
import com.sollera.ios.sxd.tools.json.ResolvingBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PIJniCommon {
	/**
	 * Holds the dialog shown by stopAndALert so its button listeners can dismiss it; both
	 * listeners set it back to null afterwards.
	 */
	public static AlertDialog dialog;
	/**
	 * Message code that the shared handler maps to stopAndALert.
	 */
	public static final int STOP_GAME_ALERT = 1001;
	/**
	 * True for two seconds after show_toast displays its toast, blocking further toasts in that
	 * window.
	 */
	private static boolean isShowToast = false;
	public static Handler handler;
	static final String TAG = "PIJniCommon";
	/**
	 * Creates the handler on the first call and reuses it afterwards. The Handler(Callback)
	 * constructor binds to the calling thread's Looper, so the first caller decides which thread
	 * runs stopAndALert; that thread needs a Looper, and because a dialog is built there it should
	 * be the UI thread.
	 */
	public static Handler instancehandler() {
		if (handler == null) {
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case STOP_GAME_ALERT:
						stopAndALert();
						break;

					default:
						break;
					}
					// Returning false leaves the message unconsumed, so the Handler's own
					// handleMessage also runs, which by default does nothing.
					return false;
				}
			});
		}
		return handler;
	}
	/**
	 * Call early on the UI thread so the handler is bound there before stopAndShowDialog posts to
	 * it.
	 */
	public static void init(){
		instancehandler();
	}
	public static void trackView (String ViewName){
		Log.i("view name", ViewName);
	}
	
	public static void trackInfo(String info) {
		ResolvingBase.sendTrack(info);
	}
	
	public static void trackEvent(String Category, String Action, String Label, long Value){
	}
	
	public static void trackTransaction(String transactionIdentifier, String productIdentifier, String category, double priceMicros, long quantity){
	}
	
	/**
	 * Requires Road2Immortal.context to be a Road2Immortal instance; any other context throws
	 * ClassCastException here.
	 */
	public static void sendAccounterOtherOrder(int charge) {
		
		((Road2Immortal) Road2Immortal.context).sendAccounterOtherOrder(charge);
	}
	
	public static void printMemoryInfo () {
		Activity act = (Activity)Road2Immortal.context;
		ActivityManager activityManager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
		// getActMemInfo yields the first entry of the running-process list, and only that entry's
		// pid is measured.
		ActivityManager.RunningAppProcessInfo ai = getActMemInfo(act);

		int[] pids = new int[1];
		pids[0] = ai.pid;

		// One MemoryInfo comes back per requested pid, so with a single pid the loop body runs
		// once; the figures are in kilobytes.
		Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
		for(Debug.MemoryInfo pidMemoryInfo: memoryInfoArray) {
			Log.i(TAG, String.format("** MEMINFO in pid %d [%s] **\n",pids[0],ai.processName));
			Log.i(TAG, " pidMemoryInfo.getTotalPrivateDirty(): " + pidMemoryInfo.getTotalPrivateDirty() + "KB\n");
			Log.i(TAG, " pidMemoryInfo.getTotalPss(): " + pidMemoryInfo.getTotalPss() + "KB\n");
			Log.i(TAG, " pidMemoryInfo.getTotalSharedDirty(): " + pidMemoryInfo.getTotalSharedDirty() + "KB\n");
		}
		
		Log.i(TAG, " Divice Total memory:" + getTotalMem_Str(act));
		Log.i(TAG, " Divice Remain memory:" + getAvailMem_Str(act));
	}
	
	/**
	 * Builds a one-line memory summary for native code: the process figures, then the device's.
	 */
	public static byte[] getPrintMemoryInfo() {
		Activity act = (Activity)Road2Immortal.context;
		ActivityManager activityManager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo ai = getActMemInfo(act);

		int[] pids = new int[1];
		pids[0] = ai.pid;

		Debug.MemoryInfo pidMemoryInfo = activityManager.getProcessMemoryInfo(pids)[0];
		
		// Each part ends in "KB/" so the fields stay separated once the available and total parts
		// are appended.
		String memUseStr = 	"PSS: " + pidMemoryInfo.getTotalPss() + "KB/" +
											"PrivateDirty: " + pidMemoryInfo.getTotalPrivateDirty() + "KB/" +
											"SharedDirty: " + pidMemoryInfo.getTotalSharedDirty() + "KB/";

		long avaliMemTotal = getAvailMem_Long(act);
		// Example: availMem 1,610,919,936 bytes gives mb = 1536 and kb = (1,610,919,936 −
		// 1,610,612,736) / 1024 = 300, so the text reads "Available: 1536MB 300KB/ ".
		long mb = avaliMemTotal / 1024 / 1024;
		long kb = (avaliMemTotal - (1024 * mb * 1024)) / 1024;
		memUseStr	 +=	"Available: " + mb + "MB " + kb + "KB/ " 
		+ "Total: " + getTotalMem_Str(act);
		// Encoded with the platform default charset for the native caller.
		return memUseStr.getBytes();
	}
	
	/**
	 * Parses /proc/meminfo into a map from field name to a readable size. If the file can't be
	 * opened, the IOException is printed and an empty map is returned.
	 */
	public static HashMap<String,String> getMemoryInfo(Context mContext) { 
		HashMap<String, String> hmMeminfo = new HashMap<String, String>();
		
		String meminfoPath = "/proc/meminfo";
		
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(meminfoPath);
			br = new BufferedReader(fr, 4096);
			
			String lineStr;

			while ((lineStr = br.readLine()) != null) {
				// "MemTotal:  3809036 kB" splits into three tokens; the colon is cut from the
				// name, and 3809036 × 1024 bytes is formatted with the given context. Lines
				// without exactly three tokens, such as ones with no unit, are skipped.
				String[] lineItems = lineStr.split("\\s+");
				if (lineItems != null && lineItems.length == 3) {
					String itemName = lineItems[0].substring(0, lineItems[0].length()-1);
					Log.i("itemName", itemName);
					long itemMemory = (Long.valueOf(lineItems[1]).longValue()) * 1024;
					String itemValue = Formatter.formatFileSize(mContext, itemMemory);
					
					// A repeated field name overwrites the earlier value.
					hmMeminfo.put(itemName, itemValue);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the BufferedReader also closes the FileReader it wraps.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

		Log.i("getMemoryInfo", hmMeminfo.toString());
		return hmMeminfo;
	}
	
	/**
	 * True only for the MEDIA_MOUNTED state; a read-only mount reports a different state and gives
	 * false.
	 */
	public static boolean hasSDCard() {  
        return Environment.getExternalStorageState()      
                .equals(Environment.MEDIA_MOUNTED);  
	}
	
	/**
	 * 获得当前可用内存，返回系统尚未分配使用的剩余可用内存
	 * @return 剩余可用内存的long型数据
	 */
	public static long getAvailMem_Long(Activity act) {
		ActivityManager activityManager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		// availMem is a byte count.
		return info.availMem;
	}
	
	/**
	 * 获得当前可用内存，返回系统尚未分配使用的剩余可用内存
	 * @return 剩余可用内存的描述字符串
	 */
	public static String getAvailMem_Str(Activity act) {
		ActivityManager activityManager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		// Same figure as getAvailMem_Long, turned into display text by Formatter.
		return Formatter.formatFileSize(act.getBaseContext(), info.availMem);
	}
	
	/**
	 * 获得系统总内存，返回系统总内存的long型数值
	 * @return 系统总内存的long型数值
	 */
	public static long getTotalMem_Long() {
		String path = "/proc/meminfo";
		long initial_memory = 0;
		try {
			FileReader localFileReader = new FileReader(path);
			BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
			// Reads only the first line and takes its second token as kilobytes; "MemTotal:
			// 3809036 kB" gives 3,900,452,864 bytes.
			initial_memory = Long.valueOf(localBufferedReader.readLine().split("\\s+")[1]).longValue() * 1024;
			localBufferedReader.close();

		} catch (IOException e) {
		}
		// Stays 0 when the file can't be read.
		return  initial_memory;
	}
	
	/**
	 * 获得系统总内存，返回系统总内存的描述字符串
	 * @param act 
	 * @return 系统总内存的描述字符串
	 */
	public static String getTotalMem_Str(Activity act) {
		String path = "/proc/meminfo";
		long initial_memory = 0;
		try {
			FileReader localFileReader = new FileReader(path);
			BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
			initial_memory = Long.valueOf(localBufferedReader.readLine().split("\\s+")[1]).longValue() * 1024;
			localBufferedReader.close();

		} catch (IOException e) {
		}
		// Same parsing as getTotalMem_Long; a read failure leaves 0, which is still formatted and
		// returned.
		return Formatter.formatFileSize(act.getBaseContext(), initial_memory);
	}
	
	
	
	/**
	 * 获得当前进程的相关内存信息
	 */
	public static ActivityManager.RunningAppProcessInfo getActMemInfo(Activity act) {  
        ActivityManager am = (ActivityManager)act.getSystemService(Context.ACTIVITY_SERVICE);  
        // Returns the first entry the ActivityManager reports, and callers use its pid as the
        // process to measure.
        return am.getRunningAppProcesses().get(0);
    }
	
 	public static byte[] getCacheDir() {
		// The trailing slash lets the native side append a file name directly.
		return (Road2Immortal.resDir.getAbsolutePath() + "/").getBytes();
	}
	
	public static native void reconnect();
	public static native void sendStartPractice();
	public static native int couldStartPractice();
	public static native void jniOnLowMemory();
	/**
	 * continueGame is the call made when the player chooses to go on from the stop dialog.
	 */
	public static native void continueGame();
	public static native boolean isInGameLoading();
	public static native void webviewCallbackLoadUrl(byte[] url, byte[] content);
	public static native int getJniLocalVersion();
	public static native String getJniShortVersion();
	public static native byte[] swapData(byte[] buf, boolean en);
	public static native void decodeJXR(byte[]buf);

	public static long getTotalInternalMemorySize() { 
        File path = Environment.getDataDirectory(); 
        StatFs stat = new StatFs(path.getPath()); 
        long blockSize = stat.getBlockSize(); 
        long totalBlocks = stat.getBlockCount(); 
        // getBlockSize and getBlockCount return int, but both are held in long, so the product is
        // computed in long and a large partition does not wrap.
        return totalBlocks * blockSize; 
	} 
	
	/**
	 * These identity getters hand the helpers' strings to the native side as bytes in the default
	 * charset.
	 */
	public static byte[] getUniqueAppUUID() {
		return DeviceUtils.getUniqueAppUUID().getBytes();
	}
	
	public static byte [] getUniqueDeviceUUID() {
		return DeviceUtils.getUniqueDeviceId().getBytes();
	}
	
	public static byte [] getUniqueAndroidUUID() {
		return Road2Immortal.getUniqueAndroidId().getBytes();
	}
	
	public static byte [] getUniqueMacAddress() {
		return PIGameInfo.getMacAddress().getBytes();
	}
	
	
	public static byte [] getUniqueID() {
		return PIGameInfo.getUniqueID().getBytes();
	}
	
	public static byte[] getResourceURI() {
		return PIConfig.baseUrl.getBytes();
	}
	
	public static byte[] getDeviceModel(){
		
		return PIGameInfo.getDeviceModel().getBytes();
	}
	
	public static byte[] getPromSource(){
		
		return PIGameInfo.getPromSource().getBytes();
	}
	
	public static byte[] getAdpath(){
		return PIGameInfo.getAdpath().getBytes();
	}
	
	/**
	 * Returns 2 when Wi-Fi is connected, 3 when only mobile data is connected, and 1 when neither
	 * is. Returns 0 when there is no context, no ConnectivityManager, or a lookup throws. Wi-Fi is
	 * checked first, so with both connected the result is 2.
	 */
	public static int  getNetState(){
		int state = 0;
		try {
            if(Road2Immortal.context != null) {
                ConnectivityManager conMan = (ConnectivityManager) Road2Immortal.context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (conMan != null) {
                    NetworkInfo networkInfoWIFI = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo networkInfo3G = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if(networkInfoWIFI != null && networkInfoWIFI.isConnected()) {
                        state = 2;
                    } else if(networkInfo3G != null && networkInfo3G.isConnected()) {
                        state = 3;
                    } else {
                        state = 1;
                    }
                }
            }
        } catch (Exception e) {
            state = 0;
        }
		return state;
	}
	
	public static void show_toast() {
		// Example: a call at 0 ms shows the toast and sets the flag, a call at 1500 ms does
		// nothing, and after the timer fires at 2000 ms the next call shows it again.
		if (!isShowToast) {
			((Road2Immortal)Road2Immortal.context).show_toast("正在努力加载...");
			isShowToast = true;
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				
				@Override
				public void run() {
					// Runs on the Timer's own thread, not the UI thread.
					reSetState();
					// Cancelling from inside the one-shot task ends the Timer's background thread.
					timer.cancel();
					
				}
			};
			timer.schedule(task, 2000);
		}
	}
	
	private static void reSetState() {
		isShowToast = false;
	}
	
	/**
	 * Posts rather than calling stopAndALert directly, so the dialog is built on the handler's
	 * thread whatever thread calls this.
	 */
	public static void stopAndShowDialog() {
		PIJniCommon.instancehandler().sendEmptyMessage(STOP_GAME_ALERT);
	}
	
	/**
	 * "Go on" resumes the GL view and calls continueGame; "quit" calls
	 * Cocos2dxActivity.killAllProcess. Must run on a thread that can show dialogs, which is why
	 * stopAndShowDialog routes through the handler.
	 */
	public static void stopAndALert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Road2Immortal.context);
		builder.setPositiveButton(Road2Immortal.getResString(R.string.go_on), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons dismiss through the static field, so it must have been set by the
				// show() call below before any button is clicked.
				PIJniCommon.dialog.dismiss();
				Road2Immortal.mGLView.onResume();
				continueGame();
				PIJniCommon.dialog = null;
			}
		});
		builder.setNegativeButton(Road2Immortal.getResString(R.string.quit), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PIJniCommon.dialog.dismiss();
				Cocos2dxActivity.killAllProcess();
				PIJniCommon.dialog = null;
			}
		});
		builder.setTitle(Road2Immortal.getResString(R.string.use_3g));
		builder.setMessage(Road2Immortal.getResString(R.string.use_3g_paraphrase));
		dialog = builder.show();
		// Rendering is paused only once the dialog is up.
		Road2Immortal.mGLView.onPause();
	}
	
	public static void WebViewOpenExtUrl(String webUrl) {
		Uri uri = Uri.parse(webUrl);
		Intent it  = new Intent(Intent.ACTION_VIEW,uri);
		// The flag is set before the launch, so it is true even when no app can open the URL and
		// the exception is only logged.
		Road2Immortal.inAccountCenter = true;
		try {
			Road2Immortal.context.startActivity(it);
		} catch (ActivityNotFoundException ex) {
			// no applications can handle it ok
			Log.i("open web", "<<< web " + ex.toString());
		}
	}
	public static String getPropertyOfKey(String property) {
		return PIAccountKitDef.PIUserDefault.getStringOfKey(property);
	}
	
	public static void setPropertyOfKey(String property,String desc){
		PIAccountKitDef.PIUserDefault.setStringOfKey(property, desc);
	}
	
	/**
	 * Exceptions from the account kit are printed and swallowed, so the caller gets no error.
	 */
	public static void showPurchaseUI(String paramGID, String paramParamsString) {
		try{
			PIAccountKitDelegateUnion.instance().showPurchaseUI(paramGID, paramParamsString);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showAccountCenter() {
		try {
			PIAccountKitDelegateUnion.instance().showAccountCenter();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void accountLogout(){
		try{
			PIAccountKitDelegateUnion.instance().logout();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static byte[] getLianyun() {
		return PIGameInfo.getLianyun().getBytes();
	}
	
	public static void doLogin(){
		// Does nothing when no account object exists or it is already logged in, so login starts
		// only from a logged-out state.
		if(null != Road2Immortal.account_s && !Road2Immortal.account_s.is_login()){
			Road2Immortal.account_s.login();
		}
	}
	
	/**
	 * Unlike the calls above, these extension-button calls let account kit exceptions reach the
	 * caller. The getters below take a long index and narrow it to int with a plain cast before
	 * forwarding.
	 */
	public static int getSystemPanelExtButtonCount(){
		return PIAccountKitDelegateUnion.instance().getSystemPanelExtButtonCount();
	}
	
	public static String getSystemPanelExtButtonImgFileName(long idxExtButton){
		return PIAccountKitDelegateUnion.instance().getSystemPanelExtButtonImgFileName((int)idxExtButton);
	}
	
	public static String getSystemPanelExtButtonImgPlist(long idxExtButton){
		return PIAccountKitDelegateUnion.instance().getSystemPanelExtButtonImgPlist((int)idxExtButton);
	}
	
	public static String getSystemPanelExtButtonText(long idxExtButton){
		return PIAccountKitDelegateUnion.instance().getSystemPanelExtButtonText((int)idxExtButton);
	}
	
	public static void systemPanelExtButtonCallback(long idxExtButton){
		PIAccountKitDelegateUnion.instance().systemPanelExtButtonCallback((int)idxExtButton);
	}
	
	public static String getJniAppName(){
		// Prefers the NAME_OF_PLATFORM manifest meta-data entry. If the entry is absent, the
		// meta-data bundle is null (that NullPointerException lands in the generic catch), or the
		// package lookup fails, the nameofplatform string resource is returned instead.
		String result = null;
		try {
			ApplicationInfo  appInfo = Road2Immortal.context.getPackageManager()
					.getApplicationInfo(Road2Immortal.context.getPackageName(), PackageManager.GET_META_DATA);
			result = appInfo.metaData.getString("NAME_OF_PLATFORM");
			if (result != null)
				return result;
		} catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return Road2Immortal.context.getString(R.string.nameofplatform);
	}
	
	public static void startLianyunPay(String plantform,String uuid,String sid, String token
				, String client_ver, String player_name_in_url, String server_name){
		// the session token is left out of the log
		Log.e("sxd",plantform+";"+uuid+";"+sid+";"+"***"+";"+client_ver+";"+player_name_in_url+";"+server_name);
		// Each platform code maps to its own intent action, started with the same six extras,
		// token included. An unrecognised code starts nothing, and equals makes the match
		// case-sensitive.
		if(plantform.equals("sxda_hw")){
			Intent intent = new Intent("sxdshowhuaweipayAct");
			intent.putExtra("uuid",uuid);
			intent.putExtra("sid",sid);
			intent.putExtra("token",token);
			intent.putExtra("client_ver",client_ver);
			intent.putExtra("player_name_in_url",player_name_in_url);
			intent.putExtra("server_name",server_name);
			Road2Immortal.context.startActivity(intent);
		}else if(plantform.equals("sxda_az")){
			Intent intent = new Intent("sxdshowAZpayAct");
			intent.putExtra("uuid",uuid);
			intent.putExtra("sid",sid);
			intent.putExtra("token",token);
			intent.putExtra("client_ver",client_ver);
			intent.putExtra("player_name_in_url",player_name_in_url);
			intent.putExtra("server_name",server_name);
			Road2Immortal.context.startActivity(intent);
		}else if(plantform.equals("sxda_mm9c")){
			Intent intent = new Intent("sxdshowmm9cpayAct");
			intent.putExtra("uuid",uuid);
			intent.putExtra("sid",sid);
			intent.putExtra("token",token);
			intent.putExtra("client_ver",client_ver);
			intent.putExtra("player_name_in_url",player_name_in_url);
			intent.putExtra("server_name",server_name);
			Road2Immortal.context.startActivity(intent);
		}else if(plantform.equals("sxda_9cjz")){
			Intent intent = new Intent("sxdshow9cjzpayAct");
			intent.putExtra("uuid",uuid);
			intent.putExtra("sid",sid);
			intent.putExtra("token",token);
			intent.putExtra("client_ver",client_ver);
			intent.putExtra("player_name_in_url",player_name_in_url);
			intent.putExtra("server_name",server_name);
			Road2Immortal.context.startActivity(intent);
		}else if(plantform.equals("sxda_jzsony")){
			Intent intent = new Intent("sxdshowjzsonypayAct");
			intent.putExtra("uuid",uuid);
			intent.putExtra("sid",sid);
			intent.putExtra("token",token);
			intent.putExtra("client_ver",client_ver);
			intent.putExtra("player_name_in_url",player_name_in_url);
			intent.putExtra("server_name",server_name);
			Road2Immortal.context.startActivity(intent);
		}else if(plantform.equals("sxda_jztel")){
			Intent intent = new Intent("sxdshowjztelpayAct");
			intent.putExtra("uuid",uuid);
			intent.putExtra("sid",sid);
			intent.putExtra("token",token);
			intent.putExtra("client_ver",client_ver);
			intent.putExtra("player_name_in_url",player_name_in_url);
			intent.putExtra("server_name",server_name);
			Road2Immortal.context.startActivity(intent);
		}else if(plantform.equals("sxda_zg")){
			Intent intent = new Intent("sxdshowzhenggaopayAct");
			intent.putExtra("uuid",uuid);
			intent.putExtra("sid",sid);
			intent.putExtra("token",token);
			intent.putExtra("client_ver",client_ver);
			intent.putExtra("player_name_in_url",player_name_in_url);
			intent.putExtra("server_name",server_name);
			Road2Immortal.context.startActivity(intent);
		}
	}

    /**
     * Road2Immortal's main handler takes COPY_MSG with the text to copy in msg.obj.
     */
    public static void copy(String str) {
        // Message.obtain reuses a pooled message instead of allocating a new one.
        Message msg = Message.obtain();
        msg.obj = str;
        msg.what = Road2Immortal.COPY_MSG;
        ((Road2Immortal)Road2Immortal.context).getMainHandler().sendMessage(msg);
    }
    /**
     * Forwards straight to the activity, which again must be a Road2Immortal instance.
     */
    public static void openWebView(String url, int width, int height, int height_top) {
        ((Road2Immortal)Road2Immortal.context).openWebview(url, width, height, height_top);
    }
}
