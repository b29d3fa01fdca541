package com.sollera.ios.sxd.tools.json;

/**
 * One file to fetch into the resource folder; the remote name is the file name unless set.
 */
public class PIResouceItem {
	private String fileName;
	private String remoteFileName;
	private boolean forReload;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Returns the stored value as is, null when never set. Falling back to fileName is left to the
	 * caller.
	 */
	public String getRemoteFileName() {
		return remoteFileName;
	}

	public void setRemoteFileName(String remoteFileName) {
		this.remoteFileName = remoteFileName;
	}

	public boolean isForReload() {
		return forReload;
	}

	public void setForReload(boolean forReload) {
		this.forReload = forReload;
	}
}
