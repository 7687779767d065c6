/*
 * Turns a captured region's pixel array into PNG bytes held in memory and names the MIME type that
 * viewers receive them as.
 */
package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.spi.ASImage;
import com.ibm.collaboration.realtime.appshare.spi.Compressor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Compresses a captured region to PNG (lossless), the format viewers decode as "image/png".
 */
public class PNGCompressor implements Compressor {

	public byte[] compressImage(ASImage image) throws IOException {
		// TYPE_INT_RGB keeps the colour channels and drops any alpha.
		BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Pixels are read row by row with a scan size equal to the width, so the array needs width
		// times height entries.
		out.setRGB(0, 0, image.getWidth(), image.getHeight(), image.getPixels(), 0, image.getWidth());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(out, "png", bytes);
		return bytes.toByteArray();
	}

	public String getFormat() {
		return "image/png";
	}
}
