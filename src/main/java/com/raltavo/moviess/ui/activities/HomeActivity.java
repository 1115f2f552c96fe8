/*
 * Launcher screen whose onResume serves two IPTV paths. An intent flagged to open the subscribe
 * dialog shows that dialog; otherwise a pending channel is opened when IptvAccessGateHelper allows
 * it. The options menu and its locked Cast item go through CastAccessGateHelper.
 */
package com.raltavo.moviess.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.raltavo.moviess.R;
import com.raltavo.moviess.Utils.CastAccessGateHelper;
import com.raltavo.moviess.Utils.IptvAccessGateHelper;

/**
 * The launcher: the home menu with its Cast item, and the way into the IPTV channels. A refused
 * IPTV user comes back here to subscribe, and after paying is taken back to the channel.
 */
public class HomeActivity extends AppCompatActivity {

    private static final String EXTRA_OPEN_SUBSCRIBE_DIALOG_ON_RESUME = "OPEN_SUBSCRIBE_DIALOG_ON_RESUME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.button_iptv_channels).setOnClickListener(v ->
                startActivity(new Intent(this, IptvAllChannelsActivity.class)));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, onResume would keep reading the old intent and miss a new subscribe
        // flag.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent.getBooleanExtra(EXTRA_OPEN_SUBSCRIBE_DIALOG_ON_RESUME, false)) {
            // The flag is removed first so the dialog does not open again on a later resume, e.g.
            // on returning from PlansActivity.
            intent.removeExtra(EXTRA_OPEN_SUBSCRIBE_DIALOG_ON_RESUME);
            IptvAccessGateHelper.showSubscribeDialog(this, intent);
            // The return skips the resume check, so the dialog and a channel never both open in
            // one pass.
            return;
        }
        Intent resume = IptvAccessGateHelper.takeResumeIntent(getApplicationContext());
        if (resume != null) {
            startActivity(resume);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        CastAccessGateHelper.inflateHomeMenu(this, getMenuInflater(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True from the helper means it handled the item; all other items go to the default
        // handling.
        return CastAccessGateHelper.handleLockedCastMenuItem(this, item) || super.onOptionsItemSelected(item);
    }
}
