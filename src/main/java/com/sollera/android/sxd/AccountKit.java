/*
 * Minimal login interface: start login, pass an integer order, and query login state.
 */
package com.sollera.android.sxd;

public interface AccountKit {
	public void login();
	public void otherOrder(int order);
	public boolean is_login();
}
