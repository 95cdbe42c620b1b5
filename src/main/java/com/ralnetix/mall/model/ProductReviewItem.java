/*
 * Read-only view of one product review and the reply to it, filled by Gson through the field keys;
 * it offers getters only.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductReviewItem {
	@Expose
	private String author;

	@Expose
	private String text;

	/**
	 * rating and replyId are ints, so a missing key reads as 0, which cannot be told apart from a
	 * 0 the server actually sent.
	 */
	@Expose
	private int rating;

	@Expose
	@SerializedName("date_added")
	private String dateAdded;

	@Expose
	@SerializedName("reply_id")
	private int replyId;
	
	@Expose
	@SerializedName("text_service")
	private String textService;
	
	@Expose
	@SerializedName("reply_date_add")
	private String replyDateAdd;
	

	public String getAuthor() {
		return author;
	}

	public String getText() {
		return text;
	}

	public int getRating() {
		return rating;
	}

	public String getDateAdded() {
		return dateAdded;
	}

	public int getReplyId() {
		return replyId;
	}

	public String getTextService() {
		return textService;
	}

	public String getReplyDateAdd() {
		return replyDateAdd;
	}

	
}
