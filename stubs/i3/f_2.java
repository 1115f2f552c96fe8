// Stand-in for the AdMob SDK's banner view (i3.f_2). An ad service is not rebuilt here: b() asks
// for an ad and none is served, so the view stays empty and its listener hears of no ad.
package i3;

import android.content.Context;
import android.view.View;

public class f_2 extends View {

    private e_2 adSize;
    private String adUnitId;
    private c_2 adListener;

    public f_2(Context context) {
        super(context);
    }

    public void setAdSize(e_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(c_2 adListener) {
        this.adListener = adListener;
    }

    public void b(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("ad size and ad unit id must be set before loading");
        }
    }
}
