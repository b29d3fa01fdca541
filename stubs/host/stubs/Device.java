/*
 * The host's part of a device, on Robolectric: it sets up the device (a landscape tablet with free
 * storage, on Wi-Fi unless told otherwise), starts activities as Android would and takes finished
 * ones off the screen, binds the app's own services when the app binds them, lets time pass, reads
 * the screen (texts, buttons, dialogs, a screenshot), taps, presses back, and plays the web
 * dialog's browser page (a form post to the stand-in login page, a page going to a URL, a link to
 * a file for its download manager). It creates a shown SurfaceView's surface; its media player
 * decodes no video: it plays any file it is given for VIDEO_MILLIS. Other apps are installed by
 * name and answer what the app started for a result. Each activity, service and receiver runs in
 * the process that the manifest names, and a process that the app ends leaves with them.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.sollera.ios.sxd.PIWebDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

public class Device {
    public static final String LANDSCAPE_TABLET = "w1280dp-h800dp-land-mdpi";
    public static final int VIDEO_MILLIS = 3000;
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final StubServers servers;
    private final Set<SurfaceView> surfaces = Collections.newSetFromMap(new WeakHashMap<>());
    /** The app's processes that have a pid; each but the main one takes its pid from its place here. */
    private static final List<String> PROCESSES = new ArrayList<>();
    private final Set<String> ended = new HashSet<>();

    /** screen: Robolectric qualifiers; freeMegabytes: free storage; channel: null for the manifest's. */
    public Device(String screen, boolean wifi, int freeMegabytes, String channel) throws Exception {
        servers = StubServers.get();
        Application app = RuntimeEnvironment.getApplication();
        pidOf(app.getPackageName()); // the main process is known before anything kills it
        RuntimeEnvironment.setQualifiers(screen);
        int blocks = (int) (freeMegabytes * 1024L * 1024L / ShadowStatFs.BLOCK_SIZE);
        for (File dir : new File[] {Environment.getDataDirectory(), app.getFilesDir()}) {
            ShadowStatFs.registerStats(dir, blocks * 2, blocks, blocks);
        }
        setWifi(wifi);
        if (channel != null) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("NAME_OF_PLATFORM", channel);
        }
        // the app's own services are created and bound when the app binds them
        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(app).setSystemService(Context.DOWNLOAD_SERVICE, new HostDownloadManager(app));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(VIDEO_MILLIS, 0));
    }

    /** Puts another app on the device. */
    public void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The app started for a result last answers with the code and extras; the intent it answered, or null. */
    public Intent reply(int resultCode, Bundle extras) {
        ShadowActivity.IntentForResult last = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
            if (next.requestCode >= 0) {
                last = next;
            }
        }
        if (last != null) {
            shadowOf(top()).receiveResult(last.intent, resultCode, extras == null ? null : new Intent().putExtras(extras));
        }
        return last == null ? null : last.intent;
    }

    private Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    /** True when a process of the app has been killed and is not yet taken off the device. */
    public boolean processEnded() {
        return !killed().isEmpty();
    }

    private List<String> killed() {
        List<String> killed = new ArrayList<>();
        for (String process : PROCESSES) {
            if (!ended.contains(process) && ShadowProcess.wasKilled(pidOf(process))) {
                killed.add(process);
            }
        }
        return killed;
    }

    /**
     * Takes each process of the app that was killed off the device; their names. Its activities
     * leave the screen, and its services and receivers go. As the host runs every process in one
     * JVM, they go through their teardown, which stops their threads. When no activity of the app
     * is left, nothing is taken down: the app has ended.
     */
    public List<String> endProcesses() {
        List<String> killed = killed();
        ended.addAll(killed);
        List<ActivityController<? extends Activity>> gone = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : activities) {
            if (killed.contains(processOf(controller.get()))) {
                gone.add(controller);
            }
        }
        activities.removeAll(gone);
        if (activities.isEmpty()) {
            return killed;
        }
        for (ActivityController<? extends Activity> controller : gone) {
            tearDown(controller);
            // its windows and dialogs go even when the teardown fails on the way
            WindowManagerGlobal.getInstance().closeAll(controller.get().getActivityToken(), null, null);
        }
        for (Service service : HostService.RUNNING) {
            if (killed.contains(processOf(service))) {
                service.onDestroy();
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.scheduler instanceof HostContextImpl.ProcessHandler
                    && killed.contains(((HostContextImpl.ProcessHandler) receiver.scheduler).process)) {
                app.unregisterReceiver(receiver.broadcastReceiver);
            }
        }
        return killed;
    }

    /** The pid of the app's process of that name: the main process has the host's, each other a number of its own. */
    public static synchronized int pidOf(String process) {
        if (!PROCESSES.contains(process)) {
            PROCESSES.add(process);
        }
        return process.equals(RuntimeEnvironment.getApplication().getPackageName()) ? Process.myPid()
                : Process.myPid() + 1 + PROCESSES.indexOf(process);
    }

    /** The manifest process of an activity or service class of the app; null for any other class. */
    public static String processOf(Class<?> cls) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, cls);
        try {
            if (Activity.class.isAssignableFrom(cls)) {
                return app.getPackageManager().getActivityInfo(component, 0).processName;
            } else if (Service.class.isAssignableFrom(cls)) {
                return app.getPackageManager().getServiceInfo(component, 0).processName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not a component of the manifest
        }
        return null;
    }

    private static String processOf(Object component) {
        String process = processOf(component.getClass());
        return process != null ? process : RuntimeEnvironment.getApplication().getPackageName();
    }

    public void setWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
    }

    /** Starts the launcher as the home screen does. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity of this app that the intent names or resolves to, as Android would. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                return null;
            }
            ActivityInfo activity = info.activityInfo;
            component = new ComponentName(activity.packageName, activity.name);
            intent = new Intent(intent).setComponent(component);
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            activities.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts what the app asked Android to start: activities of this app are started (a NEW_TASK
     * intent for one that is running only brings it to the front), any other intent (a browser,
     * another app) is left to that app. Each is returned as text.
     */
    public List<String> startRequested() {
        List<String> started = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
            if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && running(info.activityInfo.name)) {
                    started.add("(to the front) " + info.activityInfo.name);
                } else {
                    start(next);
                    started.add(info.activityInfo.name);
                }
            } else {
                started.add(next.toUri(0));
            }
        }
        return started;
    }

    private boolean running(String className) {
        for (ActivityController<? extends Activity> controller : activities) {
            Activity activity = controller.get();
            if (activity.getClass().getName().equals(className) && !activity.isFinishing() && !activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    /** Takes each activity that is finishing through pause, stop and destroy, off the screen; their class names. */
    public List<String> finishRequested() {
        List<String> finished = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            if (!activity.isFinishing() || activity.isDestroyed()) {
                continue;
            }
            activities.remove(controller);
            finished.add(activity.getClass().getName());
            tearDown(controller);
        }
        return finished;
    }

    private static void tearDown(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        try {
            if (activity.isResumed()) {
                controller.pause();
            }
            controller.stop().destroy();
        } catch (RuntimeException e) {
            // onDestroy may end the process first; nothing after that runs on a device
            if (!ShadowProcess.wasKilled(pidOf(processOf(activity)))) {
                throw e;
            }
        }
    }

    /** Lets time pass: background threads run in real time, the main looper keeps up with them. */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            createSurfaces();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the surface of each shown SurfaceView once, as Android does (the engine's GL view draws by itself). */
    private void createSurfaces() {
        List<SurfaceView> shown = new ArrayList<>();
        for (View root : windows()) {
            collectSurfaces(root, shown);
        }
        for (SurfaceView view : shown) {
            if (surfaces.add(view)) {
                for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(view.getHolder());
                }
            }
        }
    }

    private static void collectSurfaces(View view, List<SurfaceView> shown) {
        if (view instanceof SurfaceView && !(view instanceof GLSurfaceView) && view.isShown()) {
            shown.add((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSurfaces(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    /** Pumps until the condition holds or the time is up; true when it held. */
    public boolean pumpUntil(long millis, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            pump(50);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** The windows on screen, bottom first: the activity's, then the others (dialogs) in the order they opened. */
    public static List<View> windows() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root != null && root.isShown()) {
                roots.add(root);
            }
        }
        roots.sort(java.util.Comparator.comparing(root -> !(root.getLayoutParams() instanceof WindowManager.LayoutParams)
                || ((WindowManager.LayoutParams) root.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION));
        return roots;
    }

    /** The texts on screen, one window a line, dialogs last. */
    public static List<String> screen() {
        List<String> lines = new ArrayList<>();
        for (View root : windows()) {
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            lines.add(String.join(" | ", texts));
        }
        return lines;
    }

    public static String screenText() {
        return String.join("\n", screen());
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            String kind = view instanceof android.widget.Button ? "[" + text.getText() + (view.isEnabled() ? "" : " (disabled)") + "]" : text.getText().toString();
            texts.add(kind.replace('\n', ' '));
        } else if (view instanceof WebView && ((WebView) view).getOriginalUrl() != null) {
            texts.add("<web " + ((WebView) view).getOriginalUrl() + ">");
        } else if (view instanceof android.view.SurfaceView) {
            texts.add("<" + view.getClass().getSimpleName() + ">");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Taps the visible view of the top window whose text is the given text (or, failing that, contains it). */
    public static boolean tap(String text) {
        List<View> roots = windows();
        for (boolean exact : new boolean[] {true, false}) {
            View view = roots.isEmpty() ? null : find(roots.get(roots.size() - 1), text, exact);
            if (view != null) {
                View clickable = view;
                while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
                    clickable = (View) clickable.getParent();
                }
                (clickable.hasOnClickListeners() ? clickable : view).performClick();
                return true;
            }
        }
        return false;
    }

    private static View find(View view, String text, boolean exact) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (exact ? shown.equals(text) : shown.contains(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses a key on the top window. */
    public static void key(int keyCode) {
        List<View> roots = windows();
        View top = roots.get(roots.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The web dialog's page goes to the URL: its client may take it, else the page loads it. */
    public static boolean webGo(String url) {
        WebView web = PIWebDialog.webView;
        boolean taken = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        if (!taken) {
            web.loadUrl(url);
        }
        return taken;
    }

    /** A link on the web dialog's page to a file: the web view hands it to its download listener with the type the server answers. */
    public static void download(String url) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        String type = con.getContentType();
        long length = con.getContentLengthLong();
        con.disconnect();
        shadowOf(PIWebDialog.webView).getDownloadListener().onDownloadStart(url, "", "", type, length);
    }

    /** The device's download manager: it fetches each request to where the request says (its own folder by default) and broadcasts DOWNLOAD_COMPLETE. */
    private static class HostDownloadManager extends DownloadManager {
        private final Context context;
        /** Each download's file path; null for one that failed, as a device reports it. */
        private final Map<Long, String> files = Collections.synchronizedMap(new HashMap<>());

        HostDownloadManager(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public long enqueue(Request request) {
            long id = super.enqueue(request);
            ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
            Uri uri = shadow.getUri();
            File file = shadow.getDestination() != null ? new File(shadow.getDestination().getPath())
                    : new File(context.getCacheDir(), "download/" + uri.getLastPathSegment());
            new Thread(() -> {
                try (InputStream in = new URL(uri.toString()).openStream()) {
                    file.getParentFile().mkdirs();
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    files.put(id, file.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    files.put(id, null);
                }
                new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(
                        new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)));
            }, "download").start();
            return id;
        }

        @Override
        public Cursor query(Query query) {
            // The cursor has only the id and local filename columns; on a device, the cursor also
            // has COLUMN_STATUS and other columns, and none of those exist here.
            MatrixCursor cursor = new MatrixCursor(new String[] {COLUMN_ID, COLUMN_LOCAL_FILENAME});
            long[] wanted = Shadow.<ShadowDownloadManager.ShadowQuery>extract(query).getIds();
            for (long id : wanted != null ? wanted : files.keySet().stream().mapToLong(Long::longValue).toArray()) {
                if (files.containsKey(id)) {
                    cursor.addRow(new Object[] {id, files.get(id)});
                }
            }
            return cursor;
        }
    }

    /** Fills the login page shown in the web dialog and submits it; the page goes where the server answers. */
    public static String login(String user, String password) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(PIWebDialog.webView.getOriginalUrl()).openConnection();
        con.setInstanceFollowRedirects(false);
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = con.getOutputStream()) {
            out.write(("user=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
        }
        String location = con.getHeaderField("Location");
        con.getResponseCode();
        con.disconnect();
        if (location != null) {
            webGo(location);
        }
        return location;
    }

    /** Draws the windows into one picture: the activity, then each dialog centred over it. */
    public static void screenshot(File file) throws Exception {
        List<View> roots = windows();
        if (roots.isEmpty()) {
            return;
        }
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : roots) {
            int save = canvas.save();
            if (root != base) {
                canvas.drawColor(0x80000000);
                canvas.translate((base.getWidth() - root.getWidth()) / 2f, (base.getHeight() - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
