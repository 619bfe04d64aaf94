/*
 * Exercises MiroNexAPI against the simulated GPIO provider, I2C LED driver and software-PWM
 * readback that Launcher.install puts in place. Each test calls the API and then reads the effect
 * back from StandInGpio pin states, StandInLedDriver outputs or StandInPwm duties, not only from
 * return values. All tests share one static api, so state left by one test is visible to the next:
 * wheel duties, underlight colours, button functions and the lock. Tests that depend on a starting
 * state set it first, for example stopMove before checking that nothing moves.
 */
package mironex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pi4j.io.gpio.Pin;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.RaspiPin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.StandInGpio;
import standin.StandInLedDriver;
import standin.StandInPwm;

/**
 * Each job of the API on the stand-ins in stubs/. The API holds a lock for the life of the JVM,
 * so every test shares one instance, created once the stand-ins are installed.
 */
class MiroNexAPITest {

    /**
     * Static initializers run top to bottom, so the GPIO provider and I2C factory are replaced
     * before the MiroNexAPI constructor reaches any hardware.
     */
    private static final StandInGpio gpio = Launcher.install();
    private static final MiroNexAPI api = new MiroNexAPI();

    /** wiringPi numbers: the motor driver's enable line, button A and its LED */
    private static final Pin ENABLE = RaspiPin.GPIO_25;
    /**
     * The same wiringPi pin that ButtonController uses for A, so setting its state reaches the
     * listener that the API adds.
     */
    private static final Pin BUTTON_A = RaspiPin.GPIO_21;
    /**
     * The SoftPwm pin of A's LED, matching ButtonLightController.A.
     */
    private static final int LIGHT_A = 4;
    /** SoftPwm pins of the left and right wheels, forward and backward */
    private static final int[] WHEELS = {14, 10, 12, 13};

    /**
     * Duties come back in WHEELS order: left forward, left backward, right forward, right
     * backward; startMove(40, -30) reads {40, 0, 0, 30}.
     */
    private static int[] wheelDuties() {
        int[] duties = new int[WHEELS.length];
        for (int i = 0; i < WHEELS.length; i++) {
            duties[i] = StandInPwm.duty(WHEELS[i]);
        }
        return duties;
    }

    private static BufferedImage cameraImage() throws IOException {
        // Reads the file named by the property camera.image, the same property that other tests
        // change to make the camera give other bytes or fail.
        return ImageIO.read(new File(System.getProperty("camera.image")));
    }

    private static void assertSamePixels(BufferedImage expected, BufferedImage actual) {
        int w = expected.getWidth(), h = expected.getHeight();
        assertEquals(w, actual.getWidth());
        assertEquals(h, actual.getHeight());
        // getRGB converts both images to packed ARGB, so images of different types compare by
        // colour; a 240x240 frame compares 57,600 ints.
        assertArrayEquals(expected.getRGB(0, 0, w, h, null, 0, w), actual.getRGB(0, 0, w, h, null, 0, w));
    }

    @Test
    void startsOnceAndGivesItsVersion() {
        // A second MiroNexAPI in the same JVM fails because the shared api already holds the lock;
        // the message is matched only by a fragment.
        ExceptionInInitializerError second = assertThrows(ExceptionInInitializerError.class, MiroNexAPI::new);
        assertTrue(second.getMessage().contains("already be running"));
        assertEquals("5.0.2", api.getVersion());
    }

    @Test
    void writesTheGpioScriptThatNoOtherUserCanChange() throws Exception {
        // writeScript is private, so it is reached by reflection; it writes GpioScript.py into the
        // working directory, which the finally block deletes even when the permission check fails.
        Method writeScript = GpioSetup.class.getDeclaredMethod("writeScript");
        writeScript.setAccessible(true);
        writeScript.invoke(new GpioSetup());
        Path script = Paths.get("GpioScript.py");
        try {
            assertFalse(Files.getPosixFilePermissions(script).contains(PosixFilePermission.OTHERS_WRITE));
        } finally {
            Files.delete(script);
        }
    }

    @Test
    void drivesEachWheelByTheSignOfItsVelocity() throws Exception {
        // The sign picks the pin: 40 on the left drives its forward pin at 40, -30 on the right
        // drives its backward pin at 30, and the enable line goes HIGH.
        api.startMove(40, -30);
        assertEquals(PinState.HIGH, gpio.getState(ENABLE));
        assertArrayEquals(new int[]{40, 0, 0, 30}, wheelDuties());

        api.stopMove();
        assertEquals(PinState.LOW, gpio.getState(ENABLE));
        assertArrayEquals(new int[4], wheelDuties());

        // move blocks for its whole duration, so it runs on its own thread while the duties are
        // sampled mid-run.
        Thread move = new Thread(() -> {
            try {
                api.move(-50, 70, 400);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        long start = System.nanoTime();
        move.start();
        // 150 ms falls well inside the 400 ms run and leaves slack for thread start-up before the
        // duties are read.
        Thread.sleep(150);
        assertArrayEquals(new int[]{0, 50, 70, 0}, wheelDuties());
        move.join();
        // The elapsed time, measured from just before start, must be at least the requested 400
        // ms.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(400));
        assertArrayEquals(new int[4], wheelDuties());
        assertEquals(PinState.LOW, gpio.getState(ENABLE));

        // An interrupt while the wheels run still stops them
        Thread.currentThread().interrupt();
        // The flag is set before the call, so move is interrupted at once; the assertions after it
        // check that the wheels and enable line are reset even on this exceptional exit.
        assertThrows(InterruptedException.class, () -> api.move(50, 50, 5000));
        assertArrayEquals(new int[4], wheelDuties());
        assertEquals(PinState.LOW, gpio.getState(ENABLE));
    }

    @Test
    void refusesAVelocityOutOfRangeOrNoTimeAndNothingMoves() {
        // Stops first, so duties left over from an earlier test cannot be mistaken for a refused
        // call having started the wheels.
        api.stopMove();
        // Velocities run from -100 to 100, so 101 and -101 lie just outside; a zero duration is
        // refused as well.
        assertThrows(IllegalArgumentException.class, () -> api.startMove(0, 101));
        assertThrows(IllegalArgumentException.class, () -> api.startMove(-101, 0));
        assertThrows(IllegalArgumentException.class, () -> api.move(50, 50, 0));
        assertArrayEquals(new int[4], wheelDuties());
        assertEquals(PinState.LOW, gpio.getState(ENABLE));
    }

    @Test
    void takesAColourStill() throws IOException {
        assertSamePixels(cameraImage(), api.takeStill(ImageSize.SQUARE_240x240));
        // A null size gives null rather than an exception.
        assertNull(api.takeStill(null));
    }

    @Test
    void takesAGreyscaleStill() throws IOException {
        BufferedImage camera = cameraImage();
        BufferedImage grey = api.takeGrayscaleStill(ImageSize.SQUARE_240x240);
        // The still has one 8-bit grey band, so getSample(x, y, 0) reads a brightness from 0 to
        // 255.
        assertEquals(BufferedImage.TYPE_BYTE_GRAY, grey.getType());
        assertEquals(camera.getWidth(), grey.getWidth());
        assertEquals(camera.getHeight(), grey.getHeight());
        // The QR code's light margin stays light and its dark corner stays dark
        assertTrue(grey.getRaster().getSample(2, 2, 0) > 200);
        assertTrue(grey.getRaster().getSample(20, 20, 0) < 80);

        // Bytes that are no image give no still, not the one taken before
        String image = System.setProperty("camera.image", "pom.xml");
        // setProperty returned the old path, which the finally block puts back so that later tests
        // read the real image; pom.xml is a file that exists but holds no image.
        try {
            assertNull(api.takeGrayscaleStill(ImageSize.SQUARE_240x240));
        } finally {
            System.setProperty("camera.image", image);
        }
    }

    @Test
    void measuresTheDistance() {
        // distance() reads the property distance, 20 cm when unset; StandInGpio holds the echo
        // HIGH for 58 µs per cm, so 20 cm gives a pulse of 1.16 ms.
        double distance = StandInGpio.distance();
        // A busy machine can hold up a poll, so one of three measurements within 15% will do
        double measured = api.useUltrasound();
        // At 20 cm the accepted band is 17 to 23 cm; the loop tries at most twice more while the
        // reading falls outside it.
        for (int i = 1; i < 3 && Math.abs(measured - distance) > distance * 0.15; i++) {
            measured = api.useUltrasound();
        }
        assertEquals(distance, measured, distance * 0.15);
    }

    @Test
    void failsToMeasureWhenNoEchoComes() {
        // With distance 0 the echo's end time equals the moment of the first read, so the echo
        // never reads HIGH and the API throws IOException.
        String distance = System.setProperty("distance", "0");
        try {
            assertThrows(IOException.class, api::useUltrasound);
        } finally {
            System.setProperty("distance", distance);
        }
    }

    @Test
    void takesTheMedianOfOddAndEvenCounts() {
        // Odd count: sorted 1, 2, 3, 4, 5 gives the middle value 3; even count: sorted 1, 2, 3, 4
        // averages 2 and 3 to 2.5.
        assertEquals(3, UltrasoundSensor.INSTANCE.median(new double[]{3, 1, 2, 5, 4}));
        assertEquals(2.5, UltrasoundSensor.INSTANCE.median(new double[]{4, 1, 3, 2}));
    }

    @Test
    void lightsTheUnderlightsInTheirOwnChannels() {
        api.fillUnderlights(new int[]{10, 20, 30});
        // Fill writes {10, 20, 30} to every light, so (output - 1) % 3 + 1 cycles 1, 2, 3; output
        // 5, FRONT_LEFT's G, reads 20.
        for (int output = 1; output <= 18; output++) {
            assertEquals(10 * ((output - 1) % 3 + 1), StandInLedDriver.output(output), "output " + output);
        }
        // MIDDLE_RIGHT's R, G and B are outputs 16, 17 and 18
        api.setUnderlight(Underlight.MIDDLE_RIGHT, new int[]{0, 255, 7});
        assertEquals(0, StandInLedDriver.output(16));
        assertEquals(255, StandInLedDriver.output(17));
        assertEquals(7, StandInLedDriver.output(18));
        // getRgb reports the colour set last, here the one that replaced the fill.
        assertArrayEquals(new int[]{0, 255, 7}, Underlight.MIDDLE_RIGHT.getRgb());

        // Disabling FRONT_LEFT zeroes only outputs 4 to 6; output 1, FRONT_RIGHT's R, keeps the
        // fill's 10.
        api.disableUnderlight(Underlight.FRONT_LEFT);
        assertEquals(0, StandInLedDriver.output(4) + StandInLedDriver.output(5) + StandInLedDriver.output(6));
        assertEquals(10, StandInLedDriver.output(1));

        api.disableUnderlights();
        for (int output = 1; output <= 18; output++) {
            assertEquals(0, StandInLedDriver.output(output), "output " + output);
        }
    }

    @Test
    void refusesBadColoursAndKeepsTheLight() {
        // Every refused call below must leave BACK_LEFT at {1, 2, 3}; outputs 10 and 12 are its R
        // and B.
        api.setUnderlight(Underlight.BACK_LEFT, new int[]{1, 2, 3});
        // A wrong length, a value over 255, a negative value and a null light are each refused
        // without changing BACK_LEFT's stored colour or its outputs.
        assertThrows(IllegalArgumentException.class, () -> api.setUnderlight(Underlight.BACK_LEFT, new int[]{9, 9}));
        assertThrows(IllegalArgumentException.class, () -> api.setUnderlight(Underlight.BACK_LEFT, new int[]{9, 9, 256}));
        assertThrows(IllegalArgumentException.class, () -> api.fillUnderlights(new int[]{-1, 9, 9}));
        assertThrows(NullPointerException.class, () -> api.setUnderlight(null, new int[]{9, 9, 9}));
        assertArrayEquals(new int[]{1, 2, 3}, Underlight.BACK_LEFT.getRgb());
        assertEquals(1, StandInLedDriver.output(10));
        assertEquals(3, StandInLedDriver.output(12));
    }

    @Test
    void runsAButtonsFunctionOnlyWhileItIsEnabled() throws Exception {
        AtomicInteger presses = new AtomicInteger();
        CountDownLatch pressed = new CountDownLatch(1);
        // The function runs on Pi4J's listener thread, so the count is atomic and the latch lets
        // the test wait for it.
        api.enableButton(Button.A, () -> {
            presses.incrementAndGet();
            pressed.countDown();
        });
        // Active low: the function runs when the button goes down, not when it comes up
        gpio.setState(BUTTON_A, PinState.LOW);
        // Five seconds bounds the wait for the listener thread; the HIGH edge that follows must
        // not run the function again.
        assertTrue(pressed.await(5, TimeUnit.SECONDS));
        gpio.setState(BUTTON_A, PinState.HIGH);

        // A null function is refused with NullPointerException rather than taken as a way to
        // disable the button.
        assertThrows(NullPointerException.class, () -> api.enableButton(Button.A, null));
        api.disableButton(Button.A);
        // press sends LOW then HIGH; with A disabled the listener stays in place but finds no
        // function to run.
        gpio.press(BUTTON_A);

        api.enableButton(Button.A, presses::incrementAndGet);
        // Clears the function set just above, so this press must not count either.
        api.disableAllButtons();
        gpio.press(BUTTON_A);
        // Listeners run on another thread, so the test waits 500 ms for any late call; only the
        // first press may have counted.
        Thread.sleep(500);
        assertEquals(1, presses.get());
    }

    @Test
    void setsTogglesAndDimsTheButtonLights() {
        api.setButtonLight(Button.A, true);
        assertTrue(api.getButtonLightState(Button.A));
        // A light's brightness is 100 until it is set, so turning it on writes a duty of 100.
        assertEquals(100, StandInPwm.duty(LIGHT_A));
        api.setButtonLightBrightness(Button.A, 40);
        assertEquals(40, StandInPwm.duty(LIGHT_A));

        // Toggling off writes a duty of 0 but keeps the brightness of 40, so toggling on again
        // restores 40.
        api.toggleButtonLight(Button.A);
        assertFalse(api.getButtonLightState(Button.A));
        assertEquals(0, StandInPwm.duty(LIGHT_A));
        api.toggleButtonLight(Button.A);
        assertEquals(40, StandInPwm.duty(LIGHT_A));
        api.setButtonLight(Button.A, false);
        // Brightness set while the light is off is stored without touching the pin and shows at
        // the next turn-on.
        api.setButtonLightBrightness(Button.A, 60);
        assertEquals(0, StandInPwm.duty(LIGHT_A));
        api.setButtonLight(Button.A, true);
        assertEquals(60, StandInPwm.duty(LIGHT_A));

        // The LEDs of A, B, X and Y
        int[] lights = {4, 3, 0, 2};
        // Checks only that each LED is lit, not at which duty.
        api.fillButtonLights();
        for (int light : lights) {
            assertTrue(StandInPwm.duty(light) > 0, "light " + light);
        }
        api.disableButtonLights();
        // getAll returns a copy of the enum's values, so the loop covers all four buttons.
        for (Button button : Button.getAll()) {
            assertFalse(api.getButtonLightState(button));
        }
        for (int light : lights) {
            assertEquals(0, StandInPwm.duty(light), "light " + light);
        }
    }

    @Test
    void capturesAQrImage() throws IOException {
        // The QR capture returns the camera frame unchanged, pixel for pixel.
        assertSamePixels(cameraImage(), api.getQRImage());
    }

    @Test
    void givesNoQrImageWhenTheCameraFails() {
        String image = System.getProperty("camera.image");
        // Appending .missing points the camera at a file that does not exist, so the capture fails
        // and null comes back; finally restores the path.
        System.setProperty("camera.image", image + ".missing");
        try {
            assertNull(api.getQRImage());
        } finally {
            System.setProperty("camera.image", image);
        }
    }

    @Test
    void decodesAQrImage() {
        // Chains capture and decode on the test image; a black frame with no code gives an empty
        // result rather than null, and a null image is refused.
        assertEquals("Hello from MiroNex", api.decodeQRImage(api.getQRImage()));
        BufferedImage blank = new BufferedImage(200, 200, BufferedImage.TYPE_3BYTE_BGR);
        assertEquals("", api.decodeQRImage(blank));
        assertThrows(IllegalArgumentException.class, () -> api.decodeQRImage(null));
    }

    @Test
    void locksOnceAndReleasesTwice() {
        // The shared API holds the lock
        assertTrue(LockFile.INSTANCE.isLocked());
        assertThrows(RuntimeException.class, LockFile.INSTANCE::acquire);
        LockFile.INSTANCE.release();
        assertFalse(LockFile.INSTANCE.isLocked());
        // A second release on a free lock must not throw.
        LockFile.INSTANCE.release();
        // Re-acquiring puts back the held lock that the shared api and any later tests rely on.
        LockFile.INSTANCE.acquire();
        assertTrue(LockFile.INSTANCE.isLocked());
    }
}
