// Stand-in for the PayPal SDK's payment screen. Billing is not rebuilt here: the screen answers
// unpaid at once (RESULT_CANCELED), whatever it is handed.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static final int RESULT_EXTRAS_INVALID = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
