/*
 * Adds the channel list and a visibility setting to the shared access fields.
 */
package com.raltavo.moviess.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's channels, or a refusal that names the plan the user needs.
 */
public class IptvChannelsResponse extends IptvAccessResponse {

    /** "eligible_only" keeps the list from users without access. */
    @SerializedName("menu_visibility")
    private String menuVisibility;
    @SerializedName("items")
    private List<IptvChannelItem> items;

    public String getMenuVisibility() {
        return menuVisibility;
    }

    public List<IptvChannelItem> getItems() {
        // Unlike the streams reply, this returns null when the reply has no items.
        return items;
    }
}
