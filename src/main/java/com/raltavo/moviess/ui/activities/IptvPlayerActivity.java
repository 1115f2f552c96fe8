/*
 * Plays one IPTV source in a VideoView and sends headers built from the caller's JSON with the
 * URI. A missing URL closes the screen with a short message.
 */
package com.raltavo.moviess.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.raltavo.moviess.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Plays the IPTV source it is handed ("iptv_source_url"), sending the request headers of
 * "iptv_headers_json", a JSON object of names and values.
 */
public class IptvPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iptv_player);
        setTitle(getIntent().getStringExtra("iptv_channel_name"));

        String url = getIntent().getStringExtra("iptv_source_url");
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "No source to play.", Toast.LENGTH_SHORT).show();
            finish();
            // The return keeps onCreate from touching the video view after finish().
            return;
        }
        VideoView videoView = findViewById(R.id.video_view_iptv);
        // The header map is never null; it is empty when no headers apply.
        videoView.setVideoURI(Uri.parse(url), parseHeaders(getIntent().getStringExtra("iptv_headers_json")));
        videoView.start();
    }

    /** Unreadable or absent headers send none. */
    private Map<String, String> parseHeaders(String headersJson) {
        Map<String, String> headers = new HashMap<>();
        if (TextUtils.isEmpty(headersJson)) return headers;
        try {
            // Text that is not a JSON object, e.g. "[1]", throws here and leaves the map empty.
            JSONObject object = new JSONObject(headersJson);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String name = keys.next();
                // optString turns values that are not strings into text, so {"X-Id":5} sends X-Id
                // as "5".
                headers.put(name, object.optString(name));
            }
        } catch (Exception ignored) {
        }
        return headers;
    }
}
