/*
 * The host's part of a device, on Robolectric: it sets up the device (a landscape tablet with free
 * storage, on Wi-Fi unless told otherwise), starts activities as Android would, lets time pass,
 * reads the screen (texts, buttons, dialogs, a screenshot), taps, presses back, and plays the web
 * dialog's browser page (a form post to the stand-in login page, a page going to a URL).
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.sollera.ios.sxd.PIWebDialog;
import com.sollera.ios.sxd.Road2ImmortalService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

public class Device {
    public static final String LANDSCAPE_TABLET = "w1280dp-h800dp-land-mdpi";
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final StubServers servers;
    public final Road2ImmortalService watchdog;

    /** screen: Robolectric qualifiers; freeMegabytes: free storage; channel: null for the manifest's. */
    public Device(String screen, boolean wifi, int freeMegabytes, String channel) throws Exception {
        servers = StubServers.get();
        Application app = RuntimeEnvironment.getApplication();
        RuntimeEnvironment.setQualifiers(screen);
        int blocks = (int) (freeMegabytes * 1024L * 1024L / ShadowStatFs.BLOCK_SIZE);
        for (File dir : new File[] {Environment.getDataDirectory(), app.getFilesDir()}) {
            ShadowStatFs.registerStats(dir, blocks * 2, blocks, blocks);
        }
        setWifi(wifi);
        if (channel != null) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("NAME_OF_PLATFORM", channel);
        }
        Intent service = new Intent(app, Road2ImmortalService.class);
        watchdog = Robolectric.buildService(Road2ImmortalService.class, service).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Road2ImmortalService.class), watchdog.onBind(service));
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
     * intent only brings the app's running task to the front), any other intent (a browser,
     * another app) is returned as text.
     */
    public List<String> startRequested() {
        List<String> outside = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
            if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && running()) {
                    outside.add("(to the front) " + next.toUri(0));
                } else {
                    start(next);
                }
            } else {
                outside.add(next.toUri(0));
            }
        }
        return outside;
    }

    private boolean running() {
        for (ActivityController<? extends Activity> controller : activities) {
            if (!controller.get().isFinishing() && !controller.get().isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    /** Lets time pass: background threads run in real time, the main looper keeps up with them. */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Taps the visible view whose text is the given text (or, failing that, contains it), top window first. */
    public static boolean tap(String text) {
        List<View> roots = windows();
        for (boolean exact : new boolean[] {true, false}) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                View view = find(roots.get(i), text, exact);
                if (view != null) {
                    View clickable = view;
                    while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
                        clickable = (View) clickable.getParent();
                    }
                    (clickable.hasOnClickListeners() ? clickable : view).performClick();
                    return true;
                }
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
