package com.raltavo.moviess.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen of the QR code payment. It belongs to the larger app; here it is a declared activity with no more
 * than that (see the README).
 */
public class QrPaymentActivity extends AppCompatActivity {
}
