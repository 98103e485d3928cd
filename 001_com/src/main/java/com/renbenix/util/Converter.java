package com.renbenix.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.common.bean.FriendInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend list as JSON text, for the preferences.
 */
public class Converter {
	private static final Gson gson = new Gson();

	/** Empty or missing text gives an empty list. */
	public static List<FriendInfo> String2ContactList(String json) {
		if (json == null || json.trim().isEmpty()) {
			return new ArrayList<FriendInfo>();
		}
		List<FriendInfo> list = gson.fromJson(json, new TypeToken<ArrayList<FriendInfo>>() {
		}.getType());
		return list == null ? new ArrayList<FriendInfo>() : list;
	}

	public static String ContactList2String(List<FriendInfo> list) {
		return gson.toJson(list);
	}
}
