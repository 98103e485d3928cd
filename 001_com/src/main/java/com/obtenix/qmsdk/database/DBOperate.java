/*
 * Wraps SQLite access for reminders, contact portraits and call history. Each call opens a
 * DBService on the given context and database name: the appid, or for reminders the stored
 * identity plus .db. Reads walk a Cursor and build beans, while writes go through execSQL with
 * bound arguments. insertOrUpdateContact checks for an existing contactinfo row before choosing
 * insert or update. History rows are matched by contactid and time, which setHistoryRead uses to
 * mark entries read.
 */
package com.obtenix.qmsdk.database;

import android.content.Context;
import android.database.Cursor;

import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class DBOperate {
    /**
     * Returns an open cursor that the caller owns and must close, as each method below does.
     */
    public Cursor doQuery(Context context, String appid, String sql, String[] object){
        DBService dbService = new DBService(context, appid);
        return dbService.query(sql, object);
    }

	/**
	 * Returns null when context is null, and an empty list when the remind table has no rows.
	 */
	public List<RemoteTimer> getRemoteTimer(Context context) {
		List<RemoteTimer> timers = null;
		if(context != null) {
            // The reminder database is named after the stored identity; for example, identity abc
            // opens abc.db, whatever the appid.
            String identity = PreferenceUtil.getInstance().getIdentity()+".db";
			DBService dbService = new DBService(context, identity);
			String sql = "SELECT * FROM remind";
			String[] object = {};
			Cursor cursor = dbService.query(sql, object);
			timers = new ArrayList<>();
			// Columns are read by position, so this relies on the remind table's order: type, mms,
			// period, delay, weeks, enable, name.
			while (cursor.moveToNext()){
				RemoteTimer timer = new RemoteTimer();
				int type = cursor.getInt(0);
				String mms = cursor.getString(1);
				long period = cursor.getLong(2);
				long delay = cursor.getLong(3);
				String weeks = cursor.getString(4);
				String enable = cursor.getString(5);
				String name = cursor.getString(6);
				cursor.getString(7);
				timer.setType(type);
				timer.setDelay(delay);
				timer.setPeriod(period);
				timer.setMms(mms);
				timer.setWeeks(weeks);
				timer.setEnable(enable);
				timer.setName(name);
				timers.add(timer);
			}
			cursor.close();
		}
		return timers;



	}

	/**
	 * Returns the portraitfile of the first matching row, or an empty string when no row matches.
	 */
	public String getPortraitFileById(Context context, String appid, String contactid){
		String sql = "select * from contactinfo where contactid = ?";
		// String.valueOf turns a null contactid into the text null, so a null id matches only a
		// row stored under that text.
		String[] object = {String.valueOf(contactid)};
		Cursor cursor = doQuery(context, appid, sql, object);
		String portraitfile = "";
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			portraitfile = cursor.getString(cursor.getColumnIndex("portraitfile"));	
		}
		cursor.close();
		return portraitfile;
	}

	public void insertOrUpdateContact(Context context, String appid,
			String contactid, String portraitfile){
		String sql = "select * from contactinfo where contactid = ?";
		String[] object = {String.valueOf(contactid)};
		Cursor cursor = doQuery(context, appid, sql, object);
		// The count is taken and the cursor closed before any write, so no query cursor stays open
		// during the insert or update.
		int count = cursor.getCount();
		cursor.close();
		if(count == 0){
			addContact(context, appid, contactid, portraitfile);
		}else{
			updateContactById(context, appid, contactid, portraitfile);	
		}			
	}

	/**
	 * Reached only from insertOrUpdateContact, after it found no row for the contact.
	 */
	private void addContact(Context context, String appid, String contactid, String portraitfile){
		DBService dbService = new DBService(context, appid);
    	String sql = "insert into contactinfo(contactid,portraitfile) values(?,?)";
    	Object[] object = {contactid, portraitfile};
    	dbService.execSQL(sql, object);	    	
		
	}
	
	private void updateContactById(Context context, String appid, String contactid, String portraitfile){
		DBService dbService = new DBService(context, appid);
		String sql = "update contactinfo set portraitfile=? where contactid=?";
		Object[] object = {portraitfile, contactid};
		dbService.execSQL(sql, object);
	}
    
    /**
     * Removes every contactinfo row for the contact; history rows are not touched.
     */
    public void deleteContact(Context context, String appid, String contactid){
    	DBService dbService = new DBService(context, appid);
    	String sql = "delete from contactinfo where contactid=?";
    	Object[] object = {contactid};
    	dbService.execSQL(sql, object);
    }	
    
    /**
     * Returns the contact's history ordered by the time column descending, or an empty list when
     * there is none.
     */
    public List<VideoHistory> getHistoryById(Context context, String appid, String contactid){
    	List<VideoHistory> messages = new ArrayList<>();
    	String sql = "select * from history where contactid=? order by time desc ";
    	String[] object = {String.valueOf(contactid)};
    	Cursor cursor = doQuery(context, appid, sql, object);
    	if(cursor.getCount()>0){
    		cursor.moveToFirst();
    		while(!cursor.isAfterLast()){  
    			VideoHistory message = new VideoHistory();
    			// Columns are looked up by name here, so the history table's column order does not
    			// matter, unlike in getRemoteTimer.
    			String time = cursor.getString(cursor.getColumnIndex("time"));
    			int duration = cursor.getInt(cursor.getColumnIndex("duration"));
    			String videomessagefile = cursor.getString(cursor.getColumnIndex("videomessagefile"));	    		
    			int msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
    			String content = cursor.getString(cursor.getColumnIndex("msg_content"));
    			int isownerfirst = cursor.getInt(cursor.getColumnIndex("isownerfirst"));	    		
    			int isvideomessage = cursor.getInt(cursor.getColumnIndex("isvideomessage"));
    			int readflag = cursor.getInt(cursor.getColumnIndex("readflag"));	    		
    			// contactid is taken from the argument rather than the row, since every row
    			// matched it.
    			message.setContactid(contactid);
    			message.setTime(time);
    			message.setDuration(duration);
    			message.setVideomessagefile(videomessagefile);
    			message.setMsg_type(msgType);
    			message.setIsownerfirst(isownerfirst);
    			message.setIsvideomessage(isvideomessage);
    			message.setReadflag(readflag);
    			message.setMsg_content(content);
    			messages.add(message);
    			cursor.moveToNext();
    		}  
    	}
    	cursor.close();
    	return messages;
    }
    
    public void addHistory(Context context, String appid, VideoHistory message){
    	DBService dbService = new DBService(context, appid);
    	// The nine placeholders take the nine values below in the same order.
    	String sql = "insert into history(contactid,time,duration,videomessagefile,msg_type,msg_content,isownerfirst,isvideomessage,readflag)"
    			+ " values(?,?,?,?,?,?,?,?,?)";
    	Object[] object = {message.getContactid(), 
                message.getTime(), 
                message.getDuration(), 
                message.getVideomessagefile(), 
                message.getMsg_type(),
                message.getMsg_content(),
    			message.getIsownerfirst(), 
                message.getIsvideomessage(), 
                message.getReadflag()};
    	dbService.execSQL(sql, object);
    }
    
    /**
     * Sets readflag to 1 on history rows whose contactid and time both equal the arguments; if
     * none match, nothing changes.
     */
    public void setHistoryRead(Context context, String appid,
			String contactid, String time){
		DBService dbService = new DBService(context, appid);
		String sql = "update history set readflag=? where contactid=? and time=?";
		Object[] object = {1, contactid, time};
		dbService.execSQL(sql, object);
	}

}
