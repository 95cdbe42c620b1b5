/*
 * Gson data model for a red envelope share. It holds six exposed fields, each mapped to a
 * snake_case JSON key and read or written through plain accessors. It extends BaseEntity and is
 * Serializable, so the whole object can be serialized along with its values.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LuckyMoney extends BaseEntity implements Serializable{

    /**
     * This is the redEnvelopeShare value meaning no share status. Because that field is a
     * primitive int, a response without red_envelope_share also reads as 0 and so matches this
     * constant.
     */
    public static final int SHARE_STATUS_NO = 0;

    @Expose
    @SerializedName("red_envelope_url")
    private String redEnvelopeUrl;
    @Expose
    @SerializedName("red_envelope_title")
    private String redEnvelopeTitle;
    @Expose
    @SerializedName("red_envelope_content")
    private String redEnvelopeContent;
    @Expose
    @SerializedName("red_envelope_num")
    private int redEnvelopeNum;
    @Expose
    @SerializedName("red_envelope_image")
    private String redEnvelopeImage;
    @Expose
    @SerializedName("red_envelope_share")
    private int redEnvelopeShare;

    public String getRedEnvelopeUrl() {
        return redEnvelopeUrl;
    }

    public void setRedEnvelopeUrl(String redEnvelopeUrl) {
        this.redEnvelopeUrl = redEnvelopeUrl;
    }

    public String getRedEnvelopeTitle() {
        return redEnvelopeTitle;
    }

    public void setRedEnvelopeTitle(String redEnvelopeTitle) {
        this.redEnvelopeTitle = redEnvelopeTitle;
    }

    public String getRedEnvelopeContent() {
        return redEnvelopeContent;
    }

    public void setRedEnvelopeContent(String redEnvelopeContent) {
        this.redEnvelopeContent = redEnvelopeContent;
    }

    public int getRedEnvelopeNum() {
        return redEnvelopeNum;
    }

    public void setRedEnvelopeNum(int redEnvelopeNum) {
        this.redEnvelopeNum = redEnvelopeNum;
    }

    public String getRedEnvelopeImage() {
        return redEnvelopeImage;
    }

    public void setRedEnvelopeImage(String redEnvelopeImage) {
        this.redEnvelopeImage = redEnvelopeImage;
    }

    public int getRedEnvelopeShare() {
        return redEnvelopeShare;
    }

    public void setRedEnvelopeShare(int redEnvelopeShare) {
        this.redEnvelopeShare = redEnvelopeShare;
    }


}
