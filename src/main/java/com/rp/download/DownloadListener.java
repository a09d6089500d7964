/*
 * DownloadManager calls one of these on its worker thread with the request's file name.
 */
package com.rp.download;

public interface DownloadListener {

	void onDownloadFail(String name);

	void onDownloadSuccess(String name);
}
