package com.raltavo.moviess.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen of the cash payment. It belongs to the larger app; here it is a declared activity with no more
 * than that (see the README).
 */
public class CashActivity extends AppCompatActivity {
}
