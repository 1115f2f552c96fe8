/*
 * Closing screen of a payment: the caller's message fills the title, and the continue button
 * finishes the screen.
 */
package com.raltavo.moviess.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raltavo.moviess.R;

/**
 * The end of a payment: shows the message it is handed as "title".
 */
public class FinishActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        TextView title = findViewById(R.id.text_view_finish_title);
        // Without a "title" extra the view gets null, which a TextView shows as empty text.
        title.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.button_finish_continue).setOnClickListener(v -> finish());
    }
}
