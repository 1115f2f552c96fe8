package com.raltavo.moviess.Pay;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen of the multi-gateway payment. It belongs to the larger app; here it is a declared activity with no more
 * than that (see the README).
 */
public class MultiGatewayPaymentActivity extends AppCompatActivity {
}
