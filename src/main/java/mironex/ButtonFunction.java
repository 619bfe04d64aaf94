package mironex;

/**
 * What the user's program runs when a button is pressed.
 */
@FunctionalInterface
public interface ButtonFunction {

    void run();
}
