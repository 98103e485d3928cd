/*
 * Subclass of DownLoad that appends a server-relative path to an http URL on the user's image
 * server and reports the result to a Handler. Success sends the configured what with the path in
 * obj; failure sends the HTTP status as the what.
 */
package com.renbenix.plugin.substitute.remote;

import android.os.Handler;
import android.os.Message;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.DownLoad;

public class VoiceFileDownloader extends DownLoad {

	Handler callbackHandler = null;
	int messageWhat = 0;
	public VoiceFileDownloader(Handler cb, int what) {
		super(HostInterfaceManager.getHostApplicationItf().getApplication());
		this.callbackHandler = cb;
		this.messageWhat = what;
	}

	
	@Override
	public boolean downLoad(String filePath) {
		// The path is appended as given, so it needs its own leading "/".
		String url =  "http://"+HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip()+filePath;
		return super.downLoad(url);
	}

	protected void downLoadFinish(String filePath) {
		if(callbackHandler!=null) {
			Message m = new Message();
			m.obj = filePath;
			m.what = messageWhat;
			callbackHandler.sendMessage(m);
		}
	}

	protected void downLoadError(int httpStatus) {
		if(callbackHandler!=null) {
			callbackHandler.sendEmptyMessage(httpStatus);
		}
	}

}
