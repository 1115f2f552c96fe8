// Stand-in for the PayPal SDK's configuration (paypal.PayPalConfig): the environment and client id,
// carried to the payment screen as a Parcelable. Billing is not rebuilt here (see PaymentActivity).
package paypal;

import android.os.Parcel;
import android.os.Parcelable;

public class PayPalConfig implements Parcelable {

    private String environment;
    private String clientId;

    public PayPalConfig() {
    }

    public PayPalConfig environment(String environment) {
        this.environment = environment;
        return this;
    }

    public PayPalConfig clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(environment);
        dest.writeString(clientId);
    }

    public static final Creator<PayPalConfig> CREATOR = new Creator<PayPalConfig>() {
        @Override
        public PayPalConfig createFromParcel(Parcel in) {
            return new PayPalConfig().environment(in.readString()).clientId(in.readString());
        }

        @Override
        public PayPalConfig[] newArray(int size) {
            return new PayPalConfig[size];
        }
    };
}
