/*
 * Gson model that holds a topic's id and names, a buying window given by start and stop times, a
 * status and its product list. Every field is read-only after parsing.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 首页专题展示
 */
public class HomePageSpecialTopic extends BaseEntity {

	@Expose @SerializedName("special_topic_id") private long topicId;
	@Expose @SerializedName("special_topic_name") private String topicName;
	@Expose private String name;
	/**
	 * Typed as Calendar, so parsing depends on how the Gson instance turns the JSON value into a
	 * Calendar; dateAdded, by contrast, stays a raw String.
	 */
	@Expose @SerializedName("scare_buy_start") private Calendar scareBuyStart;
	@Expose @SerializedName("scare_buy_stop") private Calendar scareBuyStop;
	@Expose @SerializedName("date_added") private String dateAdded;
	@Expose private int status;
	@Expose private ArrayList<Product> products;
	
	public long getTopicId() {
		return topicId;
	}
	public String getTopicName() {
		return topicName;
	}
	public String getName() {
		return name;
	}
	public Calendar getScareBuyStart() {
		return scareBuyStart;
	}
	public Calendar getScareBuyStop() {
		return scareBuyStop;
	}
	public String getDateAdded() {
		return dateAdded;
	}
	public int getStatus() {
		return status;
	}
	public ArrayList<Product> getProducts() {
		return products;
	}
	
	
}
