// Stand-in for the PayPal SDK's payment confirmation (paypal.PayPalConfirmation): the JSON that the
// payment screen hands back, as a Parcelable. Only a test's own call makes one; the stand-in
// payment screen never does.
package paypal;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPalConfirmation implements Parcelable {

    private final String json;

    public PayPalConfirmation(JSONObject jsonObject) {
        this.json = jsonObject.toString();
    }

    public JSONObject getJsonObject() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Creator<PayPalConfirmation> CREATOR = new Creator<PayPalConfirmation>() {
        @Override
        public PayPalConfirmation createFromParcel(Parcel in) {
            try {
                return new PayPalConfirmation(new JSONObject(in.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public PayPalConfirmation[] newArray(int size) {
            return new PayPalConfirmation[size];
        }
    };
}
