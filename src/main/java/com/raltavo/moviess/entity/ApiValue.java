/*
 * One name-value pair of an ApiResponse, both kept as strings, filled by Gson or built with the
 * constructor.
 */
package com.raltavo.moviess.entity;

import com.google.gson.annotations.SerializedName;

public class ApiValue {

    @SerializedName("name")
    private String name;
    @SerializedName("value")
    private String value;

    public ApiValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
