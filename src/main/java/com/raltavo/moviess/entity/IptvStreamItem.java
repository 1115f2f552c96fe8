/*
 * One stream source as Gson reads it, with two checks that tell whether headers or DRM data apply
 * to it.
 */
package com.raltavo.moviess.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One playable source of a channel, with the request headers (a JSON object) and DRM it needs.
 */
public class IptvStreamItem {

    @SerializedName("title")
    private String title;
    @SerializedName("source_type")
    private String sourceType;
    @SerializedName("source_url")
    private String sourceUrl;
    @SerializedName("headers_json")
    private String headersJson;
    @SerializedName("drm_type")
    private String drmType;
    @SerializedName("drm_key_id")
    private String drmKeyId;
    @SerializedName("drm_key_value")
    private String drmKeyValue;

    public String getTitle() {
        return title;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getHeadersJson() {
        return headersJson;
    }

    public String getDrmType() {
        return drmType;
    }

    public String getDrmKeyId() {
        return drmKeyId;
    }

    public String getDrmKeyValue() {
        return drmKeyValue;
    }

    public boolean hasHeaders() {
        // Null, blank and "{}" with or without spaces around it mean no headers. Any other text
        // counts, even text that is not valid JSON.
        return !isBlank(headersJson) && !"{}".equals(headersJson.trim());
    }

    public boolean hasDrm() {
        // Null, blank and "none" in any case, e.g. " NONE ", mean no DRM; any other value counts.
        return !isBlank(drmType) && !"none".equalsIgnoreCase(drmType.trim());
    }

    private static boolean isBlank(String value) {
        // Blank means null, empty or only whitespace.
        return value == null || value.trim().isEmpty();
    }
}
