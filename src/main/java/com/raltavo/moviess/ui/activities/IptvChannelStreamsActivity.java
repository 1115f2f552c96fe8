/*
 * Shows one IPTV channel's playable sources and opens the chosen one in the player. onCreate reads
 * the channel details from the launching intent, fills the header and calls loadStreams, which
 * fetches the channel's streams and fills StreamAdapter. A tap, or the single-stream auto-play,
 * goes through handleStreamClick. It checks the locally stored subscription flags, maps the source
 * type to a player type and starts IptvPlayerActivity. When the server denies access or the user
 * is not subscribed, the pending playback is saved through IptvAccessGateHelper, HomeActivity is
 * started with the subscribe-dialog flag, and this activity finishes.
 */
package com.raltavo.moviess.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.raltavo.moviess.Provider.PrefManager;
import com.raltavo.moviess.R;
import com.raltavo.moviess.Utils.IptvAccessGateHelper;
import com.raltavo.moviess.api.apiClient;
import com.raltavo.moviess.api.apiRest;
import com.raltavo.moviess.entity.IptvChannelStreamsResponse;
import com.raltavo.moviess.entity.IptvStreamItem;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IptvChannelStreamsActivity extends AppCompatActivity {

    /**
     * Boolean extra put on the HomeActivity intent by both redirect paths, handleIptvAccessDenied
     * and handleStreamClick.
     */
    private static final String EXTRA_OPEN_SUBSCRIBE_DIALOG_ON_RESUME =
            "OPEN_SUBSCRIBE_DIALOG_ON_RESUME";

    /**
     * Read once in onCreate; when true and the server returns exactly one stream, that stream is
     * opened directly instead of listing it.
     */
    private static final String EXTRA_AUTO_PLAY_FIRST_IF_SINGLE =
            "iptv_auto_play_first_if_single";

    private ImageView btnBack;
    private ImageView imgLogo;
    private TextView tvTitle;
    private TextView tvSubtitle;
    private RecyclerView recyclerView;
    private View progress;
    private TextView tvEmpty;
    private TextView tvInfo;

    private StreamAdapter adapter;

    /**
     * Defaults to 0 when the launching intent has no channel_id, and is still sent to the API as
     * is.
     */
    private int channelId;
    private String channelName;
    private String channelGroup;
    private String channelLogo;

    private boolean autoPlayFirstIfSingle = false;

    private final Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iptv_channel_streams);

        channelId = getIntent().getIntExtra("channel_id", 0);
        channelName = getIntent().getStringExtra("channel_name");
        channelGroup = getIntent().getStringExtra("channel_group");
        channelLogo = getIntent().getStringExtra("channel_logo");
        autoPlayFirstIfSingle = getIntent()
                .getBooleanExtra(EXTRA_AUTO_PLAY_FIRST_IF_SINGLE, false);

        btnBack = findViewById(R.id.btn_back);
        imgLogo = findViewById(R.id.img_logo);
        tvTitle = findViewById(R.id.tv_title);
        tvSubtitle = findViewById(R.id.tv_subtitle);
        recyclerView = findViewById(R.id.recycler_streams);
        progress = findViewById(R.id.progress);
        tvEmpty = findViewById(R.id.tv_empty);
        tvInfo = findViewById(R.id.tv_info);

        // Fallback texts cover both a missing extra (null) and an empty string, since
        // TextUtils.isEmpty treats them alike.
        tvTitle.setText(TextUtils.isEmpty(channelName) ? "Channel" : channelName);
        tvSubtitle.setText(TextUtils.isEmpty(channelGroup) ? "Select a source to play" : channelGroup);

        // With no logo the ImageView keeps whatever its layout gives it; normalizeLogoUrl only
        // runs on non-empty input.
        if (!TextUtils.isEmpty(channelLogo)) {
            Glide.with(this)
                    .load(normalizeLogoUrl(channelLogo))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.place_holder_channel)
                    .error(R.drawable.place_holder_channel)
                    .dontAnimate()
                    .fitCenter()
                    .into(imgLogo);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter keeps this list and replace clears and refills it, so it must be a mutable
        // list such as this ArrayList.
        adapter = new StreamAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);

        btnBack.setOnClickListener(view -> onBackPressed());

        // Routes taps to the same subscription check and player launch used by auto-play.
        adapter.setListener(item -> handleStreamClick(item));

        loadStreams();
    }

    /**
     * Subscribed means either stored flag equals exactly "TRUE"; the comparison is case-sensitive,
     * so "true" or "1" counts as not subscribed.
     */
    private boolean checkSUBSCRIBED() {
        PrefManager prefManager = new PrefManager(getApplicationContext());
        String subscribed = prefManager.getString("SUBSCRIBED");
        String newSubscribeEnabled = prefManager.getString("NEW_SUBSCRIBE_ENABLED");

        return subscribed.equals("TRUE") || newSubscribeEnabled.equals("TRUE");
    }

    /**
     * Shows only the progress view while loading; tvInfo is left as is until a non-empty result
     * arrives.
     */
    private void loadStreams() {
        progress.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);

        PrefManager prefManager = new PrefManager(getApplicationContext());
        // Stays 0 when ID_USER is missing or not numeric, because any parse exception is
        // swallowed.
        Integer userId = 0;
        try {
            userId = Integer.parseInt(prefManager.getString("ID_USER"));
        } catch (Exception ignored) {
        }
        String token = prefManager.getString("TOKEN_USER");

        apiRest apiService = apiClient.getClient().create(apiRest.class);
        // Asynchronous request; exactly one of onResponse or onFailure runs, and each first hides
        // the progress view.
        apiService.getIptvChannelStreams(channelId, userId, token).enqueue(new Callback<IptvChannelStreamsResponse>() {
            @Override
            public void onResponse(@NonNull Call<IptvChannelStreamsResponse> call,
                                   @NonNull Response<IptvChannelStreamsResponse> response) {
                progress.setVisibility(View.GONE);
                IptvChannelStreamsResponse body = response.body();
                // A non-2xx HTTP response has no parsed body, so the JSON in the error body is
                // tried instead, letting a 403 payload still reach the denial handling below.
                if (body == null) {
                    body = parseErrorBody(response.errorBody());
                }

                if (body == null) {
                    showEmpty("Failed to load streams");
                    return;
                }

                // Branching uses the code field inside the JSON, not the HTTP status. A body code
                // of 200 with access not allowed is still treated as a denial.
                if (body.getCode() != null && body.getCode() == 200) {
                    if (!body.isAccessAllowed()) {
                        handleIptvAccessDenied(body);
                        return;
                    }

                    List<IptvStreamItem> items = body.getItems();
                    // replace copies the items into the adapter's own list.
                    adapter.replace(items);

                    if (items.isEmpty()) {
                        showEmpty("No streams available for this channel.");
                    } else {
                        // Returning here leaves the list hidden; handleStreamClick either launches
                        // the player or redirects and finishes this activity.
                        if (autoPlayFirstIfSingle && items.size() == 1) {
                            handleStreamClick(items.get(0));
                            return;
                        }

                        recyclerView.setVisibility(View.VISIBLE);
                        tvEmpty.setVisibility(View.GONE);
                        tvInfo.setText("Premium users can play. Free users will be redirected to subscription.");
                    }
                    return;
                }

                // Same redirect as the not-allowed case above, reached when the body code is 403
                // whatever the HTTP status was.
                if (body.getCode() != null && body.getCode() == 403) {
                    handleIptvAccessDenied(body);
                    return;
                }

                // Any other code shows the server message, or a generic text when it is empty.
                showEmpty(TextUtils.isEmpty(body.getMessage()) ? "Channel streams unavailable" : body.getMessage());
            }

            @Override
            public void onFailure(@NonNull Call<IptvChannelStreamsResponse> call,
                                  @NonNull Throwable t) {
                progress.setVisibility(View.GONE);
                // Transport failures (no connection, timeout, parse error) show the exception
                // text, or "Network error" when it has none.
                showEmpty(t.getMessage() == null ? "Network error" : t.getMessage());
            }
        });
    }

    /**
     * Returns null for a missing body, an empty body or JSON that fails to parse, so callers only
     * need a null check. OkHttp's string() reads and closes the body, so it can be read only once.
     */
    private IptvChannelStreamsResponse parseErrorBody(ResponseBody errorBody) {
        if (errorBody == null) {
            return null;
        }

        try {
            String raw = errorBody.string();
            if (TextUtils.isEmpty(raw)) {
                return null;
            }
            return gson.fromJson(raw, IptvChannelStreamsResponse.class);
        } catch (Exception ignored) {
            return null;
        }
    }

    private void handleIptvAccessDenied(IptvChannelStreamsResponse response) {
        // Message precedence is the access message, then the general message, then a fixed
        // default.
        String message = TextUtils.isEmpty(response.getAccessMessage())
                ? (TextUtils.isEmpty(response.getMessage())
                ? "Required plan needed to play this channel."
                : response.getMessage())
                : response.getAccessMessage();

        // Stores the channel and the server's required pack so the playback can be resumed after
        // subscribing.
        IptvAccessGateHelper.savePendingIptvPlayback(
                new IptvAccessGateHelper.ContextWrapper(getApplicationContext()),
                channelId,
                channelName,
                channelGroup,
                channelLogo,
                true,
                response.getRequiredPackId(),
                response.getRequiredPackName(),
                response.getRequiredPackPrice(),
                message
        );

        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity on the back stack and removes
        // the activities above it; finish() also removes this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_OPEN_SUBSCRIBE_DIALOG_ON_RESUME, true);
        // The same required-plan details travel on the intent as well as in the saved pending
        // playback.
        IptvAccessGateHelper.putRequiredPlanExtras(
                intent,
                response.getRequiredPackId(),
                response.getRequiredPackName(),
                response.getRequiredPackPrice(),
                message
        );

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        startActivity(intent);
        finish();
    }

    private void handleStreamClick(IptvStreamItem item) {
        // This gate uses only the local preference flags, not the server response, so it runs even
        // after the server allowed access.
        if (!checkSUBSCRIBED()) {
            // Pack id 0 and empty name and price are passed because no specific required pack is
            // known on this path.
            IptvAccessGateHelper.savePendingIptvPlayback(
                    new IptvAccessGateHelper.ContextWrapper(getApplicationContext()),
                    channelId,
                    channelName,
                    channelGroup,
                    channelLogo,
                    true,
                    0,
                    "",
                    "",
                    "Premium subscription required to play."
            );

            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(EXTRA_OPEN_SUBSCRIBE_DIALOG_ON_RESUME, true);
            startActivity(intent);
            Toast.makeText(this, "Premium subscription required to play.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String playerType = mapPlayerType(item.getSourceType(), item.getSourceUrl());
        // An empty player type means mapPlayerType found no usable type or http(s) URL; the user
        // stays on the list.
        if (TextUtils.isEmpty(playerType)) {
            Toast.makeText(this, "Unsupported source type for IPTV player.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Headers and DRM fields are passed through from the item unchanged; only the source type
        // is mapped.
        Intent intent = new Intent(this, IptvPlayerActivity.class);
        intent.putExtra("iptv_source_url", item.getSourceUrl());
        intent.putExtra("iptv_source_type", playerType);
        intent.putExtra("iptv_headers_json", item.getHeadersJson());
        intent.putExtra("iptv_drm_type", item.getDrmType());
        intent.putExtra("iptv_drm_key_id", item.getDrmKeyId());
        intent.putExtra("iptv_drm_key_value", item.getDrmKeyValue());
        intent.putExtra("iptv_channel_name", TextUtils.isEmpty(channelName) ? "Live Channel" : channelName);
        intent.putExtra("iptv_stream_title", TextUtils.isEmpty(item.getTitle()) ? "IPTV Stream" : item.getTitle());
        intent.putExtra("iptv_channel_logo", TextUtils.isEmpty(channelLogo) ? "" : channelLogo);
        startActivity(intent);
    }

    private void showEmpty(String message) {
        recyclerView.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText(message);
    }

    private String normalizeLogoUrl(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return "";
        }

        String url = raw.trim();
        if (url.startsWith("//")) {
            url = "https:" + url;
        } else if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            url = "https://" + url;
        }

        return url.replace(" ", "%20");
    }

    /**
     * Maps a server source type or URL to the player's type names. An explicit type always wins;
     * for example "HLS" is lowercased to "hls" and returns "m3u8". The URL is only inspected when
     * the type is empty.
     */
    private String mapPlayerType(String sourceType, String sourceUrl) {
        String normalizedType = TextUtils.isEmpty(sourceType)
                ? ""
                : sourceType.trim().toLowerCase();
        String url = TextUtils.isEmpty(sourceUrl)
                ? ""
                : sourceUrl.trim().toLowerCase();

        // No explicit type: infer it from the URL
        if (TextUtils.isEmpty(normalizedType)) {
            if (url.contains(".m3u8")) {
                normalizedType = "m3u8";
            } else if (url.contains(".mpd") || url.contains(".ism/manifest") || url.contains("format=mpd-time-csf")) {
                normalizedType = "mpd";
            } else if (url.contains(".ts")) {
                normalizedType = "ts";
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                normalizedType = "url";
            }
        }

        switch (normalizedType) {
            case "hls":
            case "m3u8":
                return "m3u8";
            case "mpd":
            case "dash":
                return "dash";
            case "ts":
            case "mp4":
            case "mkv":
            case "webm":
                // These types are already player type names and are returned unchanged.
                return normalizedType;
            case "mov":
            case "file":
            case "url":
                return "mp4";
            default:
                // Unknown types such as "rtmp" still play as mp4 when the URL is http(s);
                // otherwise the empty result marks the source unsupported.
                return (url.startsWith("http://") || url.startsWith("https://")) ? "mp4" : "";
        }
    }

    /**
     * Static adapter, so it holds no reference to the activity; clicks are reported through the
     * Listener set by the activity.
     */
    public static class StreamAdapter extends RecyclerView.Adapter<StreamAdapter.StreamHolder> {

        private final List<IptvStreamItem> items;
        private Listener listener;

        public StreamAdapter(List<IptvStreamItem> items) {
            this.items = items;
        }

        public interface Listener {
            void onClick(IptvStreamItem item);
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        /**
         * The list passed in must not be this adapter's own list, since clear runs before addAll.
         * notifyDataSetChanged rebinds every row.
         */
        public void replace(List<IptvStreamItem> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public StreamHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_iptv_stream, parent, false);
            return new StreamHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StreamHolder holder, int position) {
            IptvStreamItem item = items.get(position);

            String title = item.getTitle();
            // Untitled rows are numbered from 1, so position 0 shows "Source 1".
            holder.tvTitle.setText(TextUtils.isEmpty(title) ? ("Source " + (position + 1)) : title);

            List<String> metaParts = new ArrayList<>();
            // Shows the raw server type uppercased, not the mapped player type; for example "hls"
            // with headers and DRM reads "HLS | Headers | DRM", and a missing type reads "url".
            metaParts.add(TextUtils.isEmpty(item.getSourceType())
                    ? "url"
                    : item.getSourceType().toUpperCase());
            if (item.hasHeaders()) {
                metaParts.add("Headers");
            }
            if (item.hasDrm()) {
                metaParts.add("DRM");
            }
            holder.tvMeta.setText(TextUtils.join(" | ", metaParts));

            holder.tvUrl.setText(item.getSourceUrl());

            // The listener is read at click time, so a listener set after binding still receives
            // taps, and no listener means taps do nothing.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the three row views once per holder so binding only sets their text.
         */
        public static class StreamHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            TextView tvMeta;
            TextView tvUrl;

            public StreamHolder(@NonNull View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_title);
                tvMeta = itemView.findViewById(R.id.tv_meta);
                tvUrl = itemView.findViewById(R.id.tv_url);
            }
        }
    }
}
