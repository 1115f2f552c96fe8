/*
 * One channel of the IPTV list as Gson reads it. The name, group and logo are null when missing,
 * and the id and stream count then read as 0.
 */
package com.raltavo.moviess.entity;

import com.google.gson.annotations.SerializedName;

public class IptvChannelItem {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("group_title")
    private String groupTitle;
    @SerializedName("logo_url")
    private String logoUrl;
    @SerializedName("streams_count")
    private int streamsCount;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getStreamsCount() {
        return streamsCount;
    }
}
