package mironex;

/**
 * <p>
 * Enum Dictating how a single wheel should be controlled.
 * </p>
 * 
 */
enum WheelMotor {
	/**
	 * Each wheel owns one forward and one backward pin. The sign of the velocity picks which of
	 * the two carries the duty.
	 */
	LEFT(MotorPin.LEFT_FORWARD, MotorPin.LEFT_BACKWARD),
	RIGHT(MotorPin.RIGHT_FORWARD, MotorPin.RIGHT_BACKWARD),
	;
	
	/**
     * Calls {@link #values() values} and returns a new clone every time.
     * @return	An array of {@code WheelMotor} Enum items
     */
	public static WheelMotor[] allValues() {
		return values().clone();
	}
	
	/**
     * Returns the Enum Item in {@code WheelMotor} that matches the name of a given parameter
     * @param name	The name of the Enum Item to search for
     * @return The Enum Item matching {@code name}
     */
	public static WheelMotor fromName(String name) {
		return valueOf(WheelMotor.class, name);
	}
	
	private MotorPin forwardPin;
	private MotorPin backwardPin;
	
	/**
     * The constructor for {@code WheelMotor}.
     * Sets the two pin Enum-Items associated with the motor.
     * @param forwardPin	The pin used to control forward movement
     * @param backwardPin	The pin used to control backward movement
     */
	private WheelMotor(MotorPin forwardPin, MotorPin backwardPin) {
		this.forwardPin = forwardPin;
		this.backwardPin = backwardPin;
	}
	
	/**
     * Assigns a velocity to the motor.
     * A value of 0 means the motor isn't moving.
     * The velocity sign indicates the spin direction.
     * @param velocity	The velocity to assign this motor
     * @throws IllegalArgumentException if the velocity is greater than 100
     */
	final void setVelocity(int velocity) {
		// Values below -100 are not rejected here; MotorControl.setVelocities checks both bounds
		// before calling this.
		if (velocity < 0) {
			reverse(velocity);
		}
		else if (velocity <= 100) {
			drive(velocity);
		}
		else {
			throw new IllegalArgumentException("Velocity must be between -100 and 100");
		}
	}
	
	/**
     * Sets the speed of the forward pin to 0, it then sets the backward pin to the absolute value of the {@code velocity} parameter.
     * @param velocity	The velocity to assign this motor
     */
	private void reverse(int velocity) {
		// The forward pin is zeroed before the backward pin is driven. For example, -40 gives
		// forward 0 and backward 40.
		forwardPin.writeSpeed(0);
		backwardPin.writeSpeed(Math.abs(velocity));
	}

	/**
     * Drives the motor by sending {@code velocity} to the forwards pin and setting the speed of the backwards pin to 0.
     * @param velocity	The velocity to assign this motor
     */
	private void drive(int velocity) {
		forwardPin.writeSpeed(velocity);
		backwardPin.writeSpeed(0);
	}
}
