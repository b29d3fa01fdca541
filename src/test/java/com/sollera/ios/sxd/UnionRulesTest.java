/*
 * Switches the channel by rewriting the package meta-data and checks which value fills the third
 * purchase field on each channel. It also checks which channels log out on the engine's request.
 * It then recreates the union delegate on a thread without a looper. Last, it calls the platform
 * API and checks the sent parameters and both failure paths.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.sollera.android.sxd.PlatformAccountCenter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.lib.PIJniCommon;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Device;

/** Logout and purchase details by channel, and the platform API calls. */
@RunWith(RobolectricTestRunner.class)
public class UnionRulesTest extends AppTest {
    /**
     * Set only by the callback passed in call(); both are reset before each request, so the wait
     * ends on this call's answer.
     */
    private JSONObject result;
    private String error;

    /**
     * NAME_OF_PLATFORM in the application meta-data decides channel behaviour; changing it here
     * takes effect without a new launch.
     */
    private void channel(String name) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("NAME_OF_PLATFORM", name);
    }

    /**
     * Returns the third ";" field of the recorded purchase, or null when showPurchaseUI recorded
     * nothing.
     */
    private String purchase(String level) {
        PlatformAccountCenter.lastPurchase = null;
        PIJniCommon.showPurchaseUI("gid", level);
        device.pump(100);
        return PlatformAccountCenter.lastPurchase == null ? null : PlatformAccountCenter.lastPurchase.split(";")[2];
    }

    /**
     * operator_id "mine" and version "1" are sent so the test can see the client replace them;
     * role "7" should arrive unchanged.
     */
    private void call(String path) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("operator_id", "mine"));
        params.add(new BasicNameValuePair("role", "7"));
        params.add(new BasicNameValuePair("version", "1"));
        result = null;
        error = null;
        PIAccountKitDelegateUnion.instance().callPIAPI(path, params, (r, e) -> {
            result = r;
            error = e;
        }, true);
        device.pumpUntil(5000, () -> result != null || error != null);
    }

    @Test
    public void channelRulesAndApiCalls() throws Exception {
        device(Device.LANDSCAPE_TABLET, true, 4096, "sxda_uc");
        device.launch();
        see(res(R.string.res_ready_login));
        PIAccountKitDelegateUnion union = PIAccountKitDelegateUnion.instance();

        PIJniCommon.setPropertyOfKey("inMemOnly.character_name", "韩立");
        PIJniCommon.setPropertyOfKey("inMemOnly.serverid", "s7");
        // Third purchase field: on sxda_uc the character name, on sxda_kr the server id, on
        // sxda_tr the level.
        assertEquals("韩立", purchase("3"));
        channel("sxda_kr");
        assertEquals("s7", purchase("3"));
        channel("sxda_tr");
        assertEquals("3", purchase("3"));
        // A level that is not a number makes no purchase, so purchase returns null.
        assertNull(purchase("三"));

        union.login();
        channel("sxda_91");
        PIJniCommon.accountLogout();
        device.pump(300);
        // On sxda_91 the engine's logout leaves the user logged in.
        assertTrue(union.is_login());
        channel("sxda_w37");
        PIJniCommon.accountLogout();
        device.pump(300);
        assertFalse(union.is_login());
        // On sxda_w37 logout happens without the logout dialog.
        assertFalse(stubs.Device.screenText().contains(res(R.string.account_logout)));

        Field instance = PIAccountKitDelegateUnion.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        // Clears the private singleton, so the next instance() call builds a new delegate.
        instance.set(null, null);
        channel("sxda_uc");
        Thread engine = new Thread(PIAccountKitDelegateUnion::instance); // a thread with no looper
        engine.setDaemon(true);
        engine.start();
        engine.join(5000);
        // Building the delegate on a thread without a looper must return within 5 s; a blocked
        // constructor would leave the thread alive.
        assertFalse(engine.isAlive());

        call("user/role");
        assertNull(error);
        // The server answers with the path and parameters it received, so the assertions see what
        // was sent.
        assertEquals("user/role", result.getString("path"));
        JSONObject sent = result.getJSONObject("params");
        assertEquals("7", sent.getString("role"));
        assertEquals("sxda_uc", sent.getString("operator_id"));
        // operator_id becomes the channel name, version becomes the build number 100, and role
        // stays 7. No parameter is added, so the count is 3.
        assertEquals("100", sent.getString("version"));
        assertEquals(3, sent.length());
        assertFalse(said("param role -> 7")); // values may be credentials: not in the log

        servers.notJson.add("/v1/user/role");
        call("user/role");
        // A reply that is not JSON is reported as the error string, then ":" and the exception
        // class.
        assertTrue(error, error.startsWith(res(R.string.error) + ":org.json.JSONException"));
        servers.dropped.add("/v1/user/role");
        call("user/role");
        assertTrue(error, error.startsWith(res(R.string.error) + ":org.apache.http.NoHttpResponseException"));
        // When the connection is dropped, only the error is set; result stays null.
        assertNull(result);
    }
}
