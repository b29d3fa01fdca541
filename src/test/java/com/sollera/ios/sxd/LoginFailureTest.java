/*
 * Opens the login page and sends two bad logins: one with a forged signature, and one whose
 * verification call gets no response. Each time the error dialog's OK must bring back the login
 * page, and the failed login must leave no start button.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** A refused signature and a network failure each alert, and both reload the login page. */
@RunWith(RobolectricTestRunner.class)
public class LoginFailureTest extends AppTest {
    @Test
    public void refusedAndFailedVerificationReloadLoginPage() throws Exception {
        openLoginPage();

        // The success link carries sign=forged, so verification refuses it with code 1001 and no
        // token is stored.
        Device.webGo("sxda:account:login:success:userid=1;token=t;time=1;sign=forged");
        see(res(R.string.error_retry), "error 1001", "[好]");
        tap("好");
        see(LOGIN_PAGE);
        // An empty string is how the user-default store reports a missing xd_token.
        assertEquals("", PIAccountKitDef.PIUserDefault.getStringOfKey("xd_token"));

        // With verify_signature dropped, the failure reaches the dialog as
        // NoHttpResponseException, not as a refusal code.
        servers.dropped.add("/v1/account/verify_signature");
        Device.login("alice", "secret");
        see(res(R.string.error_retry), "NoHttpResponseException", "[好]");
        tap("好");
        see(LOGIN_PAGE);
        assertFalse(Device.screenText().contains("[开始游戏]"));
    }
}
