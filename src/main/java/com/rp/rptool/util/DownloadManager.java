package com.rp.rptool.util;

import com.rp.download.DownloadListener;
import com.rp.download.DownloadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

	private static DownloadManager instance;
	/**
	 * A single thread runs downloads strictly one after another, so requests never overlap.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private DownloadListener listener;

	/**
	 * Synchronized so two threads cannot create two instances, each with its own executor.
	 */
	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void setDownloadListener(DownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Downloads the request's url into file name in folder path on a background thread, one
	 * request after another in the order added, then tells the listener. A failed download leaves
	 * no file behind.
	 */
	public void addRequest(final DownloadRequest request) {
		// The listener is captured now, so a later setDownloadListener does not redirect this
		// request's result.
		final DownloadListener target = listener;
		executor.execute(new Runnable() {

			@Override
			public void run() {
				boolean ok = download(request);
				// With no listener set, the result is dropped.
				if (target == null) return;
				if (ok) {
					target.onDownloadSuccess(request.getName());
				}
				else {
					target.onDownloadFail(request.getName());
				}
			}
		});
	}

	private boolean download(DownloadRequest request) {
		File file = new File(request.getPath(), request.getName());
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Logger.log(3, "RPDownloadManager", "http " + code + " --- " + request);
				return false;
			}
			// Folders are only made after a 200, so a refused request creates nothing on disk.
			file.getParentFile().mkdirs();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} catch (IOException e) {
				// Removes the partly written file before the error reaches the outer catch.
				file.delete();
				throw e;
			}
			return true;
		} catch (IOException | RuntimeException e) {
			// a missing or bad url, or an I/O error on the way
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
