package mironex;

import com.pi4j.wiringpi.SoftPwm;

/**
 * <p>
 * Enum to drive the LED of each button.
 * </p>
 * 
 */
enum ButtonLightController {
	/**
	 * Pin numbers are in the numbering that wiringPi's SoftPwm uses (BCM 23, 22, 17 and 27).
	 */
	A(4),
	B(3),
	X(0),
	Y(2),
	;

	/**
     * Returns the light controller of a button.
     * @param button	The button to look up
     * @return The light controller of {@code button}, or null if {@code button} is null
     */
	static ButtonLightController forButton(Button button) {
		return button == null ? null : valueOf(button.name());
	}

	private final int pin;
	/** Duty out of 100 that the light shows while it is on */
	private int brightness = 100;
	private boolean on;

	/**
     * The constructor for {@code ButtonLightController}
     * @param pin	The pin number of the button's LED
     */
	private ButtonLightController(int pin) {
		this.pin = pin;
		// Software PWM with range 0 to 100, starting off, as MotorPin does for the motors.
		SoftPwm.softPwmCreate(pin, 0, 100);
	}

	/**
     * Lights the LED at its brightness.
     */
	final synchronized void turnOn() {
		on = true;
		SoftPwm.softPwmWrite(pin, brightness);
	}

	/**
     * Turns the LED off; its brightness is kept for the next time it is on.
     */
	final synchronized void turnOff() {
		on = false;
		SoftPwm.softPwmWrite(pin, 0);
	}

	/**
     * Turns the LED off if it is on, and on if it is off.
     */
	final synchronized void toggle() {
		if (on) {
			turnOff();
		} else {
			turnOn();
		}
	}

	/**
     * @return True if the LED is on
     */
	final synchronized boolean isOn() {
		return on;
	}

	/**
     * Sets the brightness that the light shows while it is on; a light that is on changes at once.
     * @param brightness	Duty out of 100
     */
	final synchronized void setBrightness(int brightness) {
		this.brightness = brightness;
		if (on) {
			SoftPwm.softPwmWrite(pin, brightness);
		}
	}
}
