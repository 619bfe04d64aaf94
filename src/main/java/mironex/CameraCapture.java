package mironex;

import com.valteto.swiftbotnative.MiroNexNative;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

/**
 * <p>
 * Callable singleton for taking images and providing access to them.
 * </p>
 *  
 */
enum CameraCapture {
	/**
	 * One shared instance, so every caller sees the same stored image. Each capture replaces it.
	 */
	INSTANCE;

	/** Returns a new clone of the enum's values */
	public static CameraCapture[] allValues() {
		return values().clone();
	}

	/** 
	 * Returns the Enum Item that matches the name of a given parameter
	 * @param name The name of the item to search for
	 * @return The Enum Item matching <code>name</code>
	 */
	public static CameraCapture fromName(String name) {
		return valueOf(CameraCapture.class, name);
	}
	
	/** Image stored in memory */
	private BufferedImage image;

	/** Indicates if the camera is in colour mode (1) or greyscale mode (0) */
	private int colorMode = 0;
	
	/**
	 * Returns the image taken most recently
	 * @return Most recent image taken
	 */
	final BufferedImage getImage() {
		// Null until a capture succeeds, and again after a capture fails.
		return image;
	}
	
	/**
	 * Sets camera to colour mode and takes an image
	 * @param imageSize Resolution the image should be taken at
	 * @throws NullPointerException if <code>ImageSize</code> is null
	 */
	final void captureColor(ImageSize imageSize) {
		// Null is rejected before colorMode changes, so a null size leaves the mode as it was.
		checkSize(imageSize);
		colorMode = 1;
		takeImage(imageSize);
	}

	/**
	 * Sets camera to greyscale mode and takes an image
	 * @param imageSize Resolution the image should be taken at
	 * @throws NullPointerException if <code>ImageSize</code> is null
	 */
	final void captureGray(ImageSize imageSize) {
		checkSize(imageSize);
		colorMode = 0;
		takeImage(imageSize);
	}
	
	/**
	 * Checks if <code>ImageSize</code> is null
	 * @param imageSize Resolution the image should be taken at
	 * @throws NullPointerException if <code>ImageSize</code> is null
	 */
	private void checkSize(ImageSize imageSize) {
		if (imageSize == null) {
			throw new NullPointerException("ImageSize is null");
		}
	}

	/**
	 * Takes an image of an imageSize and stores it; any error is printed
	 * @param imageSize Resolution the image should be taken at
	 */
	private void takeImage(ImageSize imageSize) {
		try {
			MiroNexNative sbn = new MiroNexNative();
			// Width and height both come from getSize(), so frames are always square.
			byte[] frame = sbn.takeStill(imageSize.getSize(), imageSize.getSize(), 125, colorMode);
			// ImageIO.read returns null when no reader recognises the bytes. In colour mode that
			// null is stored as the image.
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(frame));
			if (colorMode == 1) {
				image = img;
			} else {
				// Redraw the frame into a greyscale image
				image = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
				// Drawing into a TYPE_BYTE_GRAY image converts each pixel to a single grey value.
				Graphics g = image.getGraphics();
				g.drawImage(img, 0, 0, null);
				g.dispose();
			}
		} catch (Exception e) {
			// Failures are printed and clear the image, so the caller gets null, not an old image.
			e.printStackTrace();
			image = null;
		}
	}
}
