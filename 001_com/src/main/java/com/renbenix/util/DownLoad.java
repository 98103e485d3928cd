package com.renbenix.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a file over HTTP into the download_cache folder (external storage when mounted, else
 * the app's files dir), named by the last segment of the URL. downLoad returns true when the file
 * is already there; otherwise it starts a thread and returns false, and the thread calls
 * downLoadFinish(local path) or downLoadError(HTTP status, -1 when no answer).
 */
public class DownLoad {

	protected Context context;

	public DownLoad(Context context) {
		this.context = context;
	}

	public boolean downLoad(final String url) {
		final File file = new File(getCacheDir(), url.substring(url.lastIndexOf('/') + 1));
		if (file.exists()) {
			return true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetch(url, file);
			}
		}).start();
		return false;
	}

	private void fetch(String url, File file) {
		HttpURLConnection conn = null;
		File tmp = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				downLoadError(status);
				return;
			}
			file.getParentFile().mkdirs();
			// written to a temp file first, so a half-written file never counts as cached
			tmp = File.createTempFile(file.getName(), ".part", file.getParentFile());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
			downLoadFinish(file.getAbsolutePath());
		} catch (Exception e) {
			if (tmp != null) tmp.delete();
			downLoadError(-1);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private File getCacheDir() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return new File(Environment.getExternalStorageDirectory(), "download_cache");
		}
		return new File(context.getFilesDir(), "download_cache");
	}

	protected void downLoadFinish(String path) {
	}

	protected void downLoadError(int status) {
	}
}
