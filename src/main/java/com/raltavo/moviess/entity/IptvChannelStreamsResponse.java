/*
 * Adds the list of stream sources to the shared access fields of IptvAccessResponse.
 */
package com.raltavo.moviess.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel's sources, or a refusal that names the plan the user needs.
 */
public class IptvChannelStreamsResponse extends IptvAccessResponse {

    @SerializedName("items")
    private List<IptvStreamItem> items;

    /** Never null: a reply without items has none. */
    public List<IptvStreamItem> getItems() {
        // A missing list yields a new empty list on every call, so anything added to it is not
        // kept.
        return items == null ? new ArrayList<>() : items;
    }
}
