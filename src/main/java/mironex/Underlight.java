/*
 * Binds each of the six underlights to three UnderlightChannel objects for red, green and blue,
 * and setRgb, clear and getRgb act on all three together. setRgb validates the whole array before
 * writing any channel, so rejected input leaves the light unchanged.
 */
package mironex;

public enum Underlight {

    FRONT_RIGHT(UnderlightChannel.FRONT_RIGHT_R, UnderlightChannel.FRONT_RIGHT_G, UnderlightChannel.FRONT_RIGHT_B),
    FRONT_LEFT(UnderlightChannel.FRONT_LEFT_R, UnderlightChannel.FRONT_LEFT_G, UnderlightChannel.FRONT_LEFT_B),
    MIDDLE_LEFT(UnderlightChannel.MIDDLE_LEFT_R, UnderlightChannel.MIDDLE_LEFT_G, UnderlightChannel.MIDDLE_LEFT_B),
    BACK_LEFT(UnderlightChannel.BACK_LEFT_R, UnderlightChannel.BACK_LEFT_G, UnderlightChannel.BACK_LEFT_B),
    BACK_RIGHT(UnderlightChannel.BACK_RIGHT_R, UnderlightChannel.BACK_RIGHT_G, UnderlightChannel.BACK_RIGHT_B),
    MIDDLE_RIGHT(UnderlightChannel.MIDDLE_RIGHT_R, UnderlightChannel.MIDDLE_RIGHT_G, UnderlightChannel.MIDDLE_RIGHT_B);

    private final UnderlightChannel red;
    private final UnderlightChannel green;
    private final UnderlightChannel blue;

    public static Underlight[] getAll() {
        // Callers get their own array, so changing it does not affect the enum constants.
        return Underlight.values().clone();
    }

    public static Underlight fromName(String name) {
        // Throws IllegalArgumentException when the name matches no constant exactly, and
        // NullPointerException for a null name.
        return valueOf(Underlight.class, name);
    }

    Underlight(UnderlightChannel red, UnderlightChannel green, UnderlightChannel blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public final void clear() {
        this.red.setBrightness(0);
        this.green.setBrightness(0);
        this.blue.setBrightness(0);
    }

    public final void setRgb(int[] values) {
        validateRgb(values);
        this.red.setBrightness(values[0]);
        this.green.setBrightness(values[1]);
        this.blue.setBrightness(values[2]);
    }

    public final int[] getRgb() {
        // Order is red, green, blue, the same order setRgb reads its array in.
        return new int[]{red.getBrightness(), green.getBrightness(), blue.getBrightness()};
    }

    private void validateRgb(int[] values) {
        // Length is checked before range, so {10, 20} fails on size 2 without its values being
        // checked; a null array throws NullPointerException here.
        if (values.length != 3) {
            throw new IllegalArgumentException("You must input 3 brightness values. Current input size: " + values.length);
        } else if (!isInRange(values)) {
            throw new IllegalArgumentException("Invalid colour value. Colour values must be between 0 and 255");
        }
    }

    private boolean isInRange(int[] values) {
        for (int value : values) {
            // Both ends are inclusive: 0 and 255 pass, while -1 or 256 make setRgb throw.
            if (value < 0 || value > 255) {
                return false;
            }
        }
        return true;
    }
}
