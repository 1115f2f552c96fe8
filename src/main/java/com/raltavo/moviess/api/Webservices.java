/*
 * Each call returns a new apiRest proxy created from apiClient's shared Retrofit instance.
 */
package com.raltavo.moviess.api;

/**
 * The payment screens' name for the app's API: the same apiRest that apiClient builds.
 */
public class Webservices {

    public static apiRest getClient() {
        return apiClient.getClient().create(apiRest.class);
    }
}
