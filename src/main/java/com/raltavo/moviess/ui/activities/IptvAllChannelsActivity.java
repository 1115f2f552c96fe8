/*
 * Shows the signed-in user's IPTV channels in a three-column grid that can be searched and
 * filtered by group, and opens a channel's streams screen when a card is tapped. loadChannels
 * either restores the process-wide static cache or calls the channel API. On success it fills
 * allChannels, then rebuildGroups derives the group names, renderGroupChips draws one chip per
 * group, and applyFilters narrows allChannels into the adapter. Typing and chip taps update the
 * shared fields searchQuery and selectedGroup and rerun applyFilters, so the grid always reflects
 * both at once. A denied-access response sends the user to the home screen with plan details and
 * closes this screen.
 */
package com.raltavo.moviess.ui.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.raltavo.moviess.Provider.PrefManager;
import com.raltavo.moviess.R;
import com.raltavo.moviess.Utils.IptvAccessGateHelper;
import com.raltavo.moviess.Utils.SubscriptionAccessManager;
import com.raltavo.moviess.api.apiClient;
import com.raltavo.moviess.api.apiRest;
import com.raltavo.moviess.entity.IptvChannelItem;
import com.raltavo.moviess.entity.IptvChannelsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IptvAllChannelsActivity extends AppCompatActivity {

    /**
     * Sent as true with every channel tap; the receiving screen decides what it means.
     */
    private static final String EXTRA_AUTO_PLAY_FIRST_IF_SINGLE = "iptv_auto_play_first_if_single";

    private ImageView btnBack;
    private RecyclerView recyclerView;
    private View progress;
    private TextView tvStatus;
    private TextView tvEmpty;
    private AppCompatEditText etSearch;
    private View groupsWrap;
    private LinearLayout groupsContainer;

    private ChannelAdapter adapter;

    /**
     * Set to true on the home intent built in handleIptvAccessDenied.
     */
    private static final String EXTRA_OPEN_SUBSCRIBE_DIALOG_ON_RESUME = "OPEN_SUBSCRIBE_DIALOG_ON_RESUME";
    /**
     * Full, unfiltered result of the last load and the only source for groups and filtering; the
     * adapter holds just the filtered copy.
     */
    private final List<IptvChannelItem> allChannels = new ArrayList<>();
    /**
     * Always starts with "All", followed by the unique group names sorted without regard to case.
     */
    private final List<String> groups = new ArrayList<>();
    /**
     * "All" turns group filtering off; applyFilters compares it and real group names ignoring
     * case.
     */
    private String selectedGroup = "All";
    private String searchQuery = "";
    /**
     * Non-empty only when the server lists channels but does not allow them to be played;
     * applyFilters shows it in tvStatus above a non-empty grid.
     */
    private String accessBannerMessage = "";
    private final Gson gson = new Gson();

    /**
     * These static fields are shared by every instance of this screen, and the cache is used only
     * when sHasInMemoryCache is set and the fingerprint matches.
     */
    private static List<IptvChannelItem> sCachedChannels;
    private static boolean sHasInMemoryCache = false;
    private static String sCachedAccessBannerMessage = "";
    /**
     * Fingerprint taken before the request whose result filled the cache.
     */
    private static String sCachedStateFingerprint = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iptv_all_channels);

        btnBack = findViewById(R.id.btn_back);
        recyclerView = findViewById(R.id.recycler_channels);
        progress = findViewById(R.id.progress);
        tvStatus = findViewById(R.id.tv_status);
        tvEmpty = findViewById(R.id.tv_empty);
        etSearch = findViewById(R.id.et_search);
        groupsWrap = findViewById(R.id.groups_wrap);
        groupsContainer = findViewById(R.id.groups_container);

        // Grid: 3 cards per row
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Adding or removing items never changes the RecyclerView's own size, so layout can skip
        // measuring it again.
        recyclerView.setHasFixedSize(true);
        // The adapter owns this separate list; replace() clears and refills it, so it never shares
        // storage with allChannels.
        adapter = new ChannelAdapter(new ArrayList<IptvChannelItem>());
        recyclerView.setAdapter(adapter);

        btnBack.setOnClickListener(v -> onBackPressed());
        // The search field is optional in the layout, so when it is absent only group chips filter
        // the grid.
        if (etSearch != null) {
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke refilters from allChannels rather than from the previous
                    // result, so deleting characters widens the grid again.
                    searchQuery = s == null ? "" : s.toString();
                    applyFilters();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        // The tap passes the channel's id and display fields to the streams screen, with a slide
        // animation.
        adapter.setListener(channel -> {
            Intent intent = new Intent(this, IptvChannelStreamsActivity.class);
            intent.putExtra("channel_id", channel.getId());
            intent.putExtra("channel_name", channel.getName());
            intent.putExtra("channel_group", channel.getGroupTitle());
            intent.putExtra("channel_logo", channel.getLogoUrl());
            intent.putExtra(EXTRA_AUTO_PLAY_FIRST_IF_SINGLE, true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        });

        loadChannels();
    }

    private void loadChannels() {
        // The cache is static, so it outlives this screen: once any instance has loaded
        // successfully, later openings reuse the same list and banner while the user's login and
        // subscription state stays the same. An empty result is cached too.
        String stateFingerprint = new SubscriptionAccessManager(this).buildStateFingerprint("iptv_channels");
        if (sHasInMemoryCache && sCachedChannels != null && stateFingerprint.equals(sCachedStateFingerprint)) {
            allChannels.clear();
            allChannels.addAll(sCachedChannels);
            accessBannerMessage = sCachedAccessBannerMessage == null ? "" : sCachedAccessBannerMessage;
            // The cache path never called showLoading, but progress may still be visible from the
            // layout, so it is hidden here.
            progress.setVisibility(View.GONE);
            rebuildGroups();
            renderGroupChips();
            applyFilters();
            return;
        }
        showLoading("Loading channels...");
        PrefManager prefManager = new PrefManager(getApplicationContext());
        // Stays 0 when the stored user ID is missing or not a number; the request is still sent
        // with that value.
        int userId = 0;
        try {
            userId = Integer.parseInt(prefManager.getString("ID_USER"));
        } catch (Exception ignore) {
        }

        String token = prefManager.getString("TOKEN_USER");
        apiRest api = apiClient.getClient().create(apiRest.class);
        // On Android, Retrofit runs these callbacks on the main thread, so they can touch views
        // directly.
        api.getIptvChannels(userId, token).enqueue(new Callback<IptvChannelsResponse>() {
            @Override
            public void onResponse(@NonNull Call<IptvChannelsResponse> call, @NonNull Response<IptvChannelsResponse> response) {
                IptvChannelsResponse body = response.body();
                // A non-2xx response has no parsed body, so the error JSON is read with the same
                // shape; this is how a 403 payload with plan details reaches the branch below.
                if (body == null) {
                    body = parseErrorBody(response.errorBody());
                }

                if (body == null) {
                    showError("Failed to load channels");
                    return;
                }

                // getCode is an Integer, so the null check prevents an unboxing exception when the
                // server omits the code.
                if (body.getCode() != null && body.getCode() == 200) {
                    // A 200 without access means one of two things: with menu visibility
                    // "eligible_only" the user is sent away as for a 403, and otherwise the list
                    // is shown with a banner.
                    if (!body.isAccessAllowed() && isEligibleOnly(body)) {
                        handleIptvAccessDenied(body);
                        return;
                    }
                    if (!body.isAccessAllowed()) {
                        accessBannerMessage = TextUtils.isEmpty(body.getAccessMessage())
                                ? "Required plan needed to play IPTV channels."
                                : body.getAccessMessage();
                    } else {
                        accessBannerMessage = "";
                    }
                    List<IptvChannelItem> list = body.getItems();
                    allChannels.clear();
                    if (list != null) allChannels.addAll(list);
                    // Stored as a copy because the cache path later clears allChannels; sharing
                    // one list would empty the cache at that moment.
                    sCachedChannels = new ArrayList<>(allChannels);
                    sCachedAccessBannerMessage = accessBannerMessage;
                    // This is the fingerprint computed before the request, so the cache is tagged
                    // with the state that was current when it was requested.
                    sCachedStateFingerprint = stateFingerprint;
                    sHasInMemoryCache = true;
                    progress.setVisibility(View.GONE);
                    rebuildGroups();
                    renderGroupChips();
                    applyFilters();
                } else if (body.getCode() != null && body.getCode() == 403) {
                    handleIptvAccessDenied(body);
                } else {
                    showError(TextUtils.isEmpty(body.getMessage()) ? "Channel API error" : body.getMessage());
                }
            }

            @Override
            public void onFailure(@NonNull Call<IptvChannelsResponse> call, @NonNull Throwable t) {
                // Reached for transport failures such as no connection or timeouts, not for HTTP
                // error codes.
                showError(t.getMessage() == null ? "Network error" : t.getMessage());
            }
        });
    }

    /**
     * Example: the query "  NEWS " becomes "news", and with the group "Sports" selected, a channel
     * is kept only if its trimmed group equals Sports ignoring case and its name or group contains
     * "news". Survivors are sorted by lowercased name.
     */
    private void applyFilters() {
        // An empty source list gets its own message, which is different from a search or group
        // that simply matched nothing.
        if (allChannels.isEmpty()) {
            adapter.replace(Collections.<IptvChannelItem>emptyList());
            recyclerView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText("No imported channels found.");
            tvEmpty.setText("Import IPTV playlist from admin panel first.");
            return;
        }

        String query = searchQuery == null ? "" : searchQuery.trim().toLowerCase(Locale.US);
        String group = TextUtils.isEmpty(selectedGroup) ? "All" : selectedGroup;

        List<IptvChannelItem> filtered = new ArrayList<>();
        for (IptvChannelItem item : allChannels) {
            // safeGroup maps a null or blank group to "Ungrouped", so such channels match that
            // chip.
            String channelGroup = safeGroup(item.getGroupTitle());
            if (!"All".equalsIgnoreCase(group) && !group.equalsIgnoreCase(channelGroup)) {
                continue;
            }
            if (!TextUtils.isEmpty(query)) {
                String name = item.getName().toLowerCase(Locale.US);
                String groupName = channelGroup.toLowerCase(Locale.US);
                if (!name.contains(query) && !groupName.contains(query)) {
                    continue;
                }
            }
            filtered.add(item);
        }

        // Sorting discards the server's order; it compares lowercased names, so "abc" and "ABC"
        // count as equal.
        Collections.sort(filtered, Comparator.comparing(item -> item.getName().toLowerCase(Locale.US)));
        adapter.replace(filtered);
        progress.setVisibility(View.GONE);
        if (filtered.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText("No channels matched");
            tvEmpty.setText("Try another search or group.");
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            // The access banner appears only when there are results; the empty states above use
            // tvStatus for their own text.
            if (TextUtils.isEmpty(accessBannerMessage)) {
                tvStatus.setVisibility(View.GONE);
            } else {
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(accessBannerMessage);
            }
        }
    }

    private boolean isEligibleOnly(IptvChannelsResponse response) {
        // A null response counts as not eligible-only.
        return response != null && "eligible_only".equalsIgnoreCase(response.getMenuVisibility());
    }

    /**
     * The message falls back in order: access message, then the general message, then a fixed
     * default text.
     */
    private void handleIptvAccessDenied(IptvChannelsResponse response) {
        String message = TextUtils.isEmpty(response.getAccessMessage())
                ? TextUtils.isEmpty(response.getMessage()) ? "Required plan needed to watch IPTV channels." : response.getMessage()
                : response.getAccessMessage();

        Intent home = new Intent(this, com.raltavo.moviess.ui.activities.HomeActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing home instance in the task and
        // removes the screens above it; finish() then also ends this screen.
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        home.putExtra(EXTRA_OPEN_SUBSCRIBE_DIALOG_ON_RESUME, true);
        IptvAccessGateHelper.putRequiredPlanExtras(home,
                response.getRequiredPackId(),
                response.getRequiredPackName(),
                response.getRequiredPackPrice(),
                message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        startActivity(home);
        finish();
    }

    @Nullable
    private IptvChannelsResponse parseErrorBody(@Nullable ResponseBody errorBody) {
        if (errorBody == null) return null;
        try {
            String raw = errorBody.string();
            if (TextUtils.isEmpty(raw)) return null;
            return gson.fromJson(raw, IptvChannelsResponse.class);
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Example: groups "news", " Sports" and null produce All, news, Sports, Ungrouped. Only exact
     * duplicates are merged, so "News" and "news" become two chips, both of which filter to the
     * same channels.
     */
    private void rebuildGroups() {
        Set<String> unique = new LinkedHashSet<>();
        unique.add("All");
        for (IptvChannelItem item : allChannels) {
            unique.add(safeGroup(item.getGroupTitle()));
        }

        List<String> sorted = new ArrayList<>(unique);
        sorted.remove("All");
        Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);

        groups.clear();
        groups.add("All");
        groups.addAll(sorted);

        // If a reload removes the selected group, the selection falls back to "All" instead of
        // showing an empty grid.
        if (!groups.contains(selectedGroup)) {
            selectedGroup = "All";
        }
    }

    /**
     * The chip row is rebuilt from scratch on every selection so that only one chip uses the
     * selected background. groups is empty only before the first successful load, because
     * rebuildGroups always adds "All".
     */
    private void renderGroupChips() {
        if (groupsWrap == null || groupsContainer == null) return;
        groupsContainer.removeAllViews();

        if (groups.isEmpty()) {
            groupsWrap.setVisibility(View.GONE);
            return;
        }
        groupsWrap.setVisibility(View.VISIBLE);

        for (String group : groups) {
            TextView chip = new TextView(this);
            chip.setText(group);
            chip.setSingleLine(true);
            chip.setEllipsize(TextUtils.TruncateAt.END);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            chip.setPadding(dp(12), dp(8), dp(12), dp(8));
            chip.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            chip.setBackgroundResource(group.equals(selectedGroup)
                    ? R.drawable.bg_iptv_group_chip_selected
                    : R.drawable.bg_iptv_group_chip);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(dp(4), 0, dp(4), 0);
            chip.setLayoutParams(lp);
            // Each listener captures its own group name; tapping a chip redraws the row and then
            // refilters the grid.
            chip.setOnClickListener(v -> {
                selectedGroup = group;
                renderGroupChips();
                applyFilters();
            });
            groupsContainer.addView(chip);
        }
    }

    /**
     * Converts dp to pixels for the current screen density and truncates toward zero, so 12dp at
     * density 2.75 gives 33px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                getResources().getDisplayMetrics()
        );
    }

    private String safeGroup(String group) {
        // Non-empty names are trimmed, so " Sports" and "Sports" fall into one group.
        if (TextUtils.isEmpty(group)) return "Ungrouped";
        return group.trim();
    }

    /**
     * Hides the grid, the empty text and the chips so that only the spinner and the message remain
     * while a request is in flight.
     */
    private void showLoading(String message) {
        progress.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
        if (groupsWrap != null) groupsWrap.setVisibility(View.GONE);
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(message);
    }

    /**
     * tvStatus shows a fixed heading while the specific message goes to tvEmpty and a short toast.
     */
    private void showError(String message) {
        progress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
        tvStatus.setVisibility(View.VISIBLE);
        if (groupsWrap != null) groupsWrap.setVisibility(View.GONE);
        tvStatus.setText("Unable to load channels");
        tvEmpty.setText(message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds the filtered channels shown in the grid and reports taps through an optional listener;
     * taps are ignored until one is set.
     */
    public static class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelHolder> {
        private final List<IptvChannelItem> items;
        private Listener listener;

        public interface Listener {
            void onClick(IptvChannelItem item);
        }

        public ChannelAdapter(List<IptvChannelItem> items) {
            this.items = items;
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        /**
         * notifyDataSetChanged redraws every visible card, which is simple but does not animate
         * changes.
         */
        public void replace(List<IptvChannelItem> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public ChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_iptv_channel, parent, false);
            return new ChannelHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ChannelHolder holder, int position) {
            IptvChannelItem item = items.get(position);
            holder.tvName.setText(item.getName());

            String group = item.getGroupTitle();
            // Example: a null group with 1 stream gives "Ungrouped | 1 source", and "News" with 3
            // streams gives "News | 3 sources". Unlike safeGroup, the group is not trimmed here.
            String meta = (TextUtils.isEmpty(group) ? "Ungrouped" : group)
                    + " | " + item.getStreamsCount() + " source" + (item.getStreamsCount() == 1 ? "" : "s");
            holder.tvMeta.setText(meta);

            if (!TextUtils.isEmpty(item.getLogoUrl())) {
                // Logos are normalised before loading so that scheme-less or space-containing URLs
                // still resolve.
                String normalizedUrl = normalizeLogoUrl(item.getLogoUrl());
                Glide.with(holder.itemView.getContext())
                        .load(buildLogoGlideUrl(normalizedUrl))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.place_holder_channel)
                        .error(R.drawable.place_holder_channel)
                        .dontAnimate()
                        .fitCenter()
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(holder.imageView);
            } else {
                // With no logo, the placeholder is set explicitly, because a recycled card would
                // otherwise keep the previous channel's image.
                holder.imageView.setImageResource(R.drawable.place_holder_channel);
            }

            // The listener is set on the image as well, so taps on the logo also open the channel.
            View.OnClickListener click = v -> {
                if (listener != null) listener.onClick(item);
            };
            holder.itemView.setOnClickListener(click);
            holder.imageView.setOnClickListener(click);
        }

        /**
         * Wraps the URL with browser-like User-Agent and Accept headers that are sent with each
         * logo request.
         */
        private GlideUrl buildLogoGlideUrl(String url) {
            LazyHeaders.Builder headersBuilder = new LazyHeaders.Builder()
                    .addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0 Mobile Safari/537.36")
                    .addHeader("Accept", "image/avif,image/webp,image/apng,image/*,*/*;q=0.8");

            return new GlideUrl(url, headersBuilder.build());
        }

        private String normalizeLogoUrl(String logoUrl) {
            if (TextUtils.isEmpty(logoUrl)) {
                return "";
            }
            String cleaned = logoUrl.trim();
            if (cleaned.startsWith("//")) {
                cleaned = "https:" + cleaned;
            } else if (!cleaned.startsWith("http://") && !cleaned.startsWith("https://")) {
                cleaned = "https://" + cleaned;
            }
            return cleaned.replace(" ", "%20");
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the three views of one card so that binding does not search the layout again.
         */
        public static class ChannelHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView tvName;
            TextView tvMeta;

            public ChannelHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.img_logo);
                tvName = itemView.findViewById(R.id.tv_name);
                tvMeta = itemView.findViewById(R.id.tv_meta);
            }
        }
    }
}
