/*
 * Stand-in for the underlights' SN3218 LED driver on I2C bus 1 at 0x54, which this machine lacks.
 * It keeps the chip's registers; the PWM values take effect on a write to 0x16.
 */
package standin;

import com.pi4j.io.i2c.I2CBus;
import com.pi4j.io.i2c.I2CDevice;
import com.pi4j.io.i2c.I2CFactory;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class StandInLedDriver {

    /** Registers 0x00 (shutdown) to 0x16 (update) */
    private static final int[] registers = new int[0x17];
    /** The PWM values of outputs 1 to 18 as last latched */
    private static final int[] latched = new int[18];

    private StandInLedDriver() {
    }

    /** Installs the I2C stand-in: bus 1 has the driver at 0x54, other buses and addresses fail */
    public static void install() {
        I2CDevice driver = proxy(I2CDevice.class, (self, method, args) -> {
            if (!method.getName().equals("write") || args.length != 2 || !(args[1] instanceof Byte)) {
                throw new UnsupportedOperationException(method.toString());
            }
            write((Integer) args[0], (Byte) args[1] & 0xFF);
            return null;
        });
        I2CBus bus = proxy(I2CBus.class, (self, method, args) -> {
            if (method.getName().equals("getDevice") && (Integer) args[0] == 0x54) {
                return driver;
            }
            throw new IOException("No I2C device answers: " + method.getName());
        });
        I2CFactory.setFactory((number, timeout, unit) -> {
            if (number != I2CBus.BUS_1) {
                throw new I2CFactory.UnsupportedBusNumberException();
            }
            return bus;
        });
    }

    private static synchronized void write(int register, int value) throws IOException {
        if (register < 0 || register > 0x16) {
            throw new IOException("No register " + register);
        }
        registers[register] = value;
        if (register == 0x16) {
            System.arraycopy(registers, 0x01, latched, 0, 18);
        }
    }

    /**
     * What an output shows: its latched PWM value, or 0 while the chip is shut down or the output
     * is not enabled
     * @param output 1 to 18
     */
    public static synchronized int output(int output) {
        int enable = registers[0x13 + (output - 1) / 6] >> ((output - 1) % 6) & 1;
        return (registers[0x00] & 1) * enable * latched[output - 1];
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
