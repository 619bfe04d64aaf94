/*
 * Wraps camera capture and OpenCV QR detection: capture decodes the native still into a
 * BufferedImage, and decode re-encodes a BufferedImage as JPEG, reads it into a Mat, reduces it to
 * the Y channel and runs the QR detector on it. The constructor loads OpenCV, which decode's calls
 * depend on.
 */
package mironex;

import com.valteto.swiftbotnative.MiroNexNative;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import nu.pattern.OpenCV;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.QRCodeDetector;

class QrCamera {
    private String lastResult;

    QrCamera() {
        // Loads the OpenCV native libraries that the Imgcodecs, Imgproc and QRCodeDetector calls
        // in decode need.
        OpenCV.loadLocally();
    }

    BufferedImage capture() throws IOException {
        MiroNexNative mironexLib = new MiroNexNative();
        // Requests a 640x480 still at quality 50 with no rotation; ImageIO.read returns null if no
        // installed reader recognises the returned bytes.
        byte[] data = mironexLib.takeStill(640, 480, 50, 0);
        return ImageIO.read(new ByteArrayInputStream(data));
    }

    String decode(BufferedImage inputImg) throws IOException {
        QRCodeDetector decoder = new QRCodeDetector();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The image is re-encoded as JPEG so OpenCV can decode it into a Mat. IMREAD_UNCHANGED
        // keeps the channels as decoded.
        ImageIO.write(inputImg, "jpg", baos);
        byte[] data = baos.toByteArray();
        Mat image = Imgcodecs.imdecode(new MatOfByte(data), Imgcodecs.IMREAD_UNCHANGED);
        if (image.empty()) {
            throw new IllegalArgumentException("Image provided does not contain any data.");
        }
        Mat yuv = new Mat();
        Mat luma = new Mat();

        // Convert the colour space and keep only the first channel for detection
        Imgproc.cvtColor(image, yuv, Imgproc.COLOR_RGB2YUV);
        Core.extractChannel(yuv, luma, 0);
        lastResult = decoder.detectAndDecode(luma);
        if (!lastResult.isEmpty()) {
            return lastResult;
        }
        return "";
    }

    void saveFrame(Mat data) {
        long now = System.currentTimeMillis() / 1000;
        // Files are named by whole Unix seconds in the working directory, so two frames saved
        // within the same second overwrite each other.
        Imgcodecs.imwrite(now + ".bmp", data);
    }
}
