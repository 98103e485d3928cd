package com.renbenix.plugincommon;

/**
 * A downloaded file (HostNetItf.c2s_getBitmap: the Bitmap) with the URL it was asked for.
 */
public class FileDeliver {
	private final Object file;
	private final String url;

	public FileDeliver(Object file, String url) {
		this.file = file;
		this.url = url;
	}

	public Object getFile() {
		return file;
	}

	public String getUrl() {
		return url;
	}
}
