/*
 * Names four buttons; each name must match a ButtonController and ButtonLightController constant,
 * since their forButton methods look it up with valueOf.
 */
package mironex;

public enum Button {

    A,
    B,
    X,
    Y;

    public static Button[] getAll() {
        return Button.values().clone();
    }
}
