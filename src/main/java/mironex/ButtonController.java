package mironex;

import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.GpioPinDigitalInput;
import com.pi4j.io.gpio.Pin;
import com.pi4j.io.gpio.PinPullResistance;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.RaspiPin;
import com.pi4j.io.gpio.event.GpioPinListenerDigital;

/**
 * <p>
 * Enum that runs a user's function when its button is pressed.
 * </p>
 * 
 */
enum ButtonController {
	/**
	 * Input pins in the wiringPi numbering of Pi4J's RaspiPin (BCM 5, 6, 16 and 24).
	 */
	A(RaspiPin.GPIO_21),
	B(RaspiPin.GPIO_22),
	X(RaspiPin.GPIO_27),
	Y(RaspiPin.GPIO_05),
	;

	/**
     * Returns the controller of a button.
     * @param button	The button to look up
     * @return The controller of {@code button}, or null if {@code button} is null
     */
	static ButtonController forButton(Button button) {
		return button == null ? null : valueOf(button.name());
	}

	private final Pin pin;
	/** Provisioned the first time a function is set */
	private GpioPinDigitalInput input;
	/** The function that a press runs, or null when the button is disabled */
	private volatile ButtonFunction function;

	/**
     * The constructor for {@code ButtonController}
     * @param pin	The input pin of the button
     */
	private ButtonController(Pin pin) {
		this.pin = pin;
	}

	/**
     * Sets the function that each press runs, replacing any earlier one.
     * @param function	The function to run
     */
	final synchronized void setFunction(ButtonFunction function) {
		this.function = function;
		if (input == null) {
			input = GpioFactory.getInstance().provisionDigitalInputPin(pin, PinPullResistance.PULL_UP);
			// The buttons are active low: a press pulls the pin to LOW.
			input.addListener((GpioPinListenerDigital) event -> {
				ButtonFunction pressed = this.function;
				if (event.getState() == PinState.LOW && pressed != null) {
					pressed.run();
				}
			});
		}
	}

	/**
     * Stops presses from running the function.
     */
	final void disable() {
		function = null;
	}
}
