/*
 * Carries the parsed result of an image request: the ImagesWide and ImagesHigh counts, a colorize
 * flag, image data, an SWT image and a list of names.
 */
package com.ibm.notes.images.internal;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class XMLResourceImageResponse {
	int _imagesWide;
	int _imagesHigh;
	boolean _colorizeFromGrays;
	ImageData _imageData;
	Image _image;
	List _imageNames;

	public int getImagesWide() {
		return _imagesWide;
	}

	public void setImagesWide(String imagesWide) {
		// Null or empty text leaves the current value unchanged, while non-numeric text throws
		// NumberFormatException; for example "4" sets 4 but "4px" throws.
		if (imagesWide != null && imagesWide.length() > 0) {
			_imagesWide = Integer.parseInt(imagesWide);
		}
	}

	public void setImagesWide(int imagesWide) {
		_imagesWide = imagesWide;
	}

	public int getImagesHigh() {
		return _imagesHigh;
	}

	public void setImagesHigh(String imagesHigh) {
		if (imagesHigh != null && imagesHigh.length() > 0) {
			_imagesHigh = Integer.parseInt(imagesHigh);
		}
	}

	public void setImagesHigh(int imagesHigh) {
		_imagesHigh = imagesHigh;
	}

	public boolean getColorizeFromGrays() {
		return _colorizeFromGrays;
	}

	public void setColorizeFromGrays(String val) {
		if (val != null && val.length() > 0) {
			// Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1" sets
			// false.
			_colorizeFromGrays = Boolean.valueOf(val).booleanValue();
		}
	}

	public void setColorizeFromGrays(boolean val) {
		_colorizeFromGrays = val;
	}

	public ImageData getImageData() {
		return _imageData;
	}

	public void setImageData(ImageData id) {
		_imageData = id;
	}

	public Image getImage() {
		return _image;
	}

	public void setImage(Image i) {
		_image = i;
	}

	public List getImageNames() {
		return _imageNames;
	}

	/**
	 * Stores the reference as given; ResourceImageReader appends names to this same list through
	 * getImageNames.
	 */
	public void setImageNames(List l) {
		_imageNames = l;
	}
}
