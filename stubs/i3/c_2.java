// Stand-in for the AdMob SDK's ad listener (i3.c_2). The stand-in ad view serves no ad, so
// onAdLoaded is never called.
package i3;

public abstract class c_2 {

    public void onAdLoaded() {
    }
}
