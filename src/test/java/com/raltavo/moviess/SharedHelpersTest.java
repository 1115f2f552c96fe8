/*
 * Checks three shared helpers on a HomeActivity that Robolectric sets up for each test. One helper
 * builds a login identity line from the stored login type and user name. A file provider turns
 * files under the app's files and cache folders into content URIs that can be read back. An
 * outline wrapper reaches the platform sRGB color space.
 */
package com.raltavo.moviess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.ColorSpace;
import android.net.Uri;

import androidx.compose.ui.graphics.Api26BitmapModelOutline;
import androidx.core.content.FileProvider;

import com.raltavo.moviess.Provider.GenericFileProvider;
import com.raltavo.moviess.Provider.PrefManager;
import com.raltavo.moviess.Utils.UserLoginDisplayHelper;
import com.raltavo.moviess.ui.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    /**
     * This field initializer runs for each new test instance, so every test gets its own activity
     * and context.
     */
    private final Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

    private String line(String type, String user) {
        PrefManager prefs = new PrefManager(activity);
        prefs.setString("TYPE_USER", type);
        prefs.setString("USERN_USER", user);
        return UserLoginDisplayHelper.buildLoginIdentityLine(prefs);
    }

    @Test
    public void loginIdentityLine() {
        // The type is matched without regard to case and the user name is trimmed. The literal
        // string "null" counts as missing on either side. The phone type never shows the name, and
        // an unknown type such as "sms" falls back to plain "Login".
        assertEquals("Google Login - user1", line("GOOGLE", " user1 "));
        assertEquals("Email Login - a@b.c", line("email", "a@b.c"));
        assertEquals("Facebook Login", line("Facebook", "null"));
        assertEquals("Mobile Login", line("phone", " X "));
        assertEquals("Login - bob", line("null", "bob"));
        assertEquals("Login", line("sms", ""));
    }

    private Uri share(File file, String text) throws Exception {
        // Making the parent folder lets nested paths such as docs/a.txt be written, and the file
        // exists before its URI is requested.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return FileProvider.getUriForFile(activity, "com.raltavo.moviess.provider", file);
    }

    private String read(Uri uri) throws Exception {
        // Left open: closing it needs java.io opened to Robolectric on Java 17 (not in the pom).
        InputStream in = activity.getContentResolver().openInputStream(uri);
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void fileProviderSharesFilesAndCache() throws Exception {
        // This registers the provider with Robolectric so the content resolver can open and type
        // the URIs below.
        Robolectric.buildContentProvider(GenericFileProvider.class).create();
        Uri files = share(new File(activity.getFilesDir(), "docs/a.txt"), "in files");
        // A file under getFilesDir maps to the files segment and one under getCacheDir maps to
        // cache, each followed by its path relative to that root.
        assertEquals("content://com.raltavo.moviess.provider/files/docs/a.txt", files.toString());
        assertEquals("in files", read(files));
        Uri cache = share(new File(activity.getCacheDir(), "b.txt"), "in cache");
        assertEquals("content://com.raltavo.moviess.provider/cache/b.txt", cache.toString());
        assertEquals("in cache", read(cache));
        assertEquals("text/plain", activity.getContentResolver().getType(cache));
        // A folder made by getDir lies under neither shared root, so getUriForFile throws,
        // although the file is still written first.
        assertThrows(IllegalArgumentException.class,
                () -> share(new File(activity.getDir("other", 0), "c.txt"), "outside"));
    }

    @Test
    public void api26BitmapOutlineIsCallable() {
        Api26BitmapModelOutline outline = Api26BitmapModelOutline.INSTANCE;
        ColorSpace srgb = outline.getColorSpaceByNamed(outline.srgbNamedColorSpace());
        assertEquals(ColorSpace.get(ColorSpace.Named.SRGB), srgb);
        assertTrue(outline.isRgbColorSpace(srgb));
        ColorSpace.Rgb rgb = outline.castToRgb(srgb);
        assertEquals(srgb.getId(), outline.getRgbId(rgb));
        // sRGB's EOTF maps 1.0 to 1.0 and its transfer exponent g is 2.4, so the wrapper calls
        // return real platform values.
        assertEquals(1.0, outline.applyOperator(outline.getRgbEotf(rgb), 1.0), 1e-6);
        assertEquals(2.4, outline.getTransferParamG(outline.getRgbTransferParameters(rgb)), 1e-6);
    }
}
