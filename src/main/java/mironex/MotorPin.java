package mironex;

import com.pi4j.wiringpi.SoftPwm;

/**
 * <p>
 * Enum to store pins used to control the motors.
 * </p>
 * 
 */
enum MotorPin {
	/**
	 * Pin numbers are in the numbering that wiringPi's SoftPwm uses.
	 */
	LEFT_FORWARD(14),
	LEFT_BACKWARD(10),
	RIGHT_FORWARD(12),
	RIGHT_BACKWARD(13),
	;
	
	/**
     * Calls {@link #values() values} and returns a new clone every time.
     * Iterates through all of the instances of {@code MotorPin}.
     * @return	An array of {@code MotorPin} Enum items
     */
	public static MotorPin[] allValues() {
		return values().clone();
	}
	
	/**
     * Returns the Enum Item in {@code MotorPin} that matches the name of a given parameter
     * @param name	The name of the Enum Item to search for
     * @return The Enum Item matching {@code name}
     */
	public static MotorPin fromName(String name) {
		return valueOf(MotorPin.class, name);
	}
	
	private int pin;
	
	/**
     * The constructor for {@code MotorPin}
     * @param pin	The pin number that each instance controls
     */
	private MotorPin(int pin) {
		this.pin = pin;
		// Runs once per constant, when the enum initialises. It creates software PWM with range 0
		// to 100, starting at 0.
		SoftPwm.softPwmCreate(pin,0,100);
	}
	
	/**
     * Sends a speed to the pin represented by this instance.
     * @param speed	The speed to send
     */
	final void writeSpeed(int speed) {
		// The speed is a duty value out of 100; 40 keeps the pin high for 40% of each cycle.
		SoftPwm.softPwmWrite(pin, speed);
	}

	/**
     * The same as {@link #writeSpeed(int)}, but instead hard-codes it to 0.
     * This stops the wheel.
     */
	final void stop() {
		SoftPwm.softPwmWrite(pin, 0);
	}
}
