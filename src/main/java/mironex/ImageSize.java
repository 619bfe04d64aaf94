package mironex;

public enum ImageSize {

    SQUARE_240x240(240),
    SQUARE_480x480(480),
    SQUARE_720x720(720),
    SQUARE_1080x1080(1080);

    private final int size;

    ImageSize(int size) {
        this.size = size;
    }

    /**
     * @return The side of the square frame in pixels
     */
    public final int getSize() {
        return size;
    }
}
