package com.rp.download;

/**
 * The three values are fixed once constructed. DownloadManager logs toString when the server
 * answers anything but 200.
 */
public class DownloadRequest {

	private String name;
	private String url;
	private String path;

	/**
	 * @param name file name the download is saved under, also handed to the listener
	 * @param url address to fetch
	 * @param path folder the file is saved in
	 */
	public DownloadRequest(String name, String url, String path) {
		this.name = name;
		this.url = url;
		this.path = path;
	}

	public String getName() {
		return name;
	}
	public String getUrl() {
		return url;
	}
	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return "DownloadRequest [name=" + name + ", url=" + url + ", path=" + path + "]";
	}
}
