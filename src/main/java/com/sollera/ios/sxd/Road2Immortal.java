package com.sollera.ios.sxd;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.conversiontracking.GoogleConversionPing;
import com.sollera.android.sxd.AccountCenter;
import com.sollera.android.sxd.AccountKit;
import com.sollera.ios.sxd.tools.DataRWUtil;
import com.sollera.ios.sxd.tools.HttpCallback;
import com.sollera.ios.sxd.tools.HttpRequestUtils;
import com.sollera.ios.sxd.tools.PIDefaultExceptionHandler;
import com.sollera.ios.sxd.tools.PIInterfaceLastTrack;
import com.sollera.ios.sxd.tools.PILastTrack;
import com.sollera.ios.sxd.tools.PITipTexts;
import com.sollera.ios.sxd.tools.json.PIResouceItem;
import com.sollera.ios.sxd.tools.json.ResolvingBase;
import com.sollera.ios.sxd.tools.md5.PIMd5;
import com.sollera.ios.sxd.view.PIProgressBar;
import com.pixonic.breakpadintergation.CrashHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.DownloadResource;
import org.cocos2dx.lib.PIJniCommon;
import org.cocos2dx.lib.PINotificationControler;
import org.cocos2dx.lib.PIVideoPlayer;
import org.cocos2dx.lib.PIWebControler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Road2Immortal extends Cocos2dxActivity implements PIInterfaceLastTrack {
    public static final int Action_RetryForCheckUpdate = 0;
    public static final int Action_RetryForDownloadBasePatch = 1;
    public static final int READY_TO_DOWNLOAD_ALL = 7;
    public static final int KILL_ALL = 13;
    public static final int CHANGE_PROGRESS = 1;
    public static final int CHANGE_STATUS = 6;
    public static final int GO_CHANGE = 3;
    public static final int GO_READY = 4;
    public static final int READY = 5;
    public static final int START_GAME = 2;
    public static final int SECOEND_PROGRESS = 9;
    public static final int CHANGE_STATUS_ZIP = 14;
    public static final int CHANGE_PROGRESS_MAX = 15;
    public static final int CHANGE_INIT_ZIP = 16;
    public static final int LOAD_URL = 12;
    public static final int CREATE_SURFACE_FAILD = 18;
    public static final int LOGIN = 20;
    public static final int CHANGE_TIPS = 21;
    public static final int CHANGE_BACK = 22;
    public static final int BTN_LOGIN_SHOW = 23;
    public static final int BTN_START_SHOW = 24;
    public static final int DELAY_STARTGAME = 10;
    public static final int AC_ORDER = 33;
    public static final int SHOWRETRYDLG_MSG = 34;
    public static final int SHOWPROGDLG = 35;
    public static final int DISMISSPROGDLG = 36;
    public static final int SHOWEXITDLG = 37;
    public static final int DO_FINISH = 32;
    public static final int COPY_MSG = 39;
    public static final int RETRY_DOWNLOAD_DAT = 40;
    public static final int SHOU_UPDATE_MSG = 41;
    public static final int SET_ANNOUNCEMENT_MSG = 42;
    public static final int SHOW_NEW_VERSION_PROMPT_MSG = 43;
    public static final int DELAY_ACTION = 30;
    public static final int SHOW_TOAST = 31;
    public static final int REFRESH_NOTI = 11;
    public static AccountKit account_s;
    public static boolean isInGame = false;
    public static boolean noInWIFI = false;
    public static boolean couldUse3G = false;
    public static File md5CacheDir = null;
    public static File rootFile = null;
    public static File resDir = null;
    public static File cacheDir = null;
    public static File nomedia = null;
    public static int usingSDCard = 0;
    public static AlertDialog dialog;
    public static AlertDialog netDialog;
    static Road2Immortal Road2Immortal_webView = null;
    public static TextView textView;
    public static File logDir;
    public static PIProgressBar progressbar;
    public static int progress = 0;
    public static AssetManager assetMng;
    public static Context context;
    public static Button btn_start;
    public static Button btn_login;
    public static TextView text_tips;
    public static TextView guestLogin = null;
    public static TextView text_gonggao;
    public static RelativeLayout layout_2;
    public static Cocos2dxEditText mGLEdit;
    public static Cocos2dxGLSurfaceView mGLView;
    public static String runid;
    public static boolean isActivityVisible = true;
    public static boolean hasPatch = false;
    public static boolean couldStart = false;
    public static boolean downloaderHasInit = false;
    public static boolean startNoti = false;
    public static boolean canStart = false;
    public static boolean canLogin = false;
    public static String noti_text;
    public static String url;
    public static int noti_max = 100;
    public static int noti_progress = 0;
    public static String downloadStatus = "";
    public static Road2ImmortalServiceInterface binder = null;
    public static int dm_width = 0;
    public static int dm_height = 0;
    public static TextView textView_status;
    public static boolean isCharging = false;
    public static Resources global_resources;
    public static RelativeLayout loadingLayout;
    String nameOfPlatform;
    protected static int retryCount = 0;
    public final int REFRESH_TIME = 3000;
    public final int REFRESH_TIME_ZIP = 1000;
    public final boolean DEBUG = true;
    public ImageView download_background_current_old;
    public ImageView download_background_current_new;
    public ImageView download_background1;
    public ImageView download_background2;
    public Handler mainhandler;
    Timer delayStartTimer;
    TimerTask delayStartTask;
    PIScreenDisplayWH dm;
    LayoutInflater mInflater;
    float scale_x;
    float scale_y;
    private boolean alreadylogin;
    private TimerTask backTask;
    private Timer backTimer;
    private boolean dologindone;
    private Thread thread_patch;
    private Thread thread_base;
    private TimerTask tipsTask;
    private Timer tipsTimer;
    private ScreenListener screenLis;
    private boolean isAlertDialogOn;
    private boolean isReadyToStartTheGame;
    private int TIPS_TIME = 5000;
    private int BACK_TIME = 5000;

    public Road2Immortal() {
        isAlertDialogOn = false;
        isReadyToStartTheGame = false;
        delayStartTimer = null;
        mainhandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case CHANGE_PROGRESS:
                        progressbar.setProgress((int) DownloadResource.loadSize);
                        String status_text = "/" + DownloadResource.downloadTotalFileSize()
                                + " "
                                + ((DownloadResource.getDownloadSpeed().length() != 0) ? ("  " + DownloadResource.getDownloadSpeed() + "/s") : "");
                        textView.setText(getResString(R.string.res) + ": " + DownloadResource.downloadedFileSize() + status_text);
                        textView_status.setText(downloadStatus);
                        noti_text = getResString(R.string.res) + ": " + DownloadResource.downloadedFileSize() + status_text;

                        noti_max = DownloadResource.totalFileSize;
                        noti_progress = (int) DownloadResource.loadSize;

                        break;
                    case GO_CHANGE:
                        if (!accountKit().is_login()) {
                            guestLogin.setVisibility(View.VISIBLE);
                        }
                        progressbar.setMax(100);
                        progressbar.setProgress(progressbar.getMax());
                        if (btn_login.getVisibility() == View.VISIBLE) {
                            noti_text = getResString(R.string.res_ready_login);
                        } else {
                            noti_text = getResString(R.string.res_ready_game);
                        }
                        couldStart = true;
                        noti_max = 100;
                        noti_progress = 100;
                        textView.setText(noti_text);
                        textView_status.setText(getResString(R.string.runable));
                        textView_status.setTextColor(Color.parseColor("#00f300"));
                        doLoginDone();
                        isReadyToStartTheGame = true;
                        mainhandler.sendEmptyMessage(DELAY_STARTGAME);
                        break;
                    case START_GAME:
                        if (!isInGame && !isAlertDialogOn && isActivityVisible && couldStart) {
                            initAndStartGame();
                        }
                        break;
                    case READY:
                        textView_status.setText(getResString(R.string.runable));
                        couldStart = true;
                        doLoginDone();
                        break;
                    case GO_READY:
                        mainhandler.sendEmptyMessage(GO_CHANGE);
                        autoStartGame(3000);
                        break;
                    case CHANGE_STATUS:
                        textView_status.setText(downloadStatus);
                        break;
                    case CHANGE_INIT_ZIP:
                        noti_text = getResString(R.string.prepare_zip);
                        textView.setText(noti_text);
                        break;
                    case CHANGE_TIPS:
                        text_tips.setText(PITipTexts.generate());
                        break;
                    case BTN_LOGIN_SHOW:
                        btn_start.setVisibility(View.INVISIBLE);
                        btn_login.setVisibility(View.VISIBLE);
                        canStart = false;
                        canLogin = true;
                        break;
                    case BTN_START_SHOW:
                        btn_start.setVisibility(View.VISIBLE);
                        btn_login.setVisibility(View.INVISIBLE);
                        guestLogin.setVisibility(View.INVISIBLE);
                        autoStartGame(5000);
                        canStart = true;
                        canLogin = false;
                        break;
                    case LOAD_URL:
                        PIWebDialog.loadUrl(url);
                        url = null;
                        PIWebActivity.data = null;
                        break;
                    case KILL_ALL:
                        Cocos2dxActivity.killAllProcess();
                        break;
                    case CREATE_SURFACE_FAILD:
                        ifSurfaceCreatedFaild();
                        break;
                    case LOGIN:
                        if (!accountKit().is_login()) {
                            accountKit().login();
                        }
                        break;
                    case DELAY_STARTGAME:
                        if (delayStartTimer == null) {
                            delayStartTimer = new Timer();
                            delayStartTask = new TimerTask() {

                                public void run() {
                                    if (accountKit().is_login()) {
                                        if (!canStart) {

                                            mainhandler.sendEmptyMessage(BTN_START_SHOW);
                                            mainhandler.sendEmptyMessage(GO_CHANGE);
                                        }
                                        delayStartTimer.cancel();
                                        delayStartTimer = null;
                                    } else {
                                        if (!canLogin) {
                                            mainhandler.sendEmptyMessage(BTN_LOGIN_SHOW);
                                            mainhandler.sendEmptyMessage(GO_CHANGE);
                                            delayStartTimer.cancel();
                                            delayStartTimer = null;
                                        }
                                    }
                                    if (isInGame && delayStartTimer != null) {
                                        try {
                                            delayStartTimer.cancel();
                                            delayStartTimer = null;
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            };
                            delayStartTimer.schedule(delayStartTask, 500, 500);
                        }
                        break;
                    case REFRESH_NOTI:
                        PINotificationControler.setNotificationText(noti_text);
                        PINotificationControler.setNotificationProgress(noti_max, noti_progress);
                        PINotificationControler.refresh();
                        break;
                    case AC_ORDER:
                        accountKit().otherOrder(msg.arg1);
                        break;
                    case SHOWRETRYDLG_MSG:
                        showRetryExitDlg(msg.arg1, msg.arg2, (String) msg.obj);
                        break;
                    case SHOWEXITDLG:
                        showExitDlg(msg.arg1, (String) msg.obj);
                        break;
                    case SHOWPROGDLG:
                        showProgressDlg(R.string.warm_prompt, msg.arg1 == 0 ? R.string.loading : msg.arg1);
                        break;
                    case DISMISSPROGDLG:
                        dismissProgDlg();
                        break;
                    case DO_FINISH:
                        doFinish();
                        break;
                    case COPY_MSG:
                        copy((String) msg.obj);
                        break;
                    case RETRY_DOWNLOAD_DAT:
                        downloadBasePatchVersionJson();
                        break;
                    case SHOU_UPDATE_MSG:
                        showUpdateDlg(msg.arg1 == 0);
                        break;
                    case SET_ANNOUNCEMENT_MSG:
                        setAnnouncement((String) msg.obj);
                        break;
                    case SHOW_NEW_VERSION_PROMPT_MSG:
                        showUpdatePrompt();
                        break;
                    case DELAY_ACTION:
                        delayActionAfterLoadingViewInit();
                        break;
                    case SHOW_TOAST:
                        show_toast(msg);
                        break;
                }

                return false;
            }
        });
    }

    public static String getUniqueAndroidId() {
        String androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidid == null) {
            androidid = "nullandroidid";
        }
        return androidid;
    }

    public Handler getMainHandler() {
        return mainhandler;
    }

    //复制功能
    public void copy(String content) {

        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        cmb.setText(content.trim());
        show_toast("已复制到剪切板");
    }


    public void show_toast(String message) {
        Message msg = new Message();
        msg.what = SHOW_TOAST;
        msg.obj = message;
        mainhandler.sendMessage(msg);
    }

    private void show_toast(Message msg) {
        Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
    }

    static {
        System.loadLibrary("game");
    }

    private boolean isOfficialVersion() {
        if (PIGameInfo.getLianyun().equals("sxda")) {
            return true;
        }
        return false;
    }

    private boolean isAuto() {
        if (getLianyun().equals("sxda_fh") || getLianyun().equals("sxda_91") || getLianyun().equals("sxda_w37") || getLianyun().equals("sxda_kr") || getLianyun().equals("sxda_duoku")) {
            return false;
        }
        return true;
    }

    private void autoLogin(final int time) {
        if (!isOfficialVersion()) {
            Thread thread = new Thread(new Runnable() {

                public void run() {
                    try {
                        Thread.sleep(time);
                        if (!canStart) {
                            if (canLogin) {
                                mainhandler.sendEmptyMessage(LOGIN);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }, "autoLogin");
            if (isAuto()) {
                thread.start();
            }
        }
    }

    private void autoStartGame(final int time) {
        Thread thread_start = new Thread(new Runnable() {

            public void run() {
                boolean flag = true;
                boolean isOfficial = isOfficialVersion();
                while (flag) {
                    try {
                        Thread.sleep(time);
                        if (isOfficial) {

                            if (btn_start.isEnabled() && isActivityVisible) {
                                mainhandler.sendEmptyMessage(START_GAME);
                            }
                            flag = !isInGame;
                            continue;
                        }
                        if (btn_start.getVisibility() == View.VISIBLE && btn_start.isEnabled() && isActivityVisible) {
                            flag = false;
                            mainhandler.sendEmptyMessage(START_GAME);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        if (accountKit().is_login()) {
            thread_start.start();
        }
    }

    private void doLoginDone() {
        if (!dologindone) {
            btn_start.setEnabled(true);
            ResolvingBase.sendTrack("android:finishlogin");
            dologindone = true;
        }
    }

    private void alreadyLogin() {
        if (!alreadylogin) {
            ResolvingBase.sendTrack("android:alreadylogin");
            alreadylogin = true;
        }
    }

    private void initSplashAct() {
        accountKit().otherOrder(AccountCenter.AC_SPLASH);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        PIDefaultExceptionHandler defaultExceptionHandler = new PIDefaultExceptionHandler();
        defaultExceptionHandler.init(this);
        Road2Immortal_webView = this;
        assetMng = getAssets();
        DataRWUtil.init(context);
        runid = getResString(R.string.nameofplatform) + System.nanoTime();
        dologindone = false;
        alreadylogin = false;
        isOut = false;
        global_resources = getResources();
        initSplashAct();
        noti_text = getResString(R.string.preparing);
        ResolvingBase.sendTrack("android:startapp");
        PIConfig.checkBaseUrl();
        int version_sdk = Integer.parseInt(Build.VERSION.SDK);
        Log.e("sxd", "sdk version:" + version_sdk);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (!info.processName.contains("com.sollera.ios.sxd")) {
                am.killBackgroundProcesses(info.processName);
                Log.d("sxd", "### kill background info.processName:" + info.processName);
            }
        }

        setLoadingView();

        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                mainhandler.sendEmptyMessage(DELAY_ACTION);
            }
        };
        timer.schedule(task, 1000);

    }

    private void delayActionAfterLoadingViewInit() {
        Uri a_url = getIntent().getData();
        if (a_url != null) {
            url = a_url.toString();
            mainhandler.sendEmptyMessage(LOAD_URL);
        } else {
            url = "file:///android_asset/initWeb.html";
            PIWebDialog.loadUrl(url);
            PIWebDialog.closeWebView();
        }
        registerReceiver();
        setDirs();
        PINotificationControler.init();

        CrashHandler.init();
        CrashHandler.getInstance().UploadDumpFile();
        autoLogin(5000);
    }

    public void showWifiDialog(final boolean firsh) {

        Log.e("showWifiDlg", "" + firsh);
        if (PIJniCommon.getNetState() == 2 || couldUse3G) {
            noInWIFI = false;
            if (netDialog != null && netDialog.isShowing())
                netDialog.dismiss();
            if (firsh) {
                startDownLoad();
            } else {
                if (!downloaderHasInit) {
                    initDownloader();
                    startRefreshNoti();
                }
            }
        } else {
            String text = getResString(R.string.no_wifi);
            noInWIFI = true;
            AlertDialog.Builder netDialogBuilder = new AlertDialog.Builder(context).setTitle(text).setMessage(getResString(R.string.no_wifi_paraphrase)).setPositiveButton(getResString(R.string.go_on), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    noInWIFI = false;
                    couldUse3G = true;
                    dialog.dismiss();
                    if (firsh) {
                        startDownLoad();
                    } else {
                        if (!downloaderHasInit) {
                            initDownloader();
                            startRefreshNoti();
                        }
                    }
                }
            }).setNegativeButton(getResString(R.string.quit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ((Road2Immortal) context).finish();
                }
            }).setCancelable(false);
            if (netDialog == null) {
                netDialog = netDialogBuilder.show();
            } else {
                if (!netDialog.isShowing()) {
                    netDialog.show();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("onStart", "onStart");
        Uri a_url = getIntent().getData();
        if (a_url != null) {
            url = a_url.toString();
            System.out.println("purchase onStart: " + url);
            mainhandler.sendEmptyMessage(LOAD_URL);
        }
    }

    public static String getResString(int id) {
        if (global_resources == null) {
            global_resources = context.getResources();
        }
        String res = global_resources.getString(id);
        if (res == null || res.equals("")) {
            res = "N/A";
        }
        return res;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("onStop", "onStop");
        if (!isAppOnForeground()) {
            isAppForeground = false;
        }
    }

    private void initDownloader() {
        Log.e("initDownloader:", "TAG");
        checkVersionForUpdate();
    }

    public void checkVersionForUpdate() {

        HttpCallback handler = new HttpCallback() {

            public void onFailure(int type, String content) {
                Log.e("checkversion httpError", context.getResources().getString(type) + "content:" + content);
                if (retryCount < 3) {
                    checkVersionForUpdate();
                    retryCount++;
                } else {
                    retryCount = 0;
                    Message msg = Message.obtain();
                    msg.what = SHOWRETRYDLG_MSG;
                    msg.arg1 = Action_RetryForCheckUpdate;
                    msg.arg2 = type;
                    msg.obj = content;
                    mainhandler.sendMessage(msg);
                }
            }

            public void onSuccess(String content) {
                Log.e("checkverison", content);
                retryCount = 0;
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int errorCode = jsonObject.getInt("error");
                    if (errorCode == 0) {
                        int client_version = jsonObject.getInt("client_version");

                        if (1 == client_version) {
                            String downloadUrl = jsonObject.getString("url");
                            if (!DataRWUtil.readBooleanFromSpf("" + PIJniCommon.getJniLocalVersion())) {
                                PIConfig.latestApkDownloadUrl = downloadUrl;
                                Message msg = Message.obtain();
                                msg.what = SHOU_UPDATE_MSG;
                                msg.arg1 = 1;
                                mainhandler.sendMessage(msg);
                            } else {
                                DataRWUtil.writeStrToSpf(PIConfig.latestApkDownloadUrl_spf_key, downloadUrl);
                                DataRWUtil.commit();
                                mainhandler.sendEmptyMessage(SHOW_NEW_VERSION_PROMPT_MSG);
                                downloadBasePatchVersionJson();
                            }
                        } else {
                            if (2 == client_version) {
                                String downloadUrl = jsonObject.getString("url");
                                PIConfig.latestApkDownloadUrl = downloadUrl;
                                Message msg = Message.obtain();
                                msg.what = SHOU_UPDATE_MSG;
                                msg.arg1 = 0;
                                mainhandler.sendMessage(msg);
                            } else {
                                DataRWUtil.writeBooleanToSpf("" + PIJniCommon.getJniLocalVersion(), false);
                                DataRWUtil.writeStrToSpf(PIConfig.latestApkDownloadUrl_spf_key, "");
                                DataRWUtil.commit();
                                downloadBasePatchVersionJson();
                            }
                        }
                    } else {
                        Log.e("checkforupdate errorCode", "" + errorCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.obj = e.getMessage();
                    msg.what = SHOWEXITDLG;
                    msg.arg1 = R.string.parse_error;
                    mainhandler.sendMessage(msg);
                }
            }
        };
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("app", "sxda_hd_xm".equals(PIGameInfo.getLianyun()) ? "sxda_xm" : PIGameInfo.getLianyun()));
        params.add(new BasicNameValuePair("version", "" + PIJniCommon.getJniLocalVersion()));
        HttpRequestUtils.httpClientPost("https://api.game-service.example/v1/account/check_update", params, handler);
    }

    private void showRetryExitDlg(final int action, int message, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(getResString(R.string.retry), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (action == Action_RetryForCheckUpdate) {
                    checkVersionForUpdate();
                } else if (action == Action_RetryForDownloadBasePatch) {
                    downloadBasePatchVersionJson();
                }
                isAlertDialogOn = false;
            }
        });
        builder.setNegativeButton(getResString(R.string.quit), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                isAlertDialogOn = false;
                exitActivityBySelf();
                finish();
            }
        });
        builder.setTitle(getResString(R.string.error));
        builder.setMessage(getResString(message) + "\n" + (content == null ? "" : content));
        isAlertDialogOn = true;
        builder.setCancelable(false);
        builder.show();
        dialog = builder.create();
    }

    private void showProgressDlg(int title, int msg) {
        if (progressDlg == null) {
            progressDlg = new ProgressDialog(this);
        }
        dismissProgDlg();
        progressDlg.setMessage(getString(msg));
        progressDlg.setTitle(getString(title));
        progressDlg.setIndeterminate(false);
        progressDlg.setCancelable(false);
        progressDlg.show();
    }

    private void dismissProgDlg() {
        if (progressDlg != null && progressDlg.isShowing())
            progressDlg.dismiss();
    }

    private void showExitDlg(int type, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setNegativeButton(getResString(R.string.quit), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                isAlertDialogOn = false;
                exitActivityBySelf();
                finish();
            }
        });
        builder.setTitle(getResString(R.string.error));
        builder.setMessage(getResString(type) + "\n" + (content == null ? "" : content));
        isAlertDialogOn = true;
        builder.setCancelable(false);
        builder.show();
        dialog = builder.create();
    }

    private ProgressDialog progressDlg;

    private void showUpdateDlg(final boolean isForceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(getResString(R.string.update), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                isAlertDialogOn = false;
                if (!TextUtils.isEmpty(PIConfig.latestApkDownloadUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PIConfig.latestApkDownloadUrl));
                    startActivity(intent);
                    exitActivityBySelf();
                    finish();
                } else {
                    exitActivityBySelf();
                    finish();
                }
            }
        });
        builder.setNegativeButton(getResString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                isAlertDialogOn = false;
                if (isForceUpdate) {
                    exitActivityBySelf();
                    finish();
                } else {
                    dialog.dismiss();
                    if (!TextUtils.isEmpty(PIConfig.latestApkDownloadUrl)) {
                        DataRWUtil.writeBooleanToSpf("" + PIJniCommon.getJniLocalVersion(), true);
                        DataRWUtil.writeStrToSpf(PIConfig.latestApkDownloadUrl_spf_key, PIConfig.latestApkDownloadUrl);
                        DataRWUtil.commit();
                        mainhandler.sendEmptyMessage(SHOW_NEW_VERSION_PROMPT_MSG);
                    }
                    if (isReadyToStartTheGame) {
                        mainhandler.sendEmptyMessage(DELAY_STARTGAME);
                    }
                    downloadBasePatchVersionJson();
                }
            }
        });
        builder.setTitle(getResString(R.string.has_new_version));
        builder.setMessage(getResString(R.string.dongloadTip) + "\n" + getResString(R.string.version_suggest));
        isAlertDialogOn = true;
        builder.setCancelable(false);
        builder.show();
        dialog = builder.create();
    }

    protected void showUpdatePrompt() {
        TextView textView = new TextView(this);
        textView.setText(getString(R.string.new_version));
        textView.setTextColor(getResources().getColor(R.color.game_text_white));
        textView.setTextSize(15);
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, textView_status.getId());
        params.alignWithParent = true;
        params.setMargins(0, 0, 0, (int) (150 * scale_y));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        Drawable d = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.update_status_bg));
        textView.setBackgroundDrawable(d);
        textView.setPadding(10, 10, 10, 30);
        textView.setLayoutParams(params);
        if (loadingLayout != null) {
            loadingLayout.addView(textView);
        }
        textView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String url = DataRWUtil.readStrFromSpf(PIConfig.latestApkDownloadUrl_spf_key);
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });
    }

    public void downloadBasePatchVersionJson() {
        DownloadResource.reset();
        downloadStatus = getResString(R.string.get_res_list);
        mainhandler.sendEmptyMessage(CHANGE_STATUS);

        Log.w("piconfig.httpbasepatchjsonfile url", "https://api.game-service.example/patch/getResourceList");

        String profile = getAssetString("profile.txt");
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("project", getLianyun());
            postParams.put("version", PIGameInfo.getGameVersionName());
            postParams.put("versionID", PIJniCommon.getJniLocalVersion());
            if (profile != null) {
                postParams.put("profile", profile);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestUtils.httpPost("https://api.game-service.example/patch/getResourceList", postParams.toString(), new HttpCallback() {

            public void onSuccess(String content) {
                Log.e("downloadpatchbase json:", content);
                new Thread(new Runnable() {

                    public void run() {
                        retryCount = 0;
                        File versionJsonFile = new File(resDir.getAbsolutePath() + "/" + PIConfig.versionJson);
                        if (versionJsonFile.exists()) {
                            versionJsonFile.delete();
                        }
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(versionJsonFile);
                            try {
                                fileOutputStream.write(content.getBytes());
                            } finally {
                                fileOutputStream.close();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Message msg = Message.obtain();
                            msg.obj = "read or write version.json error";
                            msg.arg1 = R.string.lose_file;
                            msg.what = SHOWEXITDLG;
                            mainhandler.sendMessage(msg);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Message msg = Message.obtain();
                            msg.arg1 = R.string.lose_file;
                            msg.obj = "read or write version.json error";
                            msg.what = SHOWEXITDLG;
                            mainhandler.sendMessage(msg);
                        }
                        JSONObject jsonObject = null;
                        JSONArray patchs = new JSONArray();
                        JSONArray assets = new JSONArray();
                        try {
                            jsonObject = new JSONObject(content);
                            JSONObject content1 = jsonObject.getJSONObject("content");
                            assets = content1.getJSONArray("index");
                            patchs = content1.getJSONArray("patchList");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message msg = Message.obtain();
                            msg.arg1 = R.string.parse_error;
                            msg.obj = "parse version.json error:" + e.getMessage();
                            msg.what = SHOWEXITDLG;
                            mainhandler.sendMessage(msg);

                        }

                        if (PIConfig.isDebug()) {
                            checkAssetRes(assets);
                        } else {
                            checkPatchRes(patchs);
                            Message msg = Message.obtain();
                            msg.arg1 = R.string.verify_file;
                            msg.what = SHOWPROGDLG;
                            mainhandler.sendMessage(msg);
                            checkAssetFileInAsset(assets);
                            mainhandler.sendEmptyMessage(DISMISSPROGDLG);
                        }
                        if (!needReloadRes) {
                            mainhandler.sendEmptyMessage(GO_READY);
                        }
                    }
                }).start();
            }

            public void onFailure(int type, String content) {
                if (retryCount < 3) {
                    downloadBasePatchVersionJson();
                    retryCount++;
                } else {
                    retryCount = 0;
                    show_toast(context.getResources().getString(type));
                    String[] names = resDir.list();
                    boolean datFileExsit = false;
                    if (names != null) {
                        for (String string : names) {
                            if (string.contains(".dat")) {
                                mainhandler.sendEmptyMessage(GO_READY);
                                datFileExsit = true;
                                break;
                            }
                        }
                    }
                    if (!datFileExsit) {
                        Message msg = Message.obtain();
                        msg.arg1 = type;
                        msg.obj = content;
                        msg.what = SHOWEXITDLG;
                        mainhandler.sendMessage(msg);
                    }
                }

            }
        });

    }

    public void checkAssetFileInAsset(JSONArray assets) {
        for (int i = 0; i < assets.length(); i++) {
            JSONObject jsonObject;
            try {
                jsonObject = assets.getJSONObject(i);
                String assetFilename = jsonObject.getString("actualName");
                File asseFile = new File(resDir.getAbsolutePath() + "/" + assetFilename);
                if (!isInsideResDir(asseFile)) {
                    continue;
                }
                if (!asseFile.exists()) {
                    try {
                        assetMng.open("asset.dat").close();
                        if (copyAssetsDat2Path(context, "asset.dat", resDir.getAbsolutePath(), assetFilename)) {
                            continue;
                        } else {
                            HttpRequestUtils.sendVerifyFailed("copying File " + "verifyed fail");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    PIResouceItem item = new PIResouceItem();
                    item.setFileName(assetFilename);
                    item.setForReload(false);
                    downloadBase(item);
                    needReloadRes = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getAssetString(String fileName) {
        InputStream in;
        try {
            in = assetMng.open(fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line = br.readLine();
            br.close();
            return line;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "lite";
    }

    public void checkAssetRes(JSONArray assets) {
        for (int i = 0; i < assets.length(); i++) {
            try {
                JSONObject jsonObject = assets.getJSONObject(i);
                String assetFilename = jsonObject.getString("actualName");
                File patchFile = new File(resDir.getAbsolutePath() + "/" + assetFilename);
                if (!isInsideResDir(patchFile)) {
                    continue;
                }
                if (patchFile.exists()) {
                    patchFile.delete();
                }
                PIResouceItem item = new PIResouceItem();
                item.setFileName(assetFilename);
                item.setRemoteFileName("asset.dat");
                item.setForReload(true);
                downloadBase(item);
                needReloadRes = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void checkPatchRes(JSONArray patchs) {
        for (int i = 0; i < patchs.length(); i++) {
            try {
                String value = patchs.getString(i);
                File patchFile = new File(resDir.getAbsolutePath() + "/" + value);
                if (!isInsideResDir(patchFile)) {
                    continue;
                }
                if (!patchFile.exists()) {
                    PIResouceItem item = new PIResouceItem();
                    item.setFileName(value);
                    item.setForReload(false);
                    downloadPatch(item);
                    needReloadRes = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected boolean needReloadRes = false;
    private boolean isAppForeground = true;

    private static boolean isInsideResDir(File file) {
        try {
            String base = resDir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies an asset file to savePath/saveName if it does not exist yet and
     * checks that the copy's md5 is part of saveName.
     */
    public static boolean copyAssetsDat2Path(Context myContext, String ASSETS_NAME, String savePath, String saveName) {
        boolean ret = false;
        String filename = savePath + "/" + saveName;
        File dir = new File(savePath);
        // 如果目录不中存在，创建这个目录
        if (!dir.exists()) {
            dir.mkdir();
        }
        try {
            File file = new File(filename);
            if (!file.exists()) {
                InputStream is = assetMng.open(ASSETS_NAME);
                FileOutputStream fos = new FileOutputStream(filename);
                byte[] buffer = new byte[7168];
                int count = 0;
                try {
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                } finally {
                    fos.close();
                    is.close();
                }
                String md5_str = PIMd5.generateMd5(filename, false);
                if (!TextUtils.isEmpty(md5_str) && saveName.contains(md5_str)) {
                    ret = true;
                }
            } else {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!ret) {
            File file = new File(filename);
            file.delete();
        }
        return ret;
    }

    protected void downloadPatch(final PIResouceItem item) {
        thread_patch = new Thread(new Runnable() {
            public void run() {
                downloadStatus = getResString(R.string.prepare_basic_patch_ing);
                mainhandler.sendEmptyMessage(CHANGE_STATUS);
                DownloadResource.checkAndDownloadRes(mainhandler, item);
            }
        });
        thread_patch.start();
    }

    protected void downloadBase(final PIResouceItem item) {
        downloadStatus = getResString(R.string.prepare_res);
        mainhandler.sendEmptyMessage(CHANGE_STATUS);
        thread_base = new Thread(new Runnable() {
            public void run() {
                downloadStatus = getResString(R.string.get_res_list);
                mainhandler.sendEmptyMessage(CHANGE_STATUS);
                downloadStatus = getResString(R.string.update);
                mainhandler.sendEmptyMessage(CHANGE_STATUS);
                DownloadResource.checkAndDownloadRes(mainhandler, item);
            }
        });
        thread_base.start();
    }

    private void DeleteRecursive(File fileOrDirectory, boolean withSleep) {
        Log.e("delete fileName", fileOrDirectory.getName() + "--filePath:" + fileOrDirectory.getAbsolutePath());
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child, withSleep);
            }
        }
        fileOrDirectory.delete();
        if (withSleep) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    private void DeleteDatFileRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                if (child.getName().contains(".dat")) {
                    child.delete();
                }
            }
        }

    }

    private void DeleteRecursive(File fileDir) {
        Log.e("deleteFile path", fileDir.getAbsolutePath() + "filename" + fileDir.getName());
        if (fileDir.isDirectory())
            for (File child : fileDir.listFiles())
                DeleteRecursive(child);

        else
            fileDir.delete();
    }

    /**
     * 处理储藏文件的目录。
     */
    private void setDirs() {
        rootFile = context.getFilesDir();
        Log.e("path: ", "pipath rootFile:" + rootFile.getPath());
        String versionCode = "";
        try {
            getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = "_" + PIGameInfo.getGameVersionName();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String rootFileLast = DataRWUtil.readStrFromSpf("rootFileLast");
        Log.e("path:", "pipath rootFileLast:" + rootFileLast);
        if (rootFileLast.equals("")) {
            Log.e("path:", "pipath no rootFileLast");
            File path = Environment.getDataDirectory();
            StatFs pstat = new StatFs(path.getPath());
            long pblockSize = pstat.getBlockSize();
            long pavailableBlocks = pstat.getAvailableBlocks();
            long pavailablePhoneSize = pavailableBlocks * pblockSize;
            Log.e("path: ", "pipath availablePhoneSize:" + pavailablePhoneSize + "    = " + pavailablePhoneSize / 1024 / 1024 + "MB   =" + pavailablePhoneSize / 1024 / 1024 / 1024 + "GB");
            if (pavailablePhoneSize < 500 * 1024 * 1024) {
                try {
                    boolean mExternalStorageAvailable = false;
                    String state = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        // We can read and write the media
                        mExternalStorageAvailable = true;
                    }
                    if (mExternalStorageAvailable) {
                        File file = new File("/mnt/sdcard");
                        if (file.exists()) {
                            rootFile = new File("/mnt/sdcard/Android/data/" + context.getPackageName() + "/files");
                        } else {
                            file = new File("/sdcard");
                            if (file.exists()) {
                                rootFile = new File("/sdcard/Android/data/" + context.getPackageName() + "/files");
                            }
                        }
                        if (!rootFile.exists()) {
                            rootFile.mkdirs();
                        }
                        Log.e("path: ", "pipath getExternalFilesDir rootFile:" + rootFile.getPath());
                        usingSDCard = 1;
                    }
                } catch (Exception e) {

                    Log.e("path: ", "pipath error rootFile create faile:" + rootFile.getPath());
                    rootFile = context.getFilesDir();
                    Log.e("path: ", "pipath use rootFile:" + rootFile.getPath());

                    e.printStackTrace();
                }
            }
            DataRWUtil.writeStrToSpf("rootFileLast", rootFile.getAbsolutePath());
            DataRWUtil.commit();
            Log.e("path:", "pipath save rootFileLast:" + rootFile.getAbsolutePath());

        } else {
            Log.e("path:", "pipath have rootFileLast:" + rootFileLast);
            rootFile = new File(rootFileLast);
        }
        Log.e("path:", "pipath Final rootFile:" + rootFile.getAbsolutePath());

        nomedia = new File(rootFile, ".nomedia");
        try {
            nomedia.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("root path: " + rootFile.getPath());
        resDir = new File(rootFile, ".Resources" + versionCode);
        new Thread(new Runnable() {

            public void run() {
                for (File child : rootFile.listFiles()) {
                    if (child.getName().contains(".Resources")) {
                        if (!child.getAbsolutePath().equals(resDir.getAbsolutePath())) {
                            child.renameTo(resDir);
                        }
                    }
                }
                if (!String.valueOf(PIJniCommon.getJniLocalVersion()).equals(DataRWUtil.readStrFromSpf("versioncode"))) {
                    DeleteDatFileRecursive(resDir);
                    DataRWUtil.writeStrToSpf("versioncode", String.valueOf(PIJniCommon.getJniLocalVersion()));
                    DataRWUtil.commit();
                }
                resDir.mkdir();
                nomedia = new File(resDir, ".nomedia");
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cacheDir = new File(resDir, ".Cache");
                cacheDir.mkdir();
                md5CacheDir = new File(resDir, ".md5s");
                md5CacheDir.mkdir();
                logDir = new File(resDir, ".log");
                logDir.mkdir();
            }
        }).start();

        if (usingSDCard != 1) {
            StatFs stat = new StatFs(rootFile.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            long availablePhoneSize = availableBlocks * blockSize;
            if (availablePhoneSize < 500 * 1024 * 1024) {
                new AlertDialog.Builder(this).setTitle(getResString(R.string.notfit)).setMessage(getResString(R.string.notfit_paraphrase)).setNeutralButton(getResString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Cocos2dxActivity.killAllProcess();
                    }
                }).show();
                return;
            }
        }
        Log.e("setDir:", "showWifiDialog:true");
        showWifiDialog(true);
    }

    private void startDownLoad() {
        Log.e("startDownload:", "TAG");
        startRefreshNoti();
        downloaderHasInit = true;
        initDownloader();
    }

    private void startRefreshNoti() {
        Log.e("startRefreshNoti:", "TAG");
        if (!startNoti) {
            Thread thread_noti = new Thread(new Runnable() {

                public void run() {
                    while (!isInGame) {
                        mainhandler.sendEmptyMessage(REFRESH_NOTI);
                        try {
                            Thread.sleep(REFRESH_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            thread_noti.start();
            startNoti = true;
        }
    }

    private void initScreenData() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dm = new PIScreenDisplayWH();
        if (metrics.widthPixels < metrics.heightPixels) {
            dm.widthPixels = metrics.heightPixels;
            dm.heightPixels = metrics.widthPixels;
        } else {
            dm.widthPixels = metrics.widthPixels;
            dm.heightPixels = metrics.heightPixels;
        }
        dm_width = dm.widthPixels;
        dm_height = dm.heightPixels;
        scale_x = dm.widthPixels / 1280.0f;
        scale_y = dm.heightPixels / 800.0f;

        if (dm.widthPixels > 320 && dm.heightPixels > 240) {
            if (dm.widthPixels < 800 && dm.heightPixels < 480) {
                AlertDialog.Builder netDialogBuilder = new AlertDialog.Builder(context).setTitle(getResString(R.string.warm_prompt)).setMessage(getResString(R.string.warm_prompt_paraphrase2)).setPositiveButton(getResString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        terminateProcess();
                    }
                }).setNegativeButton(getResString(R.string.force_go_on), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                netDialogBuilder.show();
            }
        } else {
            AlertDialog.Builder netDialogBuilder = new AlertDialog.Builder(context).setTitle(getResString(R.string.warm_prompt)).setMessage(getResString(R.string.warm_prompt_paraphrase1)).setPositiveButton(getResString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    terminateProcess();
                }
            }).setNegativeButton(getResString(R.string.help), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String url = "http://shop.game-service.example/hotphone_" + getLianyun();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    terminateProcess();
                }
            });
            netDialogBuilder.show();
        }
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class PIScreenDisplayWH {
        public int heightPixels;
        public int widthPixels;
    }

    private void startChangeTips() {
        stopChangeTips();
        tipsTimer = new Timer();
        tipsTask = new TimerTask() {
            public void run() {
                mainhandler.sendEmptyMessage(CHANGE_TIPS);
            }
        };
        tipsTimer.schedule(tipsTask, TIPS_TIME, TIPS_TIME);
    }

    private void stopChangeTips() {
        if (tipsTimer != null) {
            tipsTimer.cancel();
            tipsTimer = null;
            tipsTask = null;
            System.gc();
        }
    }

    private void getAnnoucement() {
        HttpCallback callback = new HttpCallback() {

            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int error = jsonObject.getInt("error");
                    if (error == 0) {
                        String notice = jsonObject.getString("notice");
                        Log.e("getAnnouncement", notice);
                        Message msg = Message.obtain();
                        msg.obj = notice;
                        msg.what = SET_ANNOUNCEMENT_MSG;
                        mainhandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(int type, String msg) {
                Log.e("getannouncement failure", msg);
            }
        };
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("app", "sxda_hd_xm".equals(PIGameInfo.getLianyun()) ? "sxda_xm" : PIGameInfo.getLianyun()));
        HttpRequestUtils.httpClientPost("https://api.game-service.example/v1/account/get_notice", params, callback);
    }

    protected void setAnnouncement(String content) {
        if (text_gonggao != null) {
            text_gonggao.setText(content);
            DataRWUtil.writeStrToSpf(PIConfig.announcement_spf_key, content);
            DataRWUtil.commit();
        }
    }

    @SuppressLint("NewApi")
    public void setLoadingView() {
        setContentView(R.layout.loading);
        initScreenData();
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        imageView.setImageResource(R.drawable.background_1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(imageView, params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageView logo = new ImageView(this);
        logo.setAdjustViewBounds(true);
        logo.setImageResource(R.drawable.k7_logo);
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.rightMargin = 20;
        params.topMargin = 20;
        loadingLayout.addView(logo, params);

        RelativeLayout gonggao_layout = (RelativeLayout) mInflater.inflate(R.layout.gonggao, null);
        params = new RelativeLayout.LayoutParams((int) (dm.heightPixels * 0.7 * 0.9144), (int) (dm.heightPixels * 0.5));
        params.alignWithParent = true;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, (int) (dm.heightPixels * 0.07), (int) (dm.widthPixels * 0.6), 0);
        gonggao_layout.setLayoutParams(params);
        loadingLayout.addView(gonggao_layout);
        LinearLayout gonggaotext = (LinearLayout) mInflater.inflate(R.layout.gonggaotext, null);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.alignWithParent = true;
        params.setMargins((int) (dm.widthPixels * 0.059375), (int) (dm.heightPixels * 0.140625), (int) (dm.widthPixels * 0.059375), (int) (dm.heightPixels * 0.09375));
        gonggaotext.setLayoutParams(params);
        gonggao_layout.addView(gonggaotext);
        text_gonggao = (TextView) gonggaotext.findViewById(R.id.gonggao_tv);
        if (text_gonggao != null) {
            text_gonggao.setTextColor(Color.BLACK);
            text_gonggao.setTextSize(12);
            String noticeStr = DataRWUtil.readStrFromSpf(PIConfig.announcement_spf_key);
            text_gonggao.setText(TextUtils.isEmpty(noticeStr) ? getResString(R.string.notice_defualt) : noticeStr);
        }
        getAnnoucement();

        text_tips = new TextView(context);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.alignWithParent = true;
        params.setMargins(0, (int) (dm.heightPixels * 0.81), 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        text_tips.setLayoutParams(params);
        text_tips.setTextColor(Color.WHITE);
        text_tips.setText(PITipTexts.generate());
        text_tips.setShadowLayer(1, 1, 1, Color.BLACK);
        loadingLayout.addView(text_tips);
        startChangeTips();

        progressbar = new PIProgressBar(context, android.R.attr.progressBarStyleHorizontal, (int) (dm.widthPixels * 0.7), (int) (dm.heightPixels * 0.1125));
        params = new RelativeLayout.LayoutParams((int) (dm.widthPixels * 0.7), (int) (dm.heightPixels * 0.0725));
        params.alignWithParent = true;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, 0, 0, (int) (dm.heightPixels * 0.06));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressbar.setLayoutParams(params);
        loadingLayout.addView(progressbar);

        int offset = 0;
        if (getLianyun().equals("sxda_tr")) {
            btn_start = (Button) mInflater.inflate(R.layout.btn_start_tw, null);
        } else {
            btn_start = (Button) mInflater.inflate(R.layout.btn_start, null);
        }
        params = new RelativeLayout.LayoutParams((int) (dm.widthPixels * 0.289), (int) (dm.heightPixels * 0.11125));
        params.alignWithParent = true;
        params.setMargins(0, 0, (int) (dm.widthPixels * 0.14) + offset, (int) (dm.heightPixels * 0.3));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btn_start.setLayoutParams(params);
        loadingLayout.addView(btn_start);
        btn_start.setEnabled(false);
        btn_start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mainhandler.sendEmptyMessage(START_GAME);
            }
        });

        if (getLianyun().equals("sxda_tr")) {
            btn_login = (Button) mInflater.inflate(R.layout.btn_login_tw, null);
        } else {
            btn_login = (Button) mInflater.inflate(R.layout.btn_login, null);
        }
        params = new RelativeLayout.LayoutParams((int) (dm.widthPixels * 0.289), (int) (dm.heightPixels * 0.11125));
        params.alignWithParent = true;
        params.setMargins(0, 0, (int) (dm.widthPixels * 0.14) + offset, (int) (dm.heightPixels * 0.3));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btn_login.setLayoutParams(params);
        loadingLayout.addView(btn_login);
        btn_login.setEnabled(true);
        btn_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ResolvingBase.sendTrack("android:clicklogin");
                doLogin();
            }
        });
        guestLogin = new TextView(this);
        guestLogin.setTextColor(getResources().getColor(R.color.game_text_white));
        guestLogin.setTextSize(15);
        guestLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        guestLogin.getPaint().setAntiAlias(true);//抗锯齿
        guestLogin.setText("游客试玩 >>");
        if (isOfficialVersion()) {
            loadingLayout.addView(guestLogin);
        }
        params = new RelativeLayout.LayoutParams((int) (dm.widthPixels * 0.289), (int) (dm.heightPixels * 0.11125));
        params.alignWithParent = true;
        params.setMargins(0, 0, 0, (int) (dm.heightPixels * 0.18));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, btn_login.getId());
        guestLogin.setLayoutParams(params);
        guestLogin.setVisibility(View.INVISIBLE);
        guestLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mainhandler.sendEmptyMessage(START_GAME);
            }
        });
        if (accountKit().is_login()) {
            btn_start.setVisibility(View.VISIBLE);
            btn_login.setVisibility(View.INVISIBLE);
            canStart = true;
            canLogin = false;
            alreadyLogin();
        } else {
            btn_start.setVisibility(View.INVISIBLE);
            btn_login.setVisibility(View.VISIBLE);
            canStart = false;
            canLogin = true;
        }
        RelativeLayout textLayout_top = new RelativeLayout(context);
        params = new RelativeLayout.LayoutParams((int) (dm.widthPixels * 0.7 - 40.0f * scale_x), (int) (dm.heightPixels * 0.06125));
        params.alignWithParent = true;
        params.setMargins(0, 0, 0, (int) (10.0f * scale_y));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        textLayout_top.setLayoutParams(params);
        loadingLayout.addView(textLayout_top);

        textView_status = new TextView(context);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView_status.setTextColor(Color.WHITE);
        textView_status.setShadowLayer(1, 1, 1, Color.BLACK);
        params.alignWithParent = true;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textView_status.setLayoutParams(params);
        textView_status.setVisibility(View.GONE);
        textLayout_top.addView(textView_status);

        textView = new TextView(context);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.alignWithParent = true;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Color.WHITE);
        textView.setShadowLayer(1, 1, 1, Color.BLACK);
        textView.setText(getResString(R.string.prepare_res));
        textLayout_top.addView(textView);

        TextView textVersion = new TextView(context);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.alignWithParent = true;
        params.setMargins(0, (int) (5 * scale_x), (int) (5 * scale_x), 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textVersion.setLayoutParams(params);
        textVersion.setTextColor(Color.WHITE);
        textVersion.setTextSize(8);
        textVersion.setShadowLayer(1, 1, 1, Color.BLACK);
        textVersion.setText(PIGameInfo.getGameVersionName() + "(" + PIJniCommon.getJniLocalVersion() + ")");
        loadingLayout.addView(textVersion);
    }

    private void immediatelyLogin() {
        if (getLianyun().equals("sxda_xm")) {
            doLogin();
        }
    }

    private void doLogin() {
        mainhandler.sendEmptyMessage(LOGIN);

    }

    private void setProgressBarFull() {
        progressbar.setMax(100);
        int progess_step = 2;
        int progress = 0;
        while (!isInGame && progress <= 100) {
            try {
                progressbar.setProgress(progress);

                progress += progess_step;
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    public void initAndStartGame() {
        GoogleConversionPing.recordRemarketingPing(getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "on_start_game", null);
        stopChangeTips();
        loadingLayout.setVisibility(View.GONE);
        setContentView(R.layout.game_demo);
        ResolvingBase.sendTrack("android:startgame");
        Thread thread_shutdown_download_theadpool = new Thread(new Runnable() {
            public void run() {
                DownloadResource.terminateDownloaderNow();
            }
        });
        thread_shutdown_download_theadpool.start();

        isInGame = true;
        startBackgroundService();
        PIJniCommon.init();
        layout_2 = (RelativeLayout) findViewById(R.id.layout);
        mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);

        mGLEdit = (Cocos2dxEditText) findViewById(R.id.textField);
        if (isAndroidEmulator()) {
            mGLView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }
        mGLView.setCocos2dxEditText(mGLEdit);
        mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
        mGLView.setCocosAct(this);
        mGLSurfaceView = mGLView;
        PIVideoPlayer.init();
        PIWebControler.init();
        PINotificationControler.close();
        startLoadUrl();
        screenLis = new ScreenListener(this);
        screenLis.begin(new ScreenListener.ScreenStateListener() {

            public void onUserPresent() {
                Log.e("onUserPresent", "onUserPresent");
                // 解锁
            }

            public void onScreenOn() {
                Log.e("onScreenOn", "onScreenOn");
                // 打开屏幕
            }

            public void onScreenOff() {
                Log.e("onScreenOff", "onScreenOff");
                PIJniCommon.sendStartPractice();
                // 关闭屏幕
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handle = true;
        Log.e("onkeyDown", "handle--");
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (keyCode == KeyEvent.KEYCODE_BACK && getLianyun().equals("sxda_91")) {
                accountKit().otherOrder(AccountCenter.AC_ndExit);
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                    int uid = info.uid;
                    Log.e("游戏信息", context.getPackageName() + "  uid:" + uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    private void startLoadUrl() {
        final Uri data = PIWebActivity.data;
        if (data != null && data.getHost().equals("url")) {
            url = data.getQuery();
            Timer newTimer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    if (url != null) {
                        mainhandler.sendEmptyMessage(LOAD_URL);
                    }
                }
            };
            newTimer.schedule(task, 1000);
        }
    }

    @Override
    protected void onResume() {
        Log.e("onResume", "onresume");
        super.onResume();
        if (isInGame) {
            startLoadUrl();
        }
        setGameRunningState(true);
        if (mGLView != null) {
            Timer newTimer = new Timer();
            TimerTask task = new TimerTask() {

                public void run() {
                    long now = System.nanoTime();
                    if ((now - Cocos2dxRenderer.mLastTickInNanoSeconds) > 6500000000L) {
                        mainhandler.sendEmptyMessage(CREATE_SURFACE_FAILD);
                    }
                }
            };
            newTimer.schedule(task, 8000);
        }
        if (!isAppForeground) {
            if (getLianyun().equals("sxda_91")) {
                send_91NdPaush();
            }
            isAppForeground = true;
        }
        accountKit().otherOrder(AccountCenter.AC_RESUME);
        if (getLianyun().equals("sxda_tr")) {
            accountKit().otherOrder(AccountCenter.AC_ndBBS);
        }
    }

    private void ifSurfaceCreatedFaild() {
        new AlertDialog.Builder(context).setTitle(getResString(R.string.surface_error)).setMessage(getResString(R.string.surface_error_paraphrase)).setPositiveButton(getResString(R.string.ok), null).show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("onRestart", "onRestart");
    }

    private boolean couldKill() {
        return !getLianyun().equals("sxda_91") && !getLianyun().equals("sxda_w37");
    }

    @Override
    protected void onPause() {
        Log.e("onPause", "onPause");
        setGameRunningState(false);
        super.onPause();
        stillInBackgound = true;
        accountKit().otherOrder(AccountCenter.AC_ndPause);
        if (!inAccountCenter && couldKill()) {
            Thread idleTimer = new Thread() {
                public void run() {
                    try {
                        do {
                            for (int i = 0; i < 60 && stillInBackgound; i++) {
                                sleep(1000);
                            }
                            if (stillInBackgound && isInGame) {
                                killAllProcess();
                            }
                        } while (stillInBackgound);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            idleTimer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy", "onDestroy");
        Road2Immortal.isActivityVisible = true;
        couldStart = true;
        unregisterReceiver();
        PIWebDialog.unregistDownloadReceiver();
        accountKit().otherOrder(AccountCenter.AC_EXIT);
        PINotificationControler.close();
        terminateProcess();
        screenLis.unregisterListener();
    }

    public void startBackgroundService() {
        Intent service = new Intent(this, Road2ImmortalService.class);
        boolean resule = bindService(service, conn, Context.BIND_AUTO_CREATE);
        Log.e("startBackground", "result :" + resule);

    }

    public void stopBackgroundService() {
        context.unbindService(conn);
        Log.e("stopbackground", "");
        binder = null;
    }

    Road2ImmortalServiceConnection conn = new Road2ImmortalServiceConnection();

    private final class Road2ImmortalServiceConnection implements ServiceConnection {

        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = Road2ImmortalServiceInterface.Stub.asInterface(service);
            Thread thread = new Thread(new Runnable() {

                public void run() {
                    // ends when the service is unbound or lost; a new connection starts another
                    while (binder != null) {
                        if (binder != null) {
                            try {
                                binder.setTime(System.currentTimeMillis());
                                Thread.sleep(3000);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            thread.start();
        }

        public void onServiceDisconnected(ComponentName name) {
            binder = null;
            Log.e("", "onservice dis connect");
        }
    }

    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        isCharging = true;
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        isCharging = false;
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        isCharging = false;
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        isCharging = true;
                        break;
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    default:
                        break;
                }
            }
        }
    };

    private void registerReceiver() {
        if (broadcastReceiver != null) {
            try {
                unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        broadcastReceiver = new PIBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);// sd card
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(PIBroadcastReceiver.ACTION_KILL_YOURSELF);
        intentFilter.addAction(PIBroadcastReceiver.ACTION_KILL_SERVICE);
        intentFilter.addDataScheme("file");
        registerReceiver(broadcastReceiver, intentFilter);
        registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBatteryReceiver, mIntentFilter);
    }

    private void unregisterReceiver() {
        if (broadcastReceiver != null) {
            try {
                unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mBatteryReceiver != null) {
            try {
                unregisterReceiver(mBatteryReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static PIBroadcastReceiver broadcastReceiver;

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.e("", "onUserLeaveHint");
    }

    public void send_91NdPaush() {
        accountKit().otherOrder(AccountCenter.AC_ndPause);
    }

    @Override
    public void send_91NdExit() {

        accountKit().otherOrder(AccountCenter.AC_ndExit);

    }

    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private static void setGameRunningState(boolean flag) {
        Road2Immortal.isActivityVisible = flag;
    }

    public static void exitActivityBySelf() {
        Road2Immortal.setGameRunningState(false);
    }

    private void doFinish() {
        exitActivityBySelf();
        ((Road2Immortal) context).finish();
    }

    @Override
    public void lastFinish() {
        mainhandler.sendEmptyMessage(DO_FINISH);
    }

    @Override
    public void userExit() {
        if (isInGameLoadingPage()) {
            PILastTrack track = new PILastTrack();
            track.send("android:loadingexit", ((Road2Immortal) context));
        } else {
            exitActivityBySelf();
            ((Road2Immortal) context).finish();
        }
    }

    private static boolean isInGameLoadingPage() {
        return PIJniCommon.isInGameLoading();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (PIConfig.isDebug()) {
            Toast.makeText(context, getResString(R.string.memory_emergency), Toast.LENGTH_SHORT).show();
        }
        PIJniCommon.jniOnLowMemory();
    }

    private AccountKit initAccountKit() {
        if (nameOfPlatform == null) {
            nameOfPlatform = "sxda";
            // 从AndroidManifest.xml获取渠道名
            try {
                ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
                nameOfPlatform = appInfo.metaData.getString("NAME_OF_PLATFORM");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        PIAccountKitDef.PIUserDefault.setStringOfKey("inMemOnly.name_of_platform", nameOfPlatform);

        if (nameOfPlatform.contentEquals("sxda") ||
                nameOfPlatform.contentEquals("sxda_qy") ||
                nameOfPlatform.contentEquals("sxda_hw") ||
                nameOfPlatform.contentEquals("sxda_az") ||
                nameOfPlatform.contentEquals("sxda_mzy") ||
                nameOfPlatform.contentEquals("sxda_sd") ||
                nameOfPlatform.contentEquals("sxda_mm9c") ||
                nameOfPlatform.contentEquals("sxda_9cjz") ||
                nameOfPlatform.contentEquals("sxda_jzsony") ||
                nameOfPlatform.contentEquals("sxda_jztel") ||
                nameOfPlatform.contentEquals("sxda_kr") ||
                nameOfPlatform.contentEquals("sxda_tyd") ||
                nameOfPlatform.contentEquals("sxda_zg")) {
            return PIAccountKitDelegateXD.instance();
        } else {
            return PIAccountKitDelegateUnion.instance();
        }
    }

    private AccountKit accountKit() {
        if (account_s == null) {
            account_s = initAccountKit();
        }
        return account_s;
    }

    public void getSingInfo() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature sign = packageInfo.signatures[0];
            parseSignature(sign.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parseSignature(byte[] signature) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
            String pubKey = cert.getPublicKey().toString();
            String signNumber = cert.getSerialNumber().toString();
            Toast.makeText(this, " pubKey:" + pubKey + " signNumber:" + signNumber, Toast.LENGTH_LONG).show();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
    }


    public void sendAccounterOtherOrder(int order) {
        Message msg = new Message();
        msg.what = AC_ORDER;
        msg.arg1 = order;
        mainhandler.sendMessage(msg);
    }

    @Override
    public void sendStartPractice() {
        PIJniCommon.sendStartPractice();
    }

    @Override
    public int couldStartPractice() {
        return PIJniCommon.couldStartPractice();
    }

    @Override
    public boolean isWebDialogShow() {
        return PIWebDialog.isWebDialogShow;
    }

    @Override
    public boolean isCharging() {
        return isCharging;
    }

    @Override
    public String getLianyun() {
        return PIGameInfo.getLianyun();
    }


    public void openWebview(final String url, final int newwidth, final int newheight, int newheight_top) {
        runOnUiThread(new Runnable() {
            public void run() {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.gonggao_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                final AlertDialog dialog = builder.show();
                dialog.setCancelable(false);
                dialog.setContentView(relativeLayout);
                WindowManager.LayoutParams linearParams = dialog.getWindow().getAttributes();
                linearParams.height = newheight;
                linearParams.width = newwidth;
                dialog.getWindow().setAttributes(linearParams);

                Button m_iknow_btn = (Button) relativeLayout.findViewById(R.id.btn_iknow);
                final LinearLayout progressbar = (LinearLayout) relativeLayout.findViewById(R.id.notice_progressbar);
                m_iknow_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        runOnUiThread(new Runnable() {
                            public void run() {

                                dialog.dismiss();

                            }
                        });

                    }
                });
                WebView m_webView = (WebView) relativeLayout.findViewById(R.id.webview);
                m_webView.setVerticalScrollBarEnabled(false);
                m_webView.setHorizontalScrollBarEnabled(false);
                m_webView.loadUrl(url);
                m_webView.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        if (newProgress == 100) {
                            view.setVisibility(View.VISIBLE);
                            progressbar.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                m_webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
            }
        });
    }

}
