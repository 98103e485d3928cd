package com.renbenix.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson wrapper. Bad JSON throws JsonSyntaxException; callers catch it where they care.
 */
public class JsonUtils {

	private static final Gson gson = new Gson();

	public static <T> T jsonToBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	/** type is a TypeToken<List<X>>'s getType(). */
	public static <T> List<T> jsonToList(String json, Type type) {
		return gson.fromJson(json, type);
	}

	/** Fields in declaration order, nulls left out. */
	public static String objectToJson(Object obj) {
		return gson.toJson(obj);
	}
}
