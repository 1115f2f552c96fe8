package com.raltavo.moviess.Pay;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen of the UPI and card payment. It belongs to the larger app; here it is a declared activity with no more
 * than that (see the README).
 */
public class NewPaymentActivity extends AppCompatActivity {
}
