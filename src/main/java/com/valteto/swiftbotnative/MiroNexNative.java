package com.valteto.swiftbotnative;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MiroNexNative {
    public native byte[] takeStill(int width, int height, int quality, int rotation);
    public native boolean provisionPins();

    /**
     * Any exception while copying or loading is passed on to the caller in a RuntimeException.
     */
    public void loadNative() {
        try {
            // Copy the bundled library to a temporary file so it can be loaded from disk.
            File fileOut = File.createTempFile("lib", ".so");
            try (InputStream in = ClassLoader.getSystemClassLoader().getResourceAsStream("libJNIJavaTest.so");
                 OutputStream out = new FileOutputStream(fileOut)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1){
                    out.write(buf, 0, len);
                }
            }
            // System.load needs an absolute path, which is why the copy is loaded through
            // getAbsolutePath.
            System.load(fileOut.getAbsolutePath());
            // The copy is deleted only when the JVM exits, so it stays on disk for as long as the
            // library is in use.
            fileOut.deleteOnExit();
        }
        catch (Exception e){
            throw new RuntimeException(e);
        }
    }
}
