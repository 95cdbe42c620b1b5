/*
 * Wraps one configured Gson instance that turns JSON text or trees into objects and turns objects
 * back into JSON. Only fields marked with @Expose are read or written, and null fields are still
 * written out. Two custom adapters change how Calendar and primitive float values are read. The
 * deserialize overloads catch any exception, print its stack trace and return null, so callers
 * must handle a null result.
 */
package com.ralnetix.mall.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

public class JsonFormat {
    private static final String DATE_TIME_FORMAT     = "yyyy-MM-dd HH:mm:ss";

    /**
     * Every method of this instance shares this one Gson object. Gson objects are thread-safe, so
     * sharing it needs no locking.
     */
    private final Gson gson = new GsonBuilder()
            //序列化时保留值为 null 的字段
            .serializeNulls()
            .excludeFieldsWithoutExposeAnnotation()
            .setDateFormat(DATE_TIME_FORMAT)
            .registerTypeAdapter(Calendar.class, new DateDeserializer())
            .registerTypeAdapter(float.class, new FloatDeserializer())
            .create();

    public <T> T deserialize(String json, Class<T> clazz) {
    	T t = null;
    	try {
    		t = gson.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return t;
    }
    public <T> T deserialize(JsonElement json, Class<T> clazz) {
    	T t = null;
    	try {
    		t = gson.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return t;
    }

    /**
     * Takes a Type rather than a Class, so generic targets such as a list type from a TypeToken
     * can be read. The result is cast unchecked to T.
     */
    public <T> T deserialize(JsonElement json, Type type) {
    	T t = null;
    	try {
    		t = gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return t;
    }
    
    public String serialize(Object obj) {
    	return gson.toJson(obj);
    }

    public JsonArray serializeArray(ArrayList<?> list) {
    	return gson.toJsonTree(list).getAsJsonArray();
    }

    public String jsonToString(JsonObject json) {
    	return gson.toJson(json);
    }
    
    /** 将“yyyy-MM-dd HH:mm:ss”格式的字符串解析为 Calendar，空字符串返回 null */
    private class DateDeserializer implements JsonDeserializer<Calendar> {
        public Calendar deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            // An empty string becomes null. Any other text goes to DateUtils.parse with the same
            // pattern that setDateFormat uses for Date fields.
            String time = json.getAsJsonPrimitive().getAsString();
            return changeTimeForDownload(time);
        }

        private Calendar changeTimeForDownload(String timestamp) {
            return StringUtils.isEmpty(timestamp) ? null : DateUtils.parse(timestamp, DATE_TIME_FORMAT);
        }
    }
    
    /** 解析 float，无法解析时返回 -1 */
    private class FloatDeserializer implements JsonDeserializer<Float> {
        public Float deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            JsonPrimitive priceJson = json.getAsJsonPrimitive();
            float price;
            if (priceJson.isJsonNull()) {
                price = -1;
            } else {
                try {
                    // getAsFloat also parses numeric strings, so "12.5" gives 12.5, while "abc"
                    // throws and is turned into -1.
                    price = priceJson.getAsFloat();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    price = -1;
                }
            }
            return price;
        }
    }
}
