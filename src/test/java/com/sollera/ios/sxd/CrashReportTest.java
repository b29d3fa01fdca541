/*
 * Checks that an exception thrown on an app thread after launch produces a crash report carrying
 * the stack trace and the thread's name.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServers;

/** An uncaught exception is reported to the crash address on this machine. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends AppTest {
    @Test
    public void uncaughtExceptionIsReported() throws Exception {
        device();
        device.launch();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("engine bridge broke");
        }, "worker");
        worker.start();
        // Waits up to 15 s, which is longer than the handler's 10 s wait for its sender, so by
        // then the report has either been sent or given up.
        worker.join(15000);
        // The report is picked out of all requests by the port at the end of its host.
        StubServers.Request report = servers.requests("/").stream().filter(r -> r.host.endsWith(":10010")).findFirst().get();
        // The query is compared exactly, so any change to the crash address's parameters fails
        // here.
        assertEquals("pat=post&pro=sxda&lianyun=sxda", report.query);
        assertTrue(report.form.get("crash").contains("IllegalStateException: engine bridge broke"));
        assertEquals("worker", report.form.get("thread"));
    }
}
