/*
 * Drives each part of the robot once, in order. It reads the version and an ultrasound distance,
 * lights and then clears the underlights, and turns the wheels. It takes colour, greyscale and QR
 * stills and decodes the QR one. Last, it blocks until button A's function releases the latch,
 * then lights A's LED.
 */
import java.awt.image.BufferedImage;
import java.util.concurrent.CountDownLatch;

import mironex.Button;
import mironex.ImageSize;
import mironex.MiroNexAPI;
import mironex.Underlight;

/**
 * A short tour of the API, as a user's program would make it.
 */
public class Example {

    public static void main(String[] args) throws InterruptedException {
        MiroNexAPI api = new MiroNexAPI();
        System.out.println("MiroNex API " + api.getVersion());

        System.out.println("Distance: " + api.useUltrasound() + " cm");

        api.setUnderlight(Underlight.FRONT_LEFT, new int[]{255, 0, 0});
        api.fillUnderlights(new int[]{0, 0, 255});
        api.disableUnderlight(Underlight.FRONT_LEFT);
        api.disableUnderlights();

        // Left wheel at 60 and right wheel at -60; move blocks for 300 ms and then stops both
        // wheels, as the tests time it.
        api.move(60, -60, 300);

        BufferedImage colour = api.takeStill(ImageSize.SQUARE_240x240);
        System.out.println("Colour still: " + colour.getWidth() + "x" + colour.getHeight());
        BufferedImage grey = api.takeGrayscaleStill(ImageSize.SQUARE_240x240);
        System.out.println("Greyscale still: " + grey.getWidth() + "x" + grey.getHeight());

        BufferedImage qr = api.getQRImage();
        System.out.println("QR code: " + api.decodeQRImage(qr));

        // The count of one is released by the listener thread that runs the button's function, so
        // await returns after the first press.
        CountDownLatch pressed = new CountDownLatch(1);
        api.enableButton(Button.A, pressed::countDown);
        System.out.println("Waiting for button A");
        pressed.await();
        System.out.println("Button A pressed");
        api.setButtonLight(Button.A, true);

        System.out.println("Done");
        // Pi4J's event threads keep the JVM alive; exiting runs the API's shutdown hook.
        System.exit(0);
    }
}
