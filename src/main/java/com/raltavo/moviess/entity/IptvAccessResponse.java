/*
 * Base of the IPTV replies, so channel lists and stream lists share the same access fields and
 * getters.
 */
package com.raltavo.moviess.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The IPTV API's reply fields: its code and message, and whether the user may watch, else the
 * plan that the user needs.
 */
public class IptvAccessResponse {

    /**
     * An Integer, so null when the reply has no code.
     */
    @SerializedName("code")
    private Integer code;
    @SerializedName("message")
    private String message;
    /**
     * A primitive, so a reply without this key reads as false, that is, refused.
     */
    @SerializedName("access_allowed")
    private boolean accessAllowed;
    @SerializedName("access_message")
    private String accessMessage;
    /**
     * Reads as 0 when missing, the same value that putRequiredPlanExtras treats as no pack.
     */
    @SerializedName("required_pack_id")
    private int requiredPackId;
    @SerializedName("required_pack_name")
    private String requiredPackName;
    @SerializedName("required_pack_price")
    private String requiredPackPrice;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isAccessAllowed() {
        return accessAllowed;
    }

    public String getAccessMessage() {
        return accessMessage;
    }

    public int getRequiredPackId() {
        return requiredPackId;
    }

    public String getRequiredPackName() {
        return requiredPackName;
    }

    public String getRequiredPackPrice() {
        return requiredPackPrice;
    }
}
