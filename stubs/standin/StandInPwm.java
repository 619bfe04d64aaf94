/*
 * Reads back the duties that the stand-in for Pi4J's libpi4j.so (stubs/native/pi4j.c) keeps for
 * wiringPi's software PWM, which drives the motors and the button lights.
 */
package standin;

import com.pi4j.util.NativeLibraryLoader;

public final class StandInPwm {

    static {
        // The same loader that SoftPwm uses, which loads the library once
        NativeLibraryLoader.load("libpi4j.so", "pi4j");
    }

    private StandInPwm() {
    }

    /** The duty last written to a wiringPi pin */
    public static native int duty(int pin);
}
