package server;

import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

/**
 * Test setup (robolectric.properties, shadows=): in NATIVE graphics, the file-descriptor check of
 * BitmapFactory.decodeFileDescriptor in Robolectric's native runtime is not safe on one thread while another does
 * native resource work, and the JVM may abort ("Using JNIEnv in the wrong thread"). AQuery decodes its cached
 * images that way on its own threads. Answering "not seekable" makes decodeFileDescriptor read the descriptor as a
 * stream, which gives the same bitmap. LEGACY graphics keeps Robolectric's own shadow.
 */
@Implements(value = BitmapFactory.class, minSdk = 26, shadowPicker = SeekFreeBitmapFactory.Picker.class,
        isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class SeekFreeBitmapFactory extends ShadowNativeBitmapFactory {
    @Implementation
    protected static boolean nativeIsSeekable(FileDescriptor fd) {
        return false;
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowBitmapFactory.class, SeekFreeBitmapFactory.class);
        }
    }
}
