/*
 * One subscription plan from the plans endpoint. The id is an Integer and may be null, while a
 * missing price or duration reads as 0.
 */
package com.raltavo.moviess.entity;

import com.google.gson.annotations.SerializedName;

public class Plan {

    @SerializedName("id")
    private Integer id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("discount")
    private String discount;
    /**
     * Numeric here, while the discount is kept as the reply's text.
     */
    @SerializedName("price")
    private double price;
    /** Days the plan lasts. */
    @SerializedName("duration")
    private int duration;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDiscount() {
        return discount;
    }

    public double getPrice() {
        return price;
    }

    public int getDuration() {
        return duration;
    }
}
