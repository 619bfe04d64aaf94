package mironex;

import com.pi4j.io.gpio.GpioController;
import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.GpioPinDigitalInput;
import com.pi4j.io.gpio.GpioPinDigitalOutput;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.RaspiPin;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

/**
 * <p>
 * Uses Pi4J's GPIO handling to read from the ultrasound sensor
 * </p>
 *
 */
enum UltrasoundSensor {
    INSTANCE;

    /** Returns a new clone of the enum's values */
    public static UltrasoundSensor[] allValues() {
        return values().clone();
    }

    /** 
     * Returns the Enum Item that matches the name of a given parameter
     * @param name The name of the item to search for
     * @return The Enum Item matching this name
     */
    public static UltrasoundSensor fromName(String name) {
        return valueOf(UltrasoundSensor.class, name);
    }

    /** Maximum reads the thread will allow for before timing out */
    private final int maxPolls = 1000000;

    /** GPIO instance that the pins are written to and read from */
    private GpioController gpio = GpioFactory.getInstance();

    /** Instance of the GPIO pin to use when triggering */
    private GpioPinDigitalOutput triggerPin = gpio.provisionDigitalOutputPin(RaspiPin.GPIO_23);

    /** Instance of the GPIO pin to use when reading */
    private GpioPinDigitalInput echoPin;

    /** Constructor for the US Sensor class */
    UltrasoundSensor() {
        // When Pi4J's GPIO shuts down, the trigger is driven low and unexported.
        triggerPin.setShutdownOptions(Boolean.TRUE, PinState.LOW);
        echoPin = gpio.provisionDigitalInputPin(RaspiPin.GPIO_06);
        // The trigger starts low, so the first pulse begins with a rising edge.
        triggerPin.low();
    }

    /** 
     * Calls readDistance 5 times and finds the median value to get an accurate read
     * @return Distance to an object in front of the us sensor
     */
    final double measureDistance(){
        double[] readings = new double[5];
        // If any of the five readings throws, the whole measurement aborts.
        for (int i = 0;i < 5;i++) readings[i] = readDistance();
        return median(readings);
    }

    /** 
     * Finds and returns the median value of a double array
     * @param readingArr Double array to find median of
     * @return Mediam value as double
     */
    final double median(double[] readingArr){
        // Sorts the caller's array in place. Five values {3,1,2,5,4} sort to index 2, giving 3.
        // For length 4, indices 1 and 2 are averaged.
        Arrays.sort(readingArr);
        double median;
        if (readingArr.length % 2 == 0) median = (readingArr[readingArr.length/2] + readingArr[readingArr.length/2-1])/2;
        else median = readingArr[readingArr.length/2];
        return median;
    }

    /** 
     * Sends pulse, waits for echo and constructs a reading from time between return and pulse
     * @return Distance to something in front of the us sensor
     */
    final double readDistance(){
        try{
            long waitPolls = 0; long echoPolls = 0;
            double microTime;
            // Pull the trigger pin low briefly
            triggerPin.low();      
            // 2000 ns, so the trigger stays low for 2 µs.
            busyWait(2000);

            // Raise the trigger pin for a short ultrasound pulse
            triggerPin.high();  
            // 10000 ns, a 10 µs high pulse.
            busyWait(10000);
            triggerPin.low();
            
            // Waits until the echo pin goes high
            while (echoPin.isLow()){
                // The timeout counts polls, not elapsed time. Real time before giving up therefore
                // depends on how long each isLow call takes.
                busyWait(1);
                waitPolls++;
                if (waitPolls == maxPolls) throw new IOException("Unable to get a reading from the sensor");
            }

            // Timing starts only once the high level is seen, so polling delay adds to the
            // measured width.
            Instant start = Instant.now();
            // Times how long the echo pin stays high
            while (echoPin.isHigh()){
                busyWait(1);
                echoPolls++;
                // The echo phase allows twice the polls, 2,000,000.
                if (echoPolls == maxPolls * 2) throw new IOException("Unable to get a reading from the sensor");
            }
            Instant end = Instant.now();
            // Precision is limited by the resolution of the clock behind Instant.now.
            microTime = ChronoUnit.MICROS.between(start, end);
            // Each centimetre of distance takes about 58 µs out and back. For example, 1160 µs
            // gives 20 cm.
            double cm = microTime/58;
            // Rounded to 2 decimal places
            return Math.round(cm * 100.0)/100.0;
        }

        catch (IOException e) {
            // Passed on to the caller without being declared
            throw sneakyThrow(e);
        }
    }

    /**
     * Single-threaded busy wait.
     *
     * @param nanos Number of nanoseconds to wait for.
     */
    private static void busyWait(long nanos) {
        // Spins on the CPU without yielding. The wait is at least nanos, and longer if the thread
        // is descheduled.
        final long waitUntil = System.nanoTime() + nanos;
        while (waitUntil > System.nanoTime());
    }

    /**
     * Throws a checked exception without the caller having to declare it.
     *
     * @param thrown The exception to throw
     * @return Never returns normally
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown unchanged. Callers
        // must catch Exception to intercept it.
        throw (T) thrown;
    }
}
