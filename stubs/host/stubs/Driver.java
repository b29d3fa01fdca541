/*
 * The start command's device (stubs/start): starts the stand-in servers and the app's launcher on
 * the Robolectric host, keeps the app running, and takes typed commands (type "help").
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Driver {
    private static final String HELP = String.join("\n",
            "screen                 print what the screen shows and save target/screen.png",
            "tap <text>             tap the button, link or dialog button with that text",
            "back | menu            press the key",
            "login <user> <pass>    fill the web dialog's login page and submit it",
            "go <url>               the web dialog's page goes to the URL",
            "open <uri>             open a link as another app would (VIEW intent)",
            "home | return          leave the app for the home screen, come back to it",
            "broadcast <action> [data] [key=value ...]  send a broadcast (a number is sent as a number)",
            "crash                  an exception no one catches, on a new thread",
            "activity <class>       open an activity of the manifest (.Road2ImmortalSetting)",
            "wifi on|off            change the network (sends the connectivity broadcast)",
            "install <package> <versionCode>  put another app on the device (com.tencent.mm, com.tencent.WBlog)",
            "reply ok|cancel [key=value ...]  the app the launcher started for a result answers with those extras",
            "download <url>         a link to a file on the web dialog's page (the device downloads it)",
            "server latest|min <n>  the update server's latest and minimum versions",
            "server notice <text>   the notice the server gives",
            "server fail|ok|notjson <path>  a server path answers 503, again normally, or not JSON",
            "requests [path]        what the servers were asked",
            "engine <property> <v>  the engine's state (loading true|false, practice n, drawing true|false)",
            "call <Class.method> [args]  call a method as the engine would (static, or on the running",
            "                       game activity; an argument \"context\" is the app)",
            "wait <seconds>         let time pass",
            "quit");

    private int toastsSeen = 0;

    @Test
    public void run() throws Exception {
        String screen = System.getProperty("device.screen", "1280x800");
        String[] size = screen.split("x");
        Device device = new Device("w" + size[0] + "dp-h" + size[1] + "dp-land-mdpi",
                !"false".equals(System.getProperty("device.wifi")),
                Integer.parseInt(System.getProperty("device.storage", "4096")), System.getProperty("device.channel"));
        if ("true".equals(System.getProperty("device.debug"))) {
            RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        }
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    input.put(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            input.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        for (String setting : System.getProperty("device.server", "").split(";")) {
            if (!setting.trim().isEmpty()) {
                server(device.servers, setting.trim().split("\\s+", 2));
            }
        }
        device.launch();
        System.out.println("> app started; type help");
        while (true) {
            String line = input.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            device.pump(50);
            for (String started : device.startRequested()) {
                System.out.println("> started: " + started);
            }
            for (String finished : device.finishRequested()) {
                System.out.println("> finished: " + finished);
            }
            List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toastsSeen < toasts.size(); toastsSeen++) {
                System.out.println("> toast: " + ShadowToast.getTextOfLatestToast());
            }
            List<String> ended = device.endProcesses();
            for (String process : ended) {
                System.out.println("> process " + process + " ended");
            }
            if (!ended.isEmpty() && device.activities.isEmpty()) {
                System.out.println("> the app's process ended");
                break;
            }
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            String[] words = line.trim().split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            if (words[0].equals("quit")) {
                break;
            }
            try {
                run(device, words[0], rest);
            } catch (Exception e) {
                System.out.println("> " + e);
            }
        }
    }

    private void run(Device device, String command, String rest) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        switch (command) {
            case "help":
                System.out.println(HELP);
                break;
            case "screen":
                device.pump(200);
                System.out.println(Device.screenText());
                Device.screenshot(new File("target/screen.png"));
                System.out.println("> screenshot: target/screen.png");
                break;
            case "tap":
                System.out.println(Device.tap(rest) ? "> tapped " + rest : "> nothing shows " + rest);
                break;
            case "back":
                Device.key(KeyEvent.KEYCODE_BACK);
                break;
            case "menu":
                Device.key(KeyEvent.KEYCODE_MENU);
                break;
            case "login":
                String[] account = rest.split("\\s+");
                System.out.println("> the page went to " + Device.login(account[0], account[1]));
                break;
            case "go":
                System.out.println(Device.webGo(rest) ? "> the app took " + rest : "> the page loads " + rest);
                break;
            case "open":
                device.start(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
                break;
            case "activity":
                device.start(new Intent().setClassName(app.getPackageName(), rest.startsWith(".") ? app.getPackageName() + rest : rest));
                break;
            case "home":
                device.activities.get(device.activities.size() - 1).pause().stop();
                break;
            case "return":
                device.activities.get(device.activities.size() - 1).restart().start().resume();
                break;
            case "broadcast":
                String[] parts = rest.split("\\s+");
                boolean data = parts.length > 1 && parts[1].matches("[A-Za-z][A-Za-z0-9+.-]*:.*");
                Intent broadcast = data ? new Intent(parts[0], Uri.parse(parts[1])) : new Intent(parts[0]);
                app.sendBroadcast(broadcast.putExtras(extras(parts, data ? 2 : 1)));
                break;
            case "install":
                String[] other = rest.split("\\s+");
                device.install(other[0], Integer.parseInt(other[1]));
                break;
            case "reply":
                String[] answer = rest.split("\\s+");
                Intent answered = device.reply(answer[0].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, extras(answer, 1));
                System.out.println(answered == null ? "> nothing waits for a result" : "> answered " + answered.toUri(0));
                break;
            case "download":
                Device.download(rest);
                break;
            case "crash":
                new Thread(() -> {
                    throw new IllegalStateException("crash from the driver");
                }, "crash").start();
                break;
            case "wifi":
                device.setWifi(rest.equals("on"));
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            case "server":
                server(device.servers, rest.split("\\s+", 2));
                break;
            case "requests":
                for (StubServers.Request r : device.servers.requests(rest)) {
                    System.out.println(r);
                }
                break;
            case "engine":
                String[] kv = rest.split("\\s+");
                System.setProperty("engine." + kv[0], kv[1]);
                break;
            case "call":
                System.out.println("> " + call(rest.split("\\s+")));
                break;
            case "wait":
                device.pumpUntil((long) (Double.parseDouble(rest) * 1000), device::processEnded);
                break;
            default:
                System.out.println("> unknown command; type help");
        }
    }

    private static void server(StubServers servers, String[] args) {
        switch (args[0]) {
            case "latest": servers.latestVersion = Integer.parseInt(args[1]); break;
            case "min": servers.minVersion = Integer.parseInt(args[1]); break;
            case "notice": servers.notice = args[1]; break;
            case "fail": servers.failing.add(args[1]); break;
            case "notjson": servers.notJson.add(args[1]); break;
            case "ok": servers.failing.remove(args[1]); servers.notJson.remove(args[1]); break;
            default: System.out.println("> unknown server setting");
        }
    }

    /** The key=value words from the given one on, a number as a number (int, or long when it is larger). */
    private static Bundle extras(String[] words, int from) {
        Bundle extras = new Bundle();
        for (int i = from; i < words.length; i++) {
            String[] kv = words[i].split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            if (!value.matches("-?\\d{1,18}")) {
                extras.putString(kv[0], value);
            } else if (Long.parseLong(value) == (int) Long.parseLong(value)) {
                extras.putInt(kv[0], Integer.parseInt(value));
            } else {
                extras.putLong(kv[0], Long.parseLong(value));
            }
        }
        return extras;
    }

    /** Calls a method (static, or on the game activity), turning each argument into the type it takes. */
    private static Object call(String[] words) throws Exception {
        int dot = words[0].lastIndexOf('.');
        Class<?> cls = Class.forName(words[0].substring(0, dot));
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (Method method : cls.getMethods()) {
            if (!method.getName().equals(words[0].substring(dot + 1)) || method.getParameterCount() != args.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                values[i] = types[i] == int.class ? Integer.valueOf(args[i]) : types[i] == long.class ? Long.valueOf(args[i])
                        : types[i] == float.class ? Float.valueOf(args[i]) : types[i] == double.class ? Double.valueOf(args[i])
                        : types[i] == boolean.class ? Boolean.valueOf(args[i])
                        : types[i] == android.content.Context.class ? RuntimeEnvironment.getApplication() : args[i];
            }
            Object target = java.lang.reflect.Modifier.isStatic(method.getModifiers()) ? null : com.sollera.ios.sxd.Road2Immortal.context;
            Object result = method.invoke(target, values);
            return result instanceof byte[] ? new String((byte[]) result, StandardCharsets.UTF_8) : result;
        }
        throw new NoSuchMethodException(words[0] + " with " + args.length + " arguments");
    }
}
