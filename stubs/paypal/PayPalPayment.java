// Stand-in for the PayPal SDK's payment (paypal.PayPalPayment): amount, currency, text, intent and
// a custom tag, carried to the payment screen as a Parcelable. Billing is not rebuilt here.
package paypal;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class PayPalPayment implements Parcelable {

    private final BigDecimal amount;
    private final String currency;
    private final String text;
    private final String intent;
    private String custom;

    public PayPalPayment(BigDecimal amount, String currency, String text, String intent) {
        this.amount = amount;
        this.currency = currency;
        this.text = text;
        this.intent = intent;
    }

    public PayPalPayment setCustom(String custom) {
        this.custom = custom;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount.toPlainString());
        dest.writeString(currency);
        dest.writeString(text);
        dest.writeString(intent);
        dest.writeString(custom);
    }

    public static final Creator<PayPalPayment> CREATOR = new Creator<PayPalPayment>() {
        @Override
        public PayPalPayment createFromParcel(Parcel in) {
            PayPalPayment payment = new PayPalPayment(new BigDecimal(in.readString()),
                    in.readString(), in.readString(), in.readString());
            return payment.setCustom(in.readString());
        }

        @Override
        public PayPalPayment[] newArray(int size) {
            return new PayPalPayment[size];
        }
    };
}
