/*
 * The host's processes for receivers: a receiver runs in the manifest process of the activity or
 * service whose code registers it (the app's main process when none does). It is delivered on a
 * handler of that process, which makes Process.myPid() that process's pid while it runs, so
 * Process.killProcess of it ends that process only (see Device.endProcesses).
 */
package stubs;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.Objects;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowProcess;

@Implements(className = "android.app.ContextImpl")
public class HostContextImpl extends ShadowContextImpl {
    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        String process = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> frames
                .map(frame -> Device.processOf(frame.getDeclaringClass())).filter(Objects::nonNull).findFirst())
                .orElse(RuntimeEnvironment.getApplication().getPackageName());
        return super.registerReceiver(receiver, filter, null, new ProcessHandler(process));
    }

    /** The main thread of a process. */
    public static class ProcessHandler extends Handler {
        public final String process;

        ProcessHandler(String process) {
            super(Looper.getMainLooper());
            this.process = process;
        }

        @Override
        public void dispatchMessage(Message msg) {
            int pid = Process.myPid();
            ShadowProcess.setPid(Device.pidOf(process));
            try {
                super.dispatchMessage(msg);
            } finally {
                ShadowProcess.setPid(pid);
            }
        }
    }
}
