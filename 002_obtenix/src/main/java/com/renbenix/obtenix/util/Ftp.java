package com.renbenix.obtenix.util;

import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FTP upload of one local file (log and video upload). A file already on the server with the
 * same size is not sent again; a shorter one is continued from where it stopped.
 */
public class Ftp {
	private static final String TAG = "Ftp";

	public enum UploadStatus {
		Create_Directory_Fail,
		Upload_New_File_Success,
		Upload_New_File_Failed,
		File_Exits,
		Remote_Bigger_Local,
		Upload_From_Break_Success,
		Upload_From_Break_Failed,
		Login_Failed
	}

	/** As ftpUpload2; true when the file is on the server afterwards. */
	public boolean ftpUpload(String host, String port, String user, String password, String remoteDir,
			File localDir, String localName, String remoteName) {
		int portNo;
		try {
			portNo = Integer.parseInt(port);
		} catch (NumberFormatException e) {
			portNo = 21;
		}
		UploadStatus status = ftpUpload2(host, portNo, user, password, remoteDir, localDir, localName, remoteName);
		return status == UploadStatus.File_Exits || status == UploadStatus.Upload_New_File_Success
				|| status == UploadStatus.Upload_From_Break_Success;
	}

	/**
	 * Sends localDir/localName to remoteDir/remoteName (remoteDir "" = the login directory;
	 * missing directories are made).
	 */
	public static UploadStatus ftpUpload2(String host, int port, String user, String password, String remoteDir,
			File localDir, String localName, String remoteName) {
		File local = new File(localDir, localName);
		FTPClient client = new FTPClient();
		client.setControlEncoding("UTF-8");
		client.setConnectTimeout(10000);
		client.setDataTimeout(30000);
		try {
			client.connect(host, port);
			if (!FTPReply.isPositiveCompletion(client.getReplyCode()) || !client.login(user, password)) {
				return UploadStatus.Login_Failed;
			}
			client.enterLocalPassiveMode();
			client.setFileType(FTP.BINARY_FILE_TYPE);
			if (remoteDir != null && remoteDir.length() > 0 && !changeDirs(client, remoteDir)) {
				return UploadStatus.Create_Directory_Fail;
			}

			FTPFile[] files = client.listFiles(remoteName);
			if (files != null && files.length == 1 && files[0].isFile()) {
				long remoteSize = files[0].getSize();
				long localSize = local.length();
				if (remoteSize == localSize) {
					return UploadStatus.File_Exits;
				} else if (remoteSize > localSize) {
					return UploadStatus.Remote_Bigger_Local;
				}
				return send(client, local, remoteName, remoteSize) ? UploadStatus.Upload_From_Break_Success
						: UploadStatus.Upload_From_Break_Failed;
			}
			return send(client, local, remoteName, 0) ? UploadStatus.Upload_New_File_Success
					: UploadStatus.Upload_New_File_Failed;
		} catch (Exception e) {
			Log.e(TAG, "upload " + localName + ":" + e.getMessage());
			return UploadStatus.Upload_New_File_Failed;
		} finally {
			try {
				if (client.isConnected()) {
					try {
						client.logout();
					} finally {
						client.disconnect();
					}
				}
			} catch (Exception e) {
				// closing only
			}
		}
	}

	private static boolean changeDirs(FTPClient client, String remoteDir) throws Exception {
		if (remoteDir.startsWith("/")) {
			client.changeWorkingDirectory("/");
		}
		for (String part : remoteDir.split("/")) {
			if (part.length() == 0) {
				continue;
			}
			if (!client.changeWorkingDirectory(part)) {
				if (!client.makeDirectory(part) || !client.changeWorkingDirectory(part)) {
					return false;
				}
			}
		}
		return true;
	}

	// from offset on: appends to the remote file
	private static boolean send(FTPClient client, File local, String remoteName, long offset) throws Exception {
		InputStream in = new FileInputStream(local);
		try {
			OutputStream out;
			if (offset > 0) {
				if (in.skip(offset) != offset) {
					return false;
				}
				out = client.appendFileStream(remoteName);
			} else {
				out = client.storeFileStream(remoteName);
			}
			if (out == null) {
				return false;
			}
			byte[] buf = new byte[4096];
			int n;
			try {
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
			return client.completePendingCommand();
		} finally {
			in.close();
		}
	}
}
