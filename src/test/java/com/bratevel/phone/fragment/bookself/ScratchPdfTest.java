package com.bratevel.phone.fragment.bookself;

import com.artifex.mupdfdemo.MuPDFCore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import java.io.File;
import java.nio.file.Files;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchPdfTest {
    @Test public void pdf() throws Exception {
        File f = File.createTempFile("xpdf", ".pdf");
        java.lang.reflect.Method m = Class.forName("server.MagazineShelfRoutes").getDeclaredMethod("pdf", String.class, int.class);
        m.setAccessible(true);
        Files.write(f.toPath(), (byte[]) m.invoke(null, "T", 3));
        MuPDFCore core = new MuPDFCore(f.getPath());
        System.out.println("PAGES " + core.countPages());
        android.graphics.Bitmap b = core.drawPage(0, 300, 420, 0, 0, 300, 420);
        System.out.println("PIX " + Integer.toHexString(b.getPixel(100, 100)));
    }
}
