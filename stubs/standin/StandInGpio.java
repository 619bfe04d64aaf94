/*
 * Stand-in for the robot's GPIO board, which this machine lacks: Pi4J's own simulated provider,
 * playing the ultrasound sensor's echo and the presses of the buttons.
 */
package standin;

import com.pi4j.io.gpio.Pin;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.RaspiPin;
import com.pi4j.io.gpio.SimulatedGpioProvider;

public class StandInGpio extends SimulatedGpioProvider {

    /** Ultrasound trigger and echo, in wiringPi numbering */
    private static final Pin TRIGGER = RaspiPin.GPIO_23;
    private static final Pin ECHO = RaspiPin.GPIO_06;

    /** Set when the trigger falls; the echo's high phase starts at the next read */
    private volatile boolean triggered;
    /** When the echo's high phase ends, in System.nanoTime() */
    private volatile long echoEnds;

    /** The distance to play, in cm: the setting "distance", 20 when it isn't set */
    public static double distance() {
        return Double.parseDouble(System.getProperty("distance", "20"));
    }

    @Override
    public void setState(Pin pin, PinState state) {
        if (pin.equals(TRIGGER) && state == PinState.LOW && getPinCache(pin).getState() == PinState.HIGH) {
            triggered = true;
        }
        super.setState(pin, state);
    }

    /** The echo is high for 58 µs a cm, out and back; Pi4J's pin cache serves the other pins */
    @Override
    public PinState getState(Pin pin) {
        if (!pin.equals(ECHO)) {
            return super.getState(pin);
        }
        if (triggered) {
            triggered = false;
            echoEnds = System.nanoTime() + (long) (distance() * 58_000);
        }
        return System.nanoTime() < echoEnds ? PinState.HIGH : PinState.LOW;
    }

    /** Presses a button: the pin goes LOW then HIGH, and Pi4J's listeners are told of both */
    public void press(Pin pin) {
        setState(pin, PinState.LOW);
        setState(pin, PinState.HIGH);
    }

    /** Whether a program listens to the pin */
    public boolean isListened(Pin pin) {
        synchronized (listeners) {
            return listeners.containsKey(pin) && !listeners.get(pin).isEmpty();
        }
    }
}
