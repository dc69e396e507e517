/*
 * Copies a framebuffer rectangle into a new RGBA8888 Pixmap. Reading with flip set to true returns
 * the rows top-first, and the bytes go straight into the pixmap's buffer. Coordinates are
 * truncated to int, and the returned Pixmap is disposable and belongs to the caller.
 */
package com.lanbetor.gdx.extensions;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

/**
 * Reads a rectangle of the framebuffer (GL coordinates, origin bottom-left) as an upright Pixmap.
 */
public class Screenshot {

	public static Pixmap getScreenshot(float x, float y, float w, float h) {
		final int width = (int) w, height = (int) h;
		final byte[] pixels = ScreenUtils.getFrameBufferPixels((int) x, (int) y, width, height, true);
		final Pixmap pixmap = new Pixmap(width, height, Format.RGBA8888);
		BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
		return pixmap;
	}
}
