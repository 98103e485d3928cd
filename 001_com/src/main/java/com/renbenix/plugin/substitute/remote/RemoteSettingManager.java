/*
 * Applies a remote settings notification to one shared instance. It collects the voice files named
 * by type 2 and 4 timers, prunes the local download_cache folder and downloads the remaining files
 * one at a time. It also stores the timer list in the host's global map, schedules or cancels the
 * daily exception SMS, and refreshes the contact screen. initRemoteSetting runs these steps in
 * order under a static lock. The idle and finished flags let the download chain and the refresh
 * step meet, so whichever completes second posts message 1 to finishHandler.
 */
package com.renbenix.plugin.substitute.remote;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.renbenix.common.RemoteEcpNotification;
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.common.c2c.ExceptionRemind;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.fragment3.SubContactFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.NumberUtil;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RemoteSettingManager {
	static RemoteSettingManager instance = null;
	/**
	 * Held by initRemoteSetting and by downloadHandler while they change pendingFiles and the
	 * flags.
	 */
	static Lock lock = new ReentrantLock();
	
	/**
	 * Built with the instance, so its Handler binds to the Looper of the thread that first calls
	 * initRemoteSetting.
	 */
	private ExceptionSmsHandler exceptionHandler = new ExceptionSmsHandler();
	RemoteEcpNotification notification;
	/**
	 * Server paths still to fetch; an entry leaves when a matching local file is found or when its
	 * download starts.
	 */
	List<String> pendingFiles = new ArrayList<String>();
	Handler downloadHandler = null;
	
	/**
	 * idle means the download chain ran out of files before refreshAndContinue ran; finished means
	 * refreshAndContinue ran first. initFromNotification resets both.
	 */
	boolean idle = false;
	boolean finished = false;
	Handler finishHandler = null;

	private void applyExceptionRemind(ExceptionRemind ex){
		if(null==ex) return;
		if(!NumberUtil.numberToBoolean(ex.getIsOpen())){
			cancelExceptionAlarm();
		}else{
			scheduleExceptionAlarm();
		}
	}
	
	
	private void scheduleExceptionAlarm(){
		long savedEnd = PreferenceUtil.getInstance().getExceptionEndTime();
		// The stored end time is in seconds; times 1000 gives epoch milliseconds to compare with
		// now.
		long end = savedEnd*1000;
		long now = new Date().getTime();
		long endMill = end - now;
		// A past end time waits for the same minute of a later day. Example: end at minute 480
		// with now at 600 gives 1440-120 = 1320 minutes; now at 300 gives 1620, which is above
		// 1440 and becomes 180.
		if(endMill<0){
			int endMinuteOfDay = TimeUtil.getMuniteForDay(end);
			int minutesToEnd = 24*60 - (TimeUtil.getMuniteForDay(now) - endMinuteOfDay);
			if(minutesToEnd>24*60) minutesToEnd -= 24*60;
			// At most 1440*60*1000 = 86,400,000, which fits in an int before widening to long.
			endMill = minutesToEnd*60*1000;
		}
		// Clearing any queued message first leaves a single pending alarm when settings arrive
		// again.
		cancelExceptionAlarm();
		exceptionHandler.sendEmptyMessageDelayed(0, endMill);
	}
	
	private void cancelExceptionAlarm(){
		exceptionHandler.removeMessages(0);		
	}
	
	private void refreshAndContinue(){
		// flush name with remote settings
		if (null != FragmentSwitcher.getInstance().currentTag
				&& FragmentSwitcher.getInstance().currentTag
						.equals(SubContactFragment.class.getName())) {
		((SubContactFragment) FragmentSwitcher.getInstance()
				.getFragmentByTag(SubContactFragment.class.getName()))
				.refreshRingAndName();
		}
		// If the download chain is already idle, completion is signalled now; otherwise finished
		// tells the chain to signal it after its last file.
		if (idle == true) {
			finishHandler.sendEmptyMessage(1);
		} else {
			finished = true;
		}
	}
	
	private void storeTimerList(RemoteEcpNotification r){
		if(null==r) return;
		List timerlst = r.getTimerlst();
		if(timerlst!=null)
		{
			// An empty list is not stored, so an earlier remotetimerlst entry stays in place.
			if(timerlst.size()>0)
				HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("remotetimerlst", timerlst);
		}
	}
	
	private void initDownloadDir(){
		String downloadDir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			downloadDir = Environment.getExternalStorageDirectory() + "/download_cache";
		} else {
			downloadDir = HostInterfaceManager.getHostApplicationItf().getApplication().getFilesDir().getAbsolutePath() + "/download_cache";
		}
		deleteStaleAndDownload(downloadDir);
	}
	
	  /**
     * 删除指定文件夹下过期且不在待下载列表中的文件，然后开始下载待下载文件
     * @param path 文件夹完整绝对路径
     */
     public void deleteStaleAndDownload(String path) {
        try {
	    	boolean isForDownloading = false;
            File dir = new File(path);
            dir.mkdirs(); // a first setting finds no folder yet, and would download nothing
            if (dir.exists() == true && dir.isDirectory()) {   //判断是否是文件夹,是的话
                String[] tempList = dir.list();
                File temp = null;
                for (int i = 0; i < tempList.length; i++) {
                    if (path.endsWith(File.separator)) { //判断最后是否有/或\
                        temp = new File(path + tempList[i]);
                    } else {
                        temp = new File(path + File.separator + tempList[i]);
                    }
                    if (temp.isFile()) {//判断是否是文件
                       isForDownloading = false;
                       for(Iterator<String> fileIt = pendingFiles.iterator();fileIt.hasNext(); ) {
                    	    String fileName = fileIt.next();
                    	    String token = fileName.substring(fileName.lastIndexOf("/") + 1);
                    	    // Only the part after the last "/" is compared, ignoring case.
                    	    // Example: pending "/voice/a.amr" matches a local "A.AMR", so that
                    	    // entry leaves pendingFiles and the file is kept rather than
                    	    // downloaded again.
                    	    if(temp.getName().equalsIgnoreCase(token)) {
                    	    	// The list is changed during iteration, but the break right after
                    	    	// means the iterator is never advanced past the change.
                    	    	pendingFiles.remove(fileName);
                    		   isForDownloading = true;
                    	    	break;
                    	    }
                       }
                       
                       //delete stale
                       if(false==isForDownloading){
	                        long modified = temp.lastModified();
	                    	// Files this notification does not want are deleted only if last
	                    	// modified more than 889032704 ms ago.
	                    	if(new Date().getTime()-modified>889032704L ) {
	                    		temp.delete();
	                    	}
                       }
                    	
                    }
                }
                
                
                //now download pending files
                if(pendingFiles.size()>0) {
					// Only the first file starts here; each completion posts what 1 to
					// downloadHandler, which starts the next, so downloads run one after another.
					String file = pendingFiles.get(0);
					VoiceFileDownloader downloader = new VoiceFileDownloader(downloadHandler,1);
					pendingFiles.remove(file);
					downloader.downLoad(file);
    			}
                else {
                	if(true==finished)
                		finishHandler.sendEmptyMessage(1);
                	else
                		idle = true;
                }
            }
        }
         catch (Exception e) {
        	// An exception stops the pass and is only logged; no download starts and neither flag
        	// is set.
        	HostInterfaceManager.getHostApplicationItf().addlog("delAllFile:" + (null==e?"null":e.getMessage()));
        }
    }     
	public void initFromNotification(RemoteEcpNotification r) {
		this.notification = r;
		pendingFiles.clear();
		idle = false;
		finished = false;
		if(null!=r.getTimerlst()) for(RemoteTimer t : (List<RemoteTimer>) (List) r.getTimerlst()) {
			// Only timers of type 4 or 2 carry a voice file, whose path comes from the JSON in
			// getMms; a parse failure skips just that timer.
			if(t.getType()!=4&&t.getType()!=2) 
				continue;
			try {
				VoiceInfo vi = JsonUtils
						.jsonToBean(t.getMms(), VoiceInfo.class);
				String file = vi.getPath();
				pendingFiles.add(file);
			}
			catch(Exception e) {
				HostInterfaceManager.getHostApplicationItf().addlog("RemotesettingOpt:init error:" + (null==e?"null":e.getMessage()));
			}
		}
		finishHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each notification replaces both handlers; comparing itself with the current
				// field makes a handler left from an earlier notification ignore late messages.
				if(equals(finishHandler)==false) return;
				if(msg.what==1) {

				}
			}
		};
		downloadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(equals(downloadHandler)==false) return;
				lock.lock();
				try {
					// what 1 is a finished download; any other what is an HTTP status from
					// VoiceFileDownloader, passed on to finishHandler, which ends the chain.
					if(msg.what==1) {
		                 if(pendingFiles.size()>0) {
							String file = pendingFiles.get(0);
							VoiceFileDownloader downloader = new VoiceFileDownloader(downloadHandler,1);
							pendingFiles.remove(file);
							downloader.downLoad(file);
		    			}
		                else {
		                	if(true==finished)
		                		finishHandler.sendEmptyMessage(1);
		                	else
		                		idle = true;
		                }
					}
					else {
						finishHandler.sendEmptyMessage(msg.what);
					}

				}
				finally {lock.unlock();}
			}
		};
	}
	
	public synchronized static void initRemoteSetting(RemoteEcpNotification r) {
		lock.lock();
		try {
			// Order matters: pendingFiles must be built before initDownloadDir prunes and starts
			// downloads, and refreshAndContinue runs last to see whether the chain already went
			// idle. An exception skips every later step.
			if(instance==null) 
				instance = new RemoteSettingManager();
			instance.initFromNotification(r);
			instance.initDownloadDir();
			instance.storeTimerList(r);
			instance.applyExceptionRemind(r.getExceptionObj());
			instance.refreshAndContinue();
		}
		catch(Exception e) {
			HostInterfaceManager.getHostApplicationItf().addlog("initRemotesetting error:" + (null==e?"null":e.getMessage()));
		}
		finally{lock.unlock();}
	}
}
