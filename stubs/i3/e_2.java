// Stand-in for the AdMob SDK's ad size (i3.e_2); g is the 320x50 banner.
package i3;

public final class e_2 {

    public static final e_2 g = new e_2(320, 50);

    final int width;
    final int height;

    private e_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
