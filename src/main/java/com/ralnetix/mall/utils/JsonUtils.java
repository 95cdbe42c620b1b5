/*
 * Helpers for reading Gson trees that tolerate null: they parse strings into objects or arrays,
 * and they read typed values by key. They return null, or the caller's default, when the input is
 * empty, missing or JSON null, and for the parse and type errors they catch. Every keyed getter
 * first passes the object through isJsonNull, then checks that the key exists, and only then reads
 * it. parseJsonArrayByMap turns an object's values into a list through TrtApp.json().
 */
package com.ralnetix.mall.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ralnetix.mall.app.TrtApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class JsonUtils {

	/** 检查是否是“JsonObject”格式, 并返回 */
	public static JsonObject getJsonObject(String data) {
		JsonObject object = null;
		if (!StringUtils.isEmpty(data)) {
			try {
				JsonElement je = new JsonParser().parse(data);
				if (!je.isJsonNull()) {
					// getAsJsonObject throws IllegalStateException for any other kind of element,
					// so text such as "[1,2]" ends up returning null.
					object = je.getAsJsonObject();
				}
			} catch (JsonParseException e) {
			} catch (IllegalStateException e) {}
		}
		return object;
	}

	/** 检查是否是“jsonArray”格式, 并返回 */
	public static JsonArray getJsonArray(String data) {
		JsonArray object = null;
		if (!StringUtils.isEmpty(data)) {
			try {
				JsonElement je = new JsonParser().parse(data);
				if (!je.isJsonNull()) {
					object = je.getAsJsonArray();
				}
			} catch (JsonParseException e) {
			} catch (IllegalStateException e) {}
		}
		return object;
	}

	/** 返回“JsonArray”, 并做“null”和“是否存在”校验 */
	public static JsonArray getJsonArray(JsonObject json, String tag) {
		JsonArray array = null;
		// Unlike the other keyed getters, this one also rejects an empty tag, through
		// StringUtils.isEmpty.
		if (!isJsonNull(json) && !StringUtils.isEmpty(tag) && json.has(tag)) {
			try {
				JsonElement element = json.get(tag);
				if (!element.isJsonNull())
					array = element.getAsJsonArray();
			} catch (JsonParseException e) {
			} catch (IllegalStateException e) {}
		}
		return array;
	}

	/** 返回“JsonObject”, 并做“null”和“是否存在”校验 */
	public static JsonObject getJSONObject(JsonObject json, String code) {
		JsonObject object = null;
		if (!isJsonNull(json) && code != null && json.has(code)) {
			try {
				JsonElement element = json.get(code);
				if (!element.isJsonNull())
					object = element.getAsJsonObject();
			} catch (JsonParseException e) {
			} catch (IllegalStateException e) {}
		}
		return object;
	}

	/** 返回“String”, 并做“null”和“是否存在”校验 */
	public static String getString(JsonObject json, String tag, String defValue) {
		String str = defValue;
		if (!isJsonNull(json) && tag != null && json.has(tag)) {
			try {
				JsonElement element = json.get(tag);
				// A key that is present with the value JSON null yields null rather than defValue,
				// so callers that need a non-null string must still check.
				if (element.isJsonNull()) {
					str = null;
				} else
					str = element.getAsString();
			} catch (JsonParseException e) {}
		}
		return str;
	}

	/** 返回“int”, 并做“null”和是否存在校验 */
	public static int getInt(JsonObject json, String tag, int defValue) {
		int value = defValue;
		if (!isJsonNull(json) && tag != null && json.has(tag)) {
			try {
				JsonElement element = json.get(tag);
				if (!element.isJsonNull()) {
					// A JSON number 12.7 is truncated to 12. The string "12.7" fails integer
					// parsing with NumberFormatException and leaves defValue in place.
					value = element.getAsInt();
				}
			} catch (JsonParseException e) {
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/** 返回“long”, 并做“null”和是否存在校验 */
	public static long getLong(JsonObject json, String tag, long defValue) {
		long value = defValue;
		if (!isJsonNull(json) && tag != null && json.has(tag)) {
			try {
				JsonElement element = json.get(tag);
				if (!element.isJsonNull()) {
					value = element.getAsLong();
				}
			} catch (JsonParseException e) {
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/** 返回“double”, 并做“null”和是否存在校验 */
	public static double getDouble(JsonObject json, String tag, double defValue) {
		double value = defValue;
		if (!isJsonNull(json) && tag != null && json.has(tag)) {
			try {
				JsonElement element = json.get(tag);
				if (!element.isJsonNull()) {
					// Follows the same rules as getInt, but a numeric string such as "3.5" parses
					// here, because double parsing accepts decimals.
					value = element.getAsDouble();
				}
			} catch (JsonParseException e) {
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/** 返回“float”, 并做“null”和是否存在校验 */
	public static float getFloat(JsonObject json, String tag, float defValue) {
		float value = defValue;
		if (!isJsonNull(json) && tag != null && json.has(tag)) {
			try {
				JsonElement element = json.get(tag);
				if (!element.isJsonNull()) {
					value = element.getAsFloat();
				}
			} catch (JsonParseException e) {
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/** 返回“boolean”, 并做“null”和是否存在校验 */
	public static boolean getBoolean(JsonObject json, String tag,boolean defValue) {
		boolean bool = defValue;
		if (!isJsonNull(json) && tag != null && json.has(tag)) {
			try {
				JsonElement element = json.get(tag);
				if (!element.isJsonNull()) {
					// Primitives that are not booleans go through Boolean.parseBoolean. So "TRUE"
					// in any letter case gives true, but 1 or "1" gives false.
					bool = element.getAsBoolean();
				}
			} catch (JsonParseException e) {}
		}
		return bool;
	}

	/** 判断对象是否为"null" 或者是json 类型的空 */
	public static boolean isJsonNull(JsonElement obj) {
		// Treats both a Java null and Gson's JsonNull as empty. That is why the getters can be
		// given the null result of another getter directly.
		return obj == null || obj.isJsonNull();
	}
	/** 判断对象是否不为"null" 且不是json 类型的空 */
	public static boolean isNotJsonNull(JsonElement obj) {
		return !isJsonNull(obj);
	}

	/**
	 *  按照Map 解析json 对象中的每个值，放入列表返回
	 */
	public static <T> ArrayList<T> parseJsonArrayByMap(JsonObject object, final Class<T> clazz) {
		// The keys are discarded, and the values are deserialized in the object's entry order. A
		// null object gives null, while {} gives an empty list.
		ArrayList<T> j = null;
		if (isNotJsonNull(object)) {
			j = new ArrayList<T>();
			Set<Map.Entry<String, JsonElement>> entrySet = object.entrySet();
			for (Iterator<Map.Entry<String, JsonElement>> iterator = entrySet.iterator(); iterator.hasNext();) {
				Map.Entry<String, JsonElement> entry = iterator.next();
				T t = TrtApp.json().deserialize(entry.getValue(),clazz);
				j.add(t);
			}
		}
		return j;
	}
}
