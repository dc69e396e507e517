/*
 * Lets shared code ask the platform to open an email with a file attached, and to encode a Pixmap
 * into a JPEG file; the encoding can fail with IOException.
 */
package com.lanbetor.libfacebook;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;

import java.io.File;
import java.io.IOException;

/**
 * Mail services of the platform: the mail composer and a JPEG writer for the attachment.
 */
public interface SendEmail {
	public void sendEmail(String to, String subject, String body, File attachment);
	public void writeJpeg(FileHandle file, Pixmap pixmap) throws IOException;
}
