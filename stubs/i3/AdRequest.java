// Stand-in for the AdMob SDK's ad request (i3.AdRequest) and its builder a_2, whose d() builds it.
package i3;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class a_2 {
        public AdRequest d() {
            return new AdRequest();
        }
    }
}
