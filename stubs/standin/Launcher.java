/*
 * Launcher for the stand-ins: installs them in place of the robot's hardware, then runs the main
 * class it is given. A line on standard input naming a wiringPi pin presses that button.
 */
package standin;

import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.Pin;
import com.pi4j.io.gpio.RaspiPin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

public final class Launcher {

    private Launcher() {
    }

    /** Installs the GPIO board and the LED driver; the native stand-ins load on their own */
    public static StandInGpio install() {
        StandInGpio gpio = new StandInGpio();
        GpioFactory.setDefaultProvider(gpio);
        StandInLedDriver.install();
        return gpio;
    }

    public static void main(String[] args) throws Exception {
        StandInGpio gpio = install();
        Thread buttons = new Thread(() -> pressFromInput(gpio), "button presses");
        buttons.setDaemon(true);
        buttons.start();
        Class.forName(args[0]).getMethod("main", String[].class)
                .invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }

    /** Each line names a wiringPi pin; its press waits until a program listens to the pin */
    private static void pressFromInput(StandInGpio gpio) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
            for (String line; (line = in.readLine()) != null; ) {
                Pin pin = line.trim().matches("\\d+") ? RaspiPin.getPinByAddress(Integer.parseInt(line.trim())) : null;
                if (pin == null) {
                    System.out.println("Stand-in: no wiringPi pin " + line);
                    continue;
                }
                while (!gpio.isListened(pin)) {
                    Thread.sleep(50);
                }
                System.out.println("Stand-in: button on wiringPi pin " + line.trim() + " pressed");
                gpio.press(pin);
            }
        } catch (Exception e) {
            System.out.println("Stand-in: no more button presses (" + e + ")");
        }
    }
}
