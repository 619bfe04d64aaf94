package mironex;

import com.pi4j.io.gpio.Pin;

/**
 * <p>
 * Pins that the API provisions through Pi4J, in the wiringPi numbering of Pi4J's own RaspiPin.
 * </p>
 *
 */
class RaspiPin {

	/** Enable line of the motor driver (BCM 26) */
	static final Pin MOTOR_PIN = com.pi4j.io.gpio.RaspiPin.GPIO_25;

	static final Pin liliilliiiiillililliiiillliiiiii = MOTOR_PIN;

	static final Pin liiiilliliiiilliilliiililiililli = com.pi4j.io.gpio.RaspiPin.GPIO_23;

	static final Pin liiliilillliliiliiiililllliiiiii = com.pi4j.io.gpio.RaspiPin.GPIO_06;

	private RaspiPin() {
	}
}
