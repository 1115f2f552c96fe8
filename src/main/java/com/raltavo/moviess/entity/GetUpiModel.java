/*
 * Wraps the "response" list of the UPI endpoint, each entry holding only a link. The list is null
 * when the key is missing, and reading entries 0 and 1 needs at least two.
 */
package com.raltavo.moviess.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The UPI details: entry 0 of the response holds the UPI id, entry 1 the payment video link.
 */
public class GetUpiModel {

    @SerializedName("response")
    private List<Response> response;

    public List<Response> getResponse() {
        return response;
    }

    public static class Response {
        @SerializedName("link")
        private String link;

        public String getLink() {
            return link;
        }
    }
}
