/*
 * Holds the gateway's URLs, deep-link parts and timeout, each field filled from the JSON key of
 * the same name.
 */
package com.raltavo.moviess.Utils;

/**
 * The payment gateway's settings, as ConfigFetcher reads them from its JSON (Gson fills the
 * fields by name).
 */
public class PaymentConfig {

    public String pay_url;
    public String success_url;
    public String callback_url;
    public String transaction_check_url;
    public String activation_api;
    public String deep_link_scheme;
    public String deep_link_host;
    /**
     * In milliseconds. It stays 3000 when the JSON has no such key, since Gson builds the object
     * through its no-argument constructor.
     */
    public int timeout_ms = 3000;

    /** Usable only with a payment URL to open. */
    public boolean isValid() {
        return pay_url != null && !pay_url.trim().isEmpty();
    }
}
