package com.cisco.util;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * ImageLoader.java
 *
 * Loads the MIDlet's images by name from the PNG files at the root of its
 * jar ("/" + name + ".png") and keeps each one, so every request for a name
 * returns the same Image.
 */
public class ImageLoader {
	private static ImageLoader instance = null;
	private static Hashtable images = new Hashtable();

	private ImageLoader() {
	}

	/**
	 * Returns the one ImageLoader of the MIDlet.
	 */
	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Returns the image of the given name, loading it on first use.
	 * @param name Image name, without path or ".png".
	 * @return The image.
	 * @throws IOException If the image can not be read.
	 */
	public synchronized Image getImage(String name) throws IOException {
		Image image = (Image) images.get(name);
		if (image == null) {
			image = Image.createImage("/" + name + ".png");
			images.put(name, image);
		}
		return image;
	}

	/**
	 * Drops all loaded images.
	 */
	public static synchronized void destroyImages() {
		images.clear();
	}
}
