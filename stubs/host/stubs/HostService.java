/*
 * The host's running services: each service of the app is listed from its creation to its
 * destruction, so that the device can take a process's services down with it.
 */
package stubs;

import android.app.Service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowService;

@Implements(Service.class)
public class HostService extends ShadowService {
    public static final List<Service> RUNNING = new CopyOnWriteArrayList<>();
    @RealObject
    private Service service;

    @Implementation
    protected void onCreate() {
        RUNNING.add(service);
    }

    @Implementation
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RUNNING.remove(service);
    }
}
