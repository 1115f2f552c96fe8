/*
 * Holds a poster's image value, set by Gson from "image" or by the constructor.
 */
package com.raltavo.moviess.entity;

import com.google.gson.annotations.SerializedName;

public class Poster {

    @SerializedName("image")
    private String image;

    public Poster(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
