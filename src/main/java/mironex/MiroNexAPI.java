package mironex;

import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.RaspiPin;
import com.valteto.swiftbotnative.MiroNexNative;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.opencv.core.CvException;

/**
 * <p><b><u>Swift Bot API</u></b></p>
 * <p>Enjoy!</p>
 */
public class MiroNexAPI {

    private final String VERSION = "5.0.2";

    public String getVersion() {
        return VERSION;
    }

    /**
     * Throws when the argument is null. A non-null argument passes through with no effect.
     */
    private void checkNull(Object object) {
        if (object == null) {
            throwNullObject(object);
        }
    }

    private void throwNullObject(Object object) {
        switch (object.getClass().getName()) {
            case "Button":
                throw new NullPointerException("Error: Button cannot be null");
            case "ButtonFunction":
                throw new NullPointerException("Error: ButtonFunction cannot be null");
            case "ButtonLight":
                throw new NullPointerException("Error: ButtonLight cannot be null");
            case "Underlight":
                throw new NullPointerException("Error: Underlight cannot be null");
        }
    }

    /**
     * Main Constructor for the API. Creating an instance of this class initialises the library, preparing it for use.
     */
    public MiroNexAPI() {

        // The lock is only checked here and acquired at the end, so a failure in any step in
        // between leaves no lock file behind.
        if (LockFile.INSTANCE.isLocked()) {
            throw new ExceptionInInitializerError("Error: An instance of the MiroNex API seems to already be running. " +
                    "Please close any other instances of the API and try again.");
        }

        // The I2C check runs before the native library is loaded or GPIO is set up, so a disabled
        // bus stops construction before any of that work is done.
        testI2C();

        final MiroNexNative mironexLib = new MiroNexNative();
        try {
            mironexLib.loadNative();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ExceptionInInitializerError("Error: Couldn't load the native library.");
        }

        new GpioSetup();

        try {
            LockFile.INSTANCE.acquire();
        } catch (Exception e) {
            throw new ExceptionInInitializerError("Error: Couldn't create a lockfile.");
        }
        // The hook is registered only once the lock is taken. On exit it releases the lock and
        // turns off motors, lights and buttons.
        Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown));
    }

    // There's no easy way to detect if I2C is enabled, so send an I2C message
    // and treat any exception as I2C being disabled.
    private void testI2C() {
        try {
            // Writing all zeros to one underlight is enough to reach the I2C bus without lighting
            // anything.
            Underlight.FRONT_LEFT.setRgb(new int[]{0, 0, 0});
            disableUnderlights();
        } catch (Exception e) {
            // Any exception from the probe fails the constructor, not only errors raised by I2C
            // itself.
            throw new ExceptionInInitializerError("Error: I2C is disabled on your MiroNex. " +
                    "Please enable I2C and try again.");
        }
    }

    private void shutdown() {
        // The lock is released first, so a failure in the hardware cleanup below still frees it
        // for the next instance.
        LockFile.INSTANCE.release();
        // Only stop the motors if their pin was provisioned. Otherwise there is nothing to stop.
        if (GpioFactory.getInstance().getProvisionedPin(RaspiPin.GPIO_25) != null) {
            stopMove();
        }
        disableUnderlights();
        disableButtonLights();
        disableAllButtons();
        // GPIO is shut down last because the steps above still drive pins through it.
        GpioFactory.getInstance().shutdown();
    }

    /**
     * Start the motors moving
     * @param leftMotorSpeed  The speed of the left motor
     * @param rightMotorSpeed The speed of the right motor
     */
    public void startMove(int leftMotorSpeed, int rightMotorSpeed) {
        MotorControl.INSTANCE.setVelocities(leftMotorSpeed, rightMotorSpeed);
    }

    /**
     * Stop the motors moving
     */
    public void stopMove() {
        MotorControl.INSTANCE.stop();
    }

    /**
     * Run the motors at the specified speeds for the specified amount of time
     * @param leftMotorSpeed  The speed of the left motor
     * @param rightMotorSpeed The speed of the right motor
     * @param time The amount of time to keep the motors running for
     * @throws InterruptedException  Thrown if the thread is interrupted while waiting
     */
    public void move(int leftMotorSpeed, int rightMotorSpeed, int time) throws InterruptedException {
        MotorControl.INSTANCE.moveFor(leftMotorSpeed, rightMotorSpeed, time);
    }

    /**
     * Take a still image from the camera and return it as a BufferedImage
     *
     * @return BufferedImage: the photo taken from the camera, or null if it could not be taken
     */
    public BufferedImage takeStill(ImageSize size) {
        // Any exception is reduced to a printed message and a null return, so callers must check
        // for null.
        try {
            CameraCapture.INSTANCE.captureColor(size);
            return CameraCapture.INSTANCE.getImage();
        } catch (Exception e) {
            System.out.println("Failed to take image.");
            return null;
        }
    }

    /**
     * Take a still grayscale image from the camera and return it as a BufferedImage
     *
     * @return BufferedImage: the photo taken from the camera, or null if it could not be taken
     */
    public BufferedImage takeGrayscaleStill(ImageSize size) {
        try {
            CameraCapture.INSTANCE.captureGray(size);
            return CameraCapture.INSTANCE.getImage();
        } catch (Exception e) {
            System.out.println("Failed to take grayscale image.");
            return null;
        }
    }

    /**
     * Use the Ultrasonic Sensor to measure the distance to an object
     * @return double; the distance
     */
    public double useUltrasound() {
        return UltrasoundSensor.INSTANCE.measureDistance();
    }

    /**
     * Turn off all underlights
     */
    public void disableUnderlights() {
        for (Underlight underlight : Underlight.getAll()) {
            underlight.clear();
        }
    }

    /**
     * Set the value of a specified underlight
     * @param underlight An enumerated value identifying the underlight to be set
     * @param rgb A 3 int array to use as the LEDs colour; in rgb values between 0 and 255
     */
    public void setUnderlight(Underlight underlight, int[] rgb) {
        // The null check runs before the call, so a null underlight fails here and not inside the
        // enum.
        checkNull(underlight);
        underlight.setRgb(rgb);
    }

    /**
     * Turn off a specified underlight
     * @param underlight The underlight to turn off
     */
    public void disableUnderlight(Underlight underlight) {
        checkNull(underlight);
        underlight.clear();
    }

    /**
     * Enable all underlights and set to the rgb value passed in <br>
     * @param rgb A 3 int array to use as the LEDs colour; in rgb values between 0 and 255
     */
    public void fillUnderlights(int[] rgb) {
        // All lights share one array. Invalid input fails validation on the first light, before
        // any light has changed.
        for (Underlight underlight : Underlight.getAll()) {
            underlight.setRgb(rgb);
        }
    }

    /**
     * Enable a Button to run a custom event when pressed
     * @param button The button to enable and set the function of
     * @param function A ButtonFunction that defines what to do once the button is pressed
     */
    public void enableButton(Button button, ButtonFunction function) {
        // The controller is looked up from the button, so the null check covers a button with no
        // controller.
        ButtonController buttonController = ButtonController.forButton(button);
        checkNull(buttonController);
        // Both checks run before setFunction, so a null function leaves the button's current
        // function unchanged.
        checkNull(function);
        buttonController.setFunction(function);
    }

    /**
     * Disable the function for a specific Button
     * @param button The button to disable
     */
    public void disableButton(Button button) {
        ButtonController buttonController = ButtonController.forButton(button);
        checkNull(buttonController);
        buttonController.disable();
    }

    /**
     * Disable all configured functions from running from their respective buttons
     */
    public void disableAllButtons() {
        // Unlike the single-button methods, this loop does no null check on the controller.
        for (Button button : Button.getAll()) {
            ButtonController buttonController = ButtonController.forButton(button);
            buttonController.disable();
        }
    }

    /**
     * Toggle the state of a specified Button light
     * @param button The button whose light is to be toggled
     */
    public void toggleButtonLight(Button button) {
        ButtonLightController buttonLightController = ButtonLightController.forButton(button);
        checkNull(buttonLightController);
        buttonLightController.toggle();
    }

    /**
     * Set the state of a specified Button light
     * @param button The button of the light to be set
     * @param state True for ON, false for OFF
     */
    public void setButtonLight(Button button, Boolean state) {
        ButtonLightController buttonLightController = ButtonLightController.forButton(button);
        checkNull(buttonLightController);
        // state is unboxed here, so a null Boolean throws NullPointerException.
        if (state) {
            buttonLightController.turnOn();
        } else {
            buttonLightController.turnOff();
        }
    }

    /**
     * Set the brightness for a specified Button light
     * @param button The button of the light to be set
     * @param brightness The brightness to set the button's light
     */
    public void setButtonLightBrightness(Button button, int brightness) {
        ButtonLightController buttonLightController = ButtonLightController.forButton(button);
        checkNull(buttonLightController);
        buttonLightController.setBrightness(brightness);
    }

    /**
     * Get the state of the specified button light
     * @param button The button of the desired light state
     * @return true for ON, false for OFF
     */
    public boolean getButtonLightState(Button button) {
        ButtonLightController buttonLightController = ButtonLightController.forButton(button);
        checkNull(buttonLightController);
        return buttonLightController.isOn();
    }

    /**
     * Turn on all button lights
     */
    public void fillButtonLights() {
        for (Button button : Button.getAll()) {
            ButtonLightController buttonLightController = ButtonLightController.forButton(button);
            buttonLightController.turnOn();
        }
    }

    /**
     * Turn off all button lights
     */
    public void disableButtonLights() {
        for (Button button : Button.getAll()) {
            ButtonLightController buttonLightController = ButtonLightController.forButton(button);
            buttonLightController.turnOff();
        }
    }

    /**
     * Capture an image from the MiroNex, returning it as a BufferedImage
     * @return BufferedImage The captured image
     */
    public BufferedImage getQRImage(){
        // Only IOException and CvException are turned into a null return. Any other exception
        // propagates to the caller.
        QrCamera camera = new QrCamera();
        try {
            return camera.capture();
        }   catch (IOException e){
            System.out.println("Could not capture feed. Is the Pi's Camera enabled?");
           e.printStackTrace();
           return null;
        }
        catch(CvException e){
            System.out.println("The camera experienced an unexpected error while capturing an image.");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decode a supplied image, returning a String with the decoded data, or a blank string
     * if no data could be decoded
     * @param img The image to be decoded
     * @return A String with the decoded data
     */
    public String decodeQRImage(BufferedImage img){
        // The camera is created before the argument checks, so OpenCV is loaded even when the
        // image is rejected.
        QrCamera camera = new QrCamera();

        if(img == null){
            throw new IllegalArgumentException("Image cannot be null");
        }
        else if(img.getWidth() == 0 || img.getHeight() == 0){
            throw new IllegalArgumentException("Image cannot be empty");
        }
        try {
            String result;
            // A null from decode becomes an empty string. This method returns "" rather than null
            // when nothing is decoded.
            if ((result = camera.decode(img)) != null) {
                return result;
            }
            return "";
        }
        catch(IOException e){
            System.out.println("Could not decode supplied image.");
            e.printStackTrace();
            return "";
        }
    }
}
