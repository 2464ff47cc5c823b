/*
 * Receives a download's local file path, its source URL and a status code.
 */
package com.qihoo.gamecenter.sdk.suspend.image;

public interface DownloadCallback {
	public void onResult(String filePath, String remoteUrl, int status);
}
