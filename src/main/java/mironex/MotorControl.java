package mironex;

import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.GpioPinDigitalOutput;
import com.pi4j.io.gpio.RaspiPin;

import java.util.Arrays;

/**
 * <p>
 * Enum used to store objects that act as an interface between the API and the motor driver.
 * </p>
 * 
 */
enum MotorControl {
	/**
	 * The driver pin is provisioned once, when this enum is first initialised.
	 */
	INSTANCE;

	/** Output pin that enables (high) or disables (low) the motor driver */
	private GpioPinDigitalOutput Driver = GpioFactory.getInstance().provisionDigitalOutputPin(RaspiPin.GPIO_25);

	/**
     * Calls {@link #values() values} and returns a new clone every time.
     * @return	An array of {@code MotorControl} Enum items
     */
	public static MotorControl[] allValues() {
		return values().clone();
	}

	/**
     * Returns the Enum Item in {@code MotorControl} that matches the name of a given parameter
     * @param name	The name of the Enum Item to search for
     * @return The Enum Item matching {@code name}
     */
	public static MotorControl fromName(String name) {
		return valueOf(MotorControl.class, name);
	}
	
	/**
	 * Both velocities are checked before any pin is written, so an out-of-range pair throws and
	 * leaves the driver and wheels as they were.
	 */
	final void setVelocities(int leftVelocity, int rightVelocity) {
		checkVelocities(leftVelocity, rightVelocity);
		applyVelocities(leftVelocity, rightVelocity);
	}

	/**
	 * Wheel PWM duties are zeroed first, then the driver output is pulled low.
	 */
	final void stop() {
		stopWheels();
		stopDriver();
	}
	
	/**
	 * The time is checked before the wheels start, so a non-positive time never moves the bot. The
	 * calling thread blocks for movementTime milliseconds; the bot stops even if it is interrupted.
	 */
	final void moveFor(int leftVelocity, int rightVelocity, int movementTime) throws InterruptedException {
		checkTime(movementTime);
		setVelocities(leftVelocity, rightVelocity);
		try {
			Thread.sleep(movementTime);
		} finally {
			stop();
		}
	}
	
	/**
     * Checks whether a Left and Right wheel velocity are between -100 and 100
     * @param leftVelocity	The desired Left wheel velocity
     * @param rightVelocity	The desired Right wheel velocity
     * @throws IllegalArgumentException if a velocity is not between -100 and 100
     */
	private void checkVelocities(int leftVelocity, int rightVelocity) {
		if (leftVelocity > 100 || leftVelocity < -100 || rightVelocity > 100 || rightVelocity < -100) {
			throw new IllegalArgumentException("Error: Velocity must be between -100 and 100");
		}
	}
	
	/**
     * Disables the motor driver if both input velocities are 0, otherwise enables it and drives the motors.
     * @param leftVelocity	The desired Left wheel velocity
     * @param rightVelocity	The desired Right wheel velocity
     */
	private void applyVelocities(int leftVelocity, int rightVelocity) {
		// A 0,0 pair only pulls the driver low; the pin duties keep whatever values were last
		// written.
		if (leftVelocity == 0 && rightVelocity == 0) {
			Driver.low();
		}
		else {
			// The driver is enabled before either wheel gets its new velocity.
			Driver.high();
			WheelMotor.LEFT.setVelocity(leftVelocity);
			WheelMotor.RIGHT.setVelocity(rightVelocity);
		}
	}
	
	/**
     * Stops the motors by setting the speed on all pins to 0
     */
	private void stopWheels() {
		// Zeroes all four MotorPin entries directly, not through WheelMotor.
		Arrays.stream(MotorPin.allValues())
		.forEach(pin -> pin.stop());
	}
	
	/**
     * Stops the motor driver.
     */
	private void stopDriver() {
		Driver.low();
	}
	
	/**
     * Checks if a time is greater than zero
     * @param time The time being tested
     * @throws IllegalArgumentException if the time is less than or equal to zero
     */
	private void checkTime(int time) {
		if (time <= 0) {
			throw new IllegalArgumentException("Movement time must be greater than 0 milliseconds");
		}
	}
}
