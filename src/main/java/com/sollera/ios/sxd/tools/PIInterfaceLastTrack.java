package com.sollera.ios.sxd.tools;

/**
*
* track action last.
*
*/

public interface PIInterfaceLastTrack {
	/**
	 * Called on the background thread only after the server returns error "0".
	 */
	public void lastFinish();
}
