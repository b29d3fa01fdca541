/*
 * Shows a settings list that wipes the app's stored data on the device. onCreate builds the rows
 * and the adapter. onStart broadcasts two shutdown requests, reads the version name, resolves the
 * internal and external files directories and resets the per-visit flags. Each checkable row
 * toggles its checkbox and, when it becomes checked, starts one cleanup: account data or resource
 * removal on a background thread, or md5 file removal in place. Background runs report through the
 * static handler, which shows or dismisses a progress dialog and updates the last-tapped checkbox;
 * all shared state lives in static fields.
 */
package com.sollera.ios.sxd;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Road2ImmortalSetting extends ListActivity {

	/**
	 * Rows shown by SettingAdapter, rebuilt on each initItemData call.
	 */
	public static List<PISettingItem> itemslist;
	/**
	 * Each flag is set once its cleanup starts and is checked by the row listeners so a repeated
	 * tap starts no second run; onStart clears them, and a failing background run clears its own
	 * flag again.
	 */
	public static boolean hasCleanData = false;
	public static boolean hasCleanRes = false;
	public static boolean hasCleanMD5 = false;
	/**
	 * Underscore plus versionName, e.g. "1.2" gives "_1.2", so the resource folder becomes
	 * ".Resources_1.2"; it stays empty until onStart reads it.
	 */
	public static String versionCode = "";

	/**
	 * Checkbox of the row tapped most recently; the handler enables, disables and checks only this
	 * one.
	 */
	public static CheckBox checkbox;
	/**
	 * Both directories are assigned by setDirs and are used as the roots of every cleanup.
	 */
	public static File phoneDir;
	public static File sdcardDir;
	
	public static ProgressDialog dialog;
	public static Context context;
	public static Resources global_resources;
	public static ListView listview;
	public static Button btn_clean;
	public static SettingAdapter adapter;

	/**
	 * Message codes for mhandler, sent from the cleanup methods.
	 */
	public static final int CLEAN_START = 0;
	public static final int CLEAN_OVER = 1;
	public static final int CLEAN_ERROR = 2;

	@Override
	protected void onStart() {
		super.onStart();
		
		killMainActivity();
		killMainService();
		
		try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = "_" + pinfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// context was assigned in onCreate, which runs before onStart.
		setDirs(context);

		// Re-enables the last-tapped checkbox and clears all three flags, so each visit can run
		// each cleanup again.
		if (checkbox != null) {
			checkbox.setEnabled(true);
			checkbox.setChecked(false);
		}
		hasCleanData = false;
		hasCleanRes = false;
		hasCleanMD5 = false;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored statically before initItemData, because getResString, the handler and the adapter
		// all read it.
		context = Road2ImmortalSetting.this;
		global_resources = getResources();
		dialog = new ProgressDialog(context);
		listview = getListView();
		// A transparent cache hint keeps the list background visible while scrolling.
		listview.setCacheColorHint(0);
		// initItemData creates the adapter, so it must run before setAdapter.
		initItemData();
		listview.setAdapter(adapter);
	}

	/**
	 * 通知主进程关闭界面
	 */
	private void killMainActivity()
	{
		Intent service_intent = new Intent();
		service_intent.setAction(PIBroadcastReceiver.ACTION_KILL_YOURSELF);
		service_intent.setData(Uri.parse("file://sdacrd/"));
		sendBroadcast(service_intent);
	}
	
	/**
	 * 通知主进程关闭服务
	 */
	private void killMainService() {
		
		Intent service_intent = new Intent();
		service_intent.setAction(PIBroadcastReceiver.ACTION_KILL_SERVICE);
		service_intent.setData(Uri.parse("file://sdacrd/"));
		sendBroadcast(service_intent);
		
	}
	
	private void initItemData() {
		itemslist = new ArrayList<PISettingItem>();
		
		ApplicationInfo appInfo = null;
        // Kept as the fallback when the metadata lookup fails; a missing key gives null, trim
        // throws, and the catch leaves this default.
        String nameOfPlatform = "sxda";
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
			        context.getPackageName(), PackageManager.GET_META_DATA);
			nameOfPlatform = appInfo.metaData.getString("NAME_OF_PLATFORM").trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The reset-account row is left out only for the "sxda_tx" platform.
		if (!nameOfPlatform.equals("sxda_tx")) {
			itemslist.add(new PISettingItem(getResString(R.string.setting_reset_account),getResString(R.string.setting_reset_account_paraphrase),new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// v is the tapped row, so this finds that row's own checkbox and makes it the
					// one the handler updates.
					checkbox = (CheckBox)v.findViewById(R.id.checkBox1);
						if (checkbox != null) {
							// Tapping a checked row only unchecks it; nothing already deleted is
							// restored.
							if (checkbox.isChecked()) {
								checkbox.setChecked(false);
							} else {
								checkbox.setChecked(true);
								if (!hasCleanData) {
									hasCleanData = true; // set before the thread runs, so a second tap starts none
									startClean(true);
								}
							}
						}
					
					
				}
			}));
		}
		itemslist.add(new PISettingItem(getResString(R.string.setting_recheck_res),getResString(R.string.setting_recheck_res_paraphrase),new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
					checkbox = (CheckBox)v.findViewById(R.id.checkBox1);
					if (checkbox != null) {
						if (checkbox.isChecked()) {
							checkbox.setChecked(false);
						} else {
							checkbox.setChecked(true);
							// Runs on the UI thread with no dialog; startCleanFileMd5 sets
							// hasCleanMD5 itself.
							if (!hasCleanMD5) {
								startCleanFileMd5();
							}
						}
					}
				
				
			}
		}));
		itemslist.add(new PISettingItem(getResString(R.string.setting_delete_res),getResString(R.string.setting_delete_res_paraphrase),new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					checkbox = (CheckBox)v.findViewById(R.id.checkBox1);
					if (checkbox != null) {
						if (checkbox.isChecked()) {
							checkbox.setChecked(false);
						} else {
							checkbox.setChecked(true);
							// Runs on a background thread; hasCleanRes is set inside cleanDataRes
							// once the thread starts.
							if (!hasCleanRes) {
								startCleanRes(true);
							}
						}
					}

				
			}
		}));

		try {
		PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		
		// Read-only row with no checkbox or listener, e.g. versionName "1.2" and versionCode 5
		// show "V1.2 (Build 5)".
		itemslist.add(new PISettingItem(getResString(R.string.version_num), "V"+pinfo.versionName + " (Build "+pinfo.versionCode+")", false));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		adapter = new SettingAdapter();

	}
	
	/**
	 * Falls back to the stored context when the cached Resources are missing, so context must
	 * already be set.
	 */
	public static String getResString(int id) {
		if (global_resources == null)
			global_resources = context.getResources();
		return global_resources.getString(id);
	}

	/**
	 * CLEAN_START shows the dialog and disables the checkbox, CLEAN_OVER re-enables and checks it,
	 * and CLEAN_ERROR re-enables and unchecks it; the last two also show a toast and dismiss the
	 * dialog if it is showing.
	 */
	public static Handler mhandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case CLEAN_START:

				dialog.setTitle(getResString(R.string.deleting));
				dialog.setMessage(getResString(R.string.wait));
				dialog.show();
				if (checkbox != null) {
					checkbox.setChecked(false);
					checkbox.setEnabled(false);
				}
				break;
			case CLEAN_OVER:

				if (checkbox != null) {
					checkbox.setEnabled(true);
					checkbox.setChecked(true);
				}

				Toast.makeText(context, getResString(R.string.finish),
						Toast.LENGTH_SHORT).show();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case CLEAN_ERROR:

				if (checkbox != null) {
					checkbox.setEnabled(true);
					checkbox.setChecked(false);
				}

				Toast.makeText(context, getResString(R.string.error_occurred),
						Toast.LENGTH_SHORT).show();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}

			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/**
	 * With isUsingAsync true the work runs on a new thread and failures post CLEAN_ERROR; with
	 * false it runs on the caller's thread and a failure only clears the flag.
	 */
	public static void startClean(final boolean isUsingAsync) {
		if (isUsingAsync) {
			Thread ClearThread = new Thread(new Runnable() {

				public void run() {
					try {
						cleanData(isUsingAsync);
					} catch (Exception e) {
						mhandler.sendEmptyMessage(CLEAN_ERROR);
						hasCleanData = false;
						e.printStackTrace();
					}
				}
			});

			ClearThread.start();

		} else {
			try {
				cleanData(isUsingAsync);
			} catch (Exception e) {
				hasCleanData = false;
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes only the files directly inside the two ".md5s" folders; subfolders and the folders
	 * themselves remain.
	 */
	public static void startCleanFileMd5() {
		File temp = new File(phoneDir,".Resources"+versionCode+"/.md5s");
		Road2ImmortalSetting.delAllFileNotFolder(temp);
		File temp1 = new File(sdcardDir,".Resources"+versionCode+"/.md5s");
		Road2ImmortalSetting.delAllFileNotFolder(temp1);
		hasCleanMD5 = true;
		
	}

	public static void startCleanRes(final boolean isUsingAsync) {
		if (isUsingAsync) {
			Thread ClearThread = new Thread(new Runnable() {

				public void run() {
					try {
						cleanDataRes(isUsingAsync);
					} catch (Exception e) {
						mhandler.sendEmptyMessage(CLEAN_ERROR);
						hasCleanRes = false;
						e.printStackTrace();
					}
				}
			});

			ClearThread.start();

		} else {
			try {
				cleanDataRes(isUsingAsync);
			} catch (Exception e) {
				mhandler.sendEmptyMessage(CLEAN_ERROR);
				hasCleanRes = false;
				e.printStackTrace();
			}
		}

	}

	/**
	 * Order: CLEAN_START, the flag, user files, then the data directories, whose method posts
	 * CLEAN_OVER.
	 */
	public static void cleanData(boolean isUsingAsync) {
		if (isUsingAsync) {
			mhandler.sendEmptyMessage(CLEAN_START);
		}
		hasCleanData = true;
		cleanData_user();
		cleanData_Data(isUsingAsync);
	}

	public static void cleanData_Data(boolean isUsingAsync) {

		// Each call empties a root directory but keeps its current ".Resources" folder, which the
		// resource cleanup handles.
		cleanData_other(phoneDir);
		cleanData_other(sdcardDir);
		if (isUsingAsync) {
			mhandler.sendEmptyMessage(CLEAN_OVER);
		}

	}

	public static void cleanData_other(File file) {
		cleanDataDirs(file);
	}

	public static void cleanData_user() {
		// These files sit in the parent of getFilesDir, the app's data directory.
		cleanDataDir(new File(phoneDir.getParentFile(), "PIUserDefault.dat"));
		cleanDataDir(new File(phoneDir.getParentFile(), "PIUserDefault2.dat"));
		// An empty "to_logout.dat" marker is created after the user files are removed; a failed
		// creation is only logged.
		File to_logout = new File(phoneDir.getParentFile(), "to_logout.dat");
		try {
			to_logout.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Removes everything inside shared_prefs while keeping the folder itself.
		cleanDataDirs(new File(phoneDir.getParentFile(), "shared_prefs"));

	}

	public static void cleanDataRes(boolean isUsingAsync) {
		if (isUsingAsync) {
			mhandler.sendEmptyMessage(CLEAN_START);
		}
		hasCleanRes = true;
		cleanData_Res();
	}

	/**
	 * Tries suffixes 0, 1, 2… until a name is free, e.g. ".Resources_1.2" becomes
	 * ".Resources_1.20", or ".Resources_1.21" if that already exists, then renames and posts
	 * CLEAN_OVER.
	 */
	public static File renameFile(File file) {
		int index = 0;
		File newFile = null;
		while (index >= 0) {
			newFile = new File(file.getParentFile(), file.getName() + index);
			if (newFile.exists()) {
				index++;
			} else {
				index = -1;
			}
		}
		if (newFile == null) {
			newFile = new File(file.getParentFile(), file.getName() + "_NULL");
		}
		file.renameTo(newFile);
		mhandler.sendEmptyMessage(CLEAN_OVER);
		Log.w("rename", newFile.getPath());
		return newFile;
	}

	public static void cleanData_Res() {

		// The folder is renamed first, freeing the original path, and then the renamed copy is
		// emptied and removed.
		File temp = renameFile(new File(phoneDir, ".Resources" + versionCode));
		cleanDataDirs(temp);
		cleanDataDir(temp);

		temp = renameFile(new File(sdcardDir, ".Resources" + versionCode));
		cleanDataDirs(temp);
		cleanDataDir(temp);

	}

	/**
	 * Deletes every child of file except the ".Resources"+versionCode subfolder, keeping file
	 * itself; listFiles gives null when file is not a readable directory, which is only logged.
	 */
	public static void cleanDataDirs(File file) {
		if (file != null) {
			Log.w("cleanDataDirs:",file.getPath());
			final File protectDir = new File(file, ".Resources" + versionCode);
			final FileFilter ff = new FileFilter() {
				public boolean accept(File dir) {
					return !dir.getPath().equals(protectDir.getPath()); // 排除受保护的资源目录
				}
			};
			File[] files = file.listFiles(ff);
			if (files != null){
	
				for (int i = 0; i < files.length; i++) { // 过虑后的files
					if(files[i].exists()){
						if(files[i].isDirectory()){
							delFolder(files[i]);
						}else{
							delFile(files[i]);
						}
					}
				}
			}else{
				Log.w("files not exist ",file.getPath());
			}
		}
	}

	/**
	 * Removes a single file, or a folder together with all its contents.
	 */
	public static void cleanDataDir(File saveDir) {
		if (saveDir != null && saveDir.exists()) {
			if (saveDir.isDirectory())
				delFolder(saveDir);
			else
				delFile(saveDir);
		} else {
			Log.w("file not exist", saveDir == null ? "null" : saveDir.getPath());
		}
	}

	public static void setDirs(Context curContext) {
		phoneDir = curContext.getFilesDir();
		Log.i("phoneDir path: ", phoneDir.getPath());

		// When external storage is not mounted, sdcardDir keeps its earlier value.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdcardDir = curContext.getExternalFilesDir(null);
			Log.i("sdcardDir path: ", sdcardDir.getPath());

		}

	}

	public static void delFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
			Log.w("delete file path: ", file.getPath());
		}
	}

	/**
	 * Empties the folder first, since File.delete removes only empty directories; exceptions are
	 * printed and swallowed.
	 */
	public static void delFolder(File file) {
		try {
			delAllFile(file); // 删除完里面所有内容
			delFile(file); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recursive: files are deleted, and each subfolder is emptied and then removed through
	 * delFolder, which empties it a second time before deleting it.
	 */
	public static void delAllFile(File file) {
		if (file.exists() && file.isDirectory()) {
			String[] tempList = file.list();
			File temp = null;
			for (int i = 0; i < tempList.length; i++) {
				// Both branches resolve to the same child, since File(parent, child) tolerates a
				// leading separator.
				if (file.getPath().endsWith(File.separator)) {
					temp = new File(file, tempList[i]);
				} else {
					temp = new File(file, File.separator + tempList[i]);
				}
				if (temp.isFile()) {
					delFile(temp);
				}
				if (temp.isDirectory()) {
					delAllFile(new File(file, "/" + tempList[i]));
					delFolder(new File(file, "/" + tempList[i]));
				}
			}
		}
	}
	
	/**
	 * Non-recursive: deletes only the plain files in this folder.
	 */
	public static void delAllFileNotFolder(File file) {	
		if (file.exists() && file.isDirectory()) {
			String[] tempList = file.list();
			File temp = null;
			for (int i = 0; i < tempList.length; i++) {
					temp = new File(file, tempList[i]);
					if (temp.isFile()) {
						temp.delete();
					}
			}
		}
	}

	/**
	 * Row model; useCheckBox defaults to true and listener to null unless passed in.
	 */
	private class PISettingItem {
		String title = null; // 标题
		String summary = null; // 简述
		boolean useCheckBox = true;
		View.OnClickListener listener = null;
		
		public PISettingItem(String title, String summary) {
			this.title = title;
			this.summary = summary;
			useCheckBox = true;
			listener = null;
		}

		public PISettingItem(String title, String summary, View.OnClickListener listener) {
			this.title = title;
			this.summary = summary;
			useCheckBox = true;
			this.listener = listener;
		}
		
		public PISettingItem(String title, String summary, boolean useCheckBox) {
			this.title = title;
			this.summary = summary;
			this.useCheckBox = useCheckBox;
			listener = null;
		}
		
		public PISettingItem(String title, String summary, boolean useCheckBox,View.OnClickListener listener) {
			this.title = title;
			this.summary = summary;
			this.useCheckBox = useCheckBox;
			this.listener = listener;
		}
	}

	/**
	 * Reads the static itemslist directly, so rows change only when initItemData rebuilds the list
	 * and the adapter.
	 */
	private class SettingAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public int getCount() {
			return itemslist.size();
		}

		public Object getItem(int position) {
			return itemslist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The inflater is fetched lazily on the first getView call and reused afterwards.
			if (mInflater == null) {
				mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.setting_item, null);
			}

			// Tags the row with its position as a string.
			convertView.setTag(position + "");

			PISettingItem tempItem = itemslist.get(position);

			if (tempItem != null) {
				TextView tv_content = (TextView) convertView.findViewById(R.id.textView1);
				TextView tv_content2 = (TextView) convertView.findViewById(R.id.textView2);
				CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkBox1);

				// The row's own click handler is the item's listener, which finds the checkbox
				// inside that row.
				if (tempItem.listener != null) {
					convertView.setOnClickListener(tempItem.listener);
				}

				tv_content.setText(tempItem.title);
				if(tempItem.summary == null){
					tv_content2.setVisibility(View.GONE);
				}else{
					tv_content2.setVisibility(View.VISIBLE);
					tv_content2.setText(itemslist.get(position).summary);
				}
				
				if (tempItem.useCheckBox) {
					checkbox.setVisibility(View.VISIBLE);
				} else {
					checkbox.setVisibility(View.GONE);
				}

			}else{
				// A null item hides the row instead of filling in its views.
				convertView.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

}
