/*
 * Implements the platform interfaces for desktop: game-centre, analytics and mail calls only print
 * a "[platform]" line, sound is never restricted, and purchaseSKU tells the game callback of
 * success only while paid is set. writeJpeg copies the pixmap pixel by pixel, shifting out each
 * pixel's low byte, into an RGB image written as JPEG.
 */
package com.lanbetor.pocketrailroad.desktop;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Rectangle;
import com.doodlemobile.gamecenter.DoodlePublic;
import com.doodlemobile.gamecenter.DoodlePublicCallback;
import com.doodlemobile.gamecenter.FlurryInterface;
import com.lanbetor.libfacebook.FacebookDesktop;
import com.lanbetor.libfacebook.SendEmail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the phone's platform services on desktop: Facebook (FacebookDesktop, not
 * connected), the game centre (feature view, full screen, more games and rating are only logged;
 * billing answers unpaid), Flurry analytics and the mail client (both write to the log). Only a
 * test's own call to setPaid makes billing answer paid.
 */
public class DesktopPlatform extends FacebookDesktop implements DoodlePublic, FlurryInterface, SendEmail {
	private boolean paid = false;

	private static void log(String message) {
		System.out.println("[platform] " + message);
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	@Override
	public void purchaseSKU(int index) {
		log("purchase of item " + index + (paid ? ": paid" : ": not paid"));
		if (paid) ((DoodlePublicCallback) getGameCallback()).onPurchaseSuccess(index, true);
	}

	@Override
	public void showFeatureViewRect(Rectangle rect) {
		log("feature view at " + rect);
	}

	@Override
	public void showFeatureView() {
		log("feature view");
	}

	@Override
	public void hideFeatureView() {
		log("feature view hidden");
	}

	@Override
	public void showMoreGames() {
		log("more games");
	}

	@Override
	public void rateGame() {
		log("rate game");
	}

	@Override
	public void showFullScreen() {
		log("full screen");
	}

	@Override
	public void hideFullScreen() {
		log("full screen hidden");
	}

	@Override
	public boolean isRestrictSound() {
		return false;
	}

	@Override
	public void logEvent(String eventId) {
		log("event " + eventId);
	}

	@Override
	public void logEvent(String eventId, Map<String, String> parameters) {
		log("event " + eventId + " " + parameters);
	}

	@Override
	public void sendEmail(String to, String subject, String body, File attachment) {
		log("mail to " + to + ": " + subject + "\n" + body + "\nattachment: " + attachment);
	}

	@Override
	public void writeJpeg(FileHandle file, Pixmap pixmap) throws IOException {
		final BufferedImage image = new BufferedImage(pixmap.getWidth(), pixmap.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < pixmap.getHeight(); y++)
			for (int x = 0; x < pixmap.getWidth(); x++)
				image.setRGB(x, y, pixmap.getPixel(x, y) >>> 8);
		try (OutputStream out = file.write(false)) {
			ImageIO.write(image, "jpg", out);
		}
	}
}
