package mironex;

import com.pi4j.io.i2c.I2CBus;
import com.pi4j.io.i2c.I2CDevice;
import com.pi4j.io.i2c.I2CFactory;

/**
 * <p>
 * Enum of the 18 outputs of the SN3218 LED driver that lights the underlights.
 * </p>
 * 
 */
enum UnderlightChannel {
	/**
	 * Outputs 1 to 18 of the driver, in this order.
	 */
	FRONT_RIGHT_R, FRONT_RIGHT_G, FRONT_RIGHT_B,
	FRONT_LEFT_R, FRONT_LEFT_G, FRONT_LEFT_B,
	MIDDLE_LEFT_R, MIDDLE_LEFT_G, MIDDLE_LEFT_B,
	BACK_LEFT_R, BACK_LEFT_G, BACK_LEFT_B,
	BACK_RIGHT_R, BACK_RIGHT_G, BACK_RIGHT_B,
	MIDDLE_RIGHT_R, MIDDLE_RIGHT_G, MIDDLE_RIGHT_B,
	;

	/** Address of the driver on I2C bus 1 */
	private static final int ADDRESS = 0x54;
	/** Writing 1 here ends the driver's shutdown */
	private static final int SHUTDOWN_REGISTER = 0x00;
	/** PWM value of output 1; the other outputs follow */
	private static final int PWM_REGISTER = 0x01;
	/** Enable bits of outputs 1-6; 7-12 and 13-18 follow */
	private static final int ENABLE_REGISTER = 0x13;
	/** A write here latches the PWM values */
	private static final int UPDATE_REGISTER = 0x16;

	/** The driver, reached on the first write that succeeds */
	private static I2CDevice driver;

	/** The chip cannot be read, so the value last set is kept here */
	private int brightness;

	/**
     * Sets the PWM value of this output.
     * @param brightness	A value between 0 and 255
     * @throws RuntimeException if the I2C bus or the driver can't be reached
     */
	final void setBrightness(int brightness) {
		write(PWM_REGISTER + ordinal(), brightness);
		this.brightness = brightness;
	}

	/**
     * @return The value last set
     */
	final int getBrightness() {
		return brightness;
	}

	/**
     * Writes one PWM value and latches it.
     * @param register	The output's PWM register
     * @param value	The value to write
     */
	private static synchronized void write(int register, int value) {
		try {
			if (driver == null) {
				I2CDevice device = I2CFactory.getInstance(I2CBus.BUS_1).getDevice(ADDRESS);
				device.write(SHUTDOWN_REGISTER, (byte) 1);
				for (int i = 0; i < 3; i++) {
					device.write(ENABLE_REGISTER + i, (byte) 0x3F);
				}
				driver = device;
			}
			driver.write(register, (byte) value);
			driver.write(UPDATE_REGISTER, (byte) 0);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
