/*
 * Computes body-style rendering for a custom-control body from HTML-body attributes: margins,
 * text, background and link colours, and a background image. doUpdateAttr parses the attributes
 * into fields and reports a change mask; the property getters then answer from those fields,
 * falling back to the default CSS style, the enclosing container's margins, or fixed defaults.
 * Colours come from a shared pool and image objects are reference counted, so every replaced or
 * disposed value is released.
 */
package com.ibm.designer.domino.xsp.style;

import com.ibm.etools.xve.renderer.internal.style.ImageObjectUtil;
import com.ibm.etools.xve.renderer.style.ColorPool;
import com.ibm.etools.xve.renderer.style.ContainerStyle;
import com.ibm.etools.xve.renderer.style.ImageObject;
import com.ibm.etools.xve.renderer.style.Length;
import com.ibm.etools.xve.renderer.style.RenderOption;
import com.ibm.etools.xve.renderer.style.XMLStyle;
import com.ibm.etools.xve.renderer.style.html.HTMLStyleImpl;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Element;

public class XFStyleCcBody extends HTMLStyleImpl {

	/**
	 * Fixed defaults returned by getLengthFromElement when no attribute or container value
	 * applies.
	 */
	private static final Length line_height = new Length(1.1f, 2);
	private static final Length vmargin = new Length(0f, 0);
	private static final Length hmargin = new Length(0f, 0);
	private static final Length defaultPosX = new Length(0f, 1);
	private static final Length defaultPosY = new Length(0f, 1);
	private static final Color defaultLinkColor = ColorConstants.blue;
	
	
	/**
	 * Parsed margin attributes; null means the attribute was missing or empty, so the lookup falls
	 * back to the next source.
	 */
	protected Length marginwidth = null;
	protected Length marginheight = null;
	protected Length margintop = null;
	protected Length marginbottom = null;
	protected Length marginleft = null;
	protected Length marginright = null;
	/**
	 * Pooled colours parsed from the text and bgcolor attributes; each must be released when
	 * replaced or on dispose.
	 */
	protected Color textColor = null;
	protected Color bgColor = null;
	protected Color linkColor = null;
	protected String background;
	/**
	 * Pooled system default colours held so that the previous one can be released before a new one
	 * is stored.
	 */
	private Color systemFg = null;
	private Color systemBg = null;
	/**
	 * Raw link attribute from the previous update, compared case-insensitively to skip rebuilding
	 * an unchanged colour.
	 */
	private String lastLink = null;

	/**
	 * Lazily created background image object; holds one reference, dropped in dispose or when the
	 * background attribute changes.
	 */
	private ImageObject object = null;
	
	// parent margin settings
	private int container_hmargin = 0;
	private int container_vmargin = 0;
	private boolean container_hmargin_specified = false;
	private boolean container_vmargin_specified = false;
	

	protected int getDisplayTypeFromElement() {
		return 2;
	}

	protected int doUpdateExtraBorder(boolean environmentChanged) {
		// ignore extra borders depend on mask
		int changeKind = 0;
		// 12345678 is kept when no extra border applies.
		int newExtraBorderType = 12345678;
		Color newExtraBorderColor = null;
		Length newExtraBorderWidth = null;

		RenderOption renderOption = getRenderOption();
		if (renderOption != null) {
			// With extra-border option 10 on and mask type 2, no extra border is drawn.
			if (renderOption.isExtraBorder(10)
				&& getMaskType() == 2) {
				// no extra border for this mask type
			} else {
				int position = getPositionType();
				switch (position) {
					// Position types 2 and 3 use option 2 with border type 2 and default colour 4;
					// any other position uses option 9 with border type 5 and default colour 3.
					case 2 :
					case 3 :
						if (renderOption
							.isExtraBorder(2)) {
							newExtraBorderType = 2;
							newExtraBorderColor =
								ColorPool.getInstance().getDefaultColor(4);
							newExtraBorderWidth = defaultExtraBorderWidth;
						}
						break;
					default :
						if (renderOption
							.isExtraBorder(9)) {
							newExtraBorderType = 5;
							newExtraBorderColor =
								ColorPool.getInstance().getDefaultColor(3);
							newExtraBorderWidth = defaultExtraBorderWidth;
						}
						break;
				}
			}
		}

		// Type or colour changes set bit 2; a width change sets bit 1.
		if (extraBorderType != newExtraBorderType) {
			extraBorderType = newExtraBorderType;
			changeKind |= 2;
		}
		if (isSameColor(extraBorderColor, newExtraBorderColor)) {
			// use original color
		} else {
			changeKind |= 2;
		}
		// The old pooled colour is released on every call, even when the new colour matches, since
		// the field is always replaced.
		ColorPool.getInstance().releaseColor(extraBorderColor);
		extraBorderColor = newExtraBorderColor;

		if (isSameLength(extraBorderWidth, newExtraBorderWidth)) {
			// use original width
		} else {
			extraBorderWidth = newExtraBorderWidth;
			changeKind |= 1;
		}

		return changeKind;
	}

	/**
	 * Releases every pooled colour and the image reference, and nulls the fields so a second
	 * dispose releases nothing more.
	 */
	public void dispose() {
		ColorPool.getInstance().releaseColor(systemFg);
		ColorPool.getInstance().releaseColor(systemBg);
		ColorPool.getInstance().releaseColor(textColor);
		ColorPool.getInstance().releaseColor(bgColor);
		ColorPool.getInstance().releaseColor(linkColor);

		systemFg = null;
		systemBg = null;
		textColor = null;
		bgColor = null;
		linkColor = null;

		if (object != null) {
			object.releaseRef();
			object = null;
		}

		super.dispose();
	}

	public XMLStyle getRootStyle() {
		return this;
	}

	/**
	 * Copies the container's margins and specified flags; any difference from the previous copy
	 * sets bit 1, because the body's default margins depend on them.
	 */
	protected int doUpdateContainer(ContainerStyle container) {
		int changeKind = 0;
		if (container == null)
			return changeKind;

		int old_container_hmargin = container_hmargin;
		int old_container_vmargin = container_vmargin;
		boolean old_container_hmargin_specified = container_hmargin_specified;
		boolean old_container_vmargin_specified = container_vmargin_specified;

		container_hmargin = container.getHorizontalMarginPixel();
		container_vmargin = container.getVerticalMarginPixel();
		container_hmargin_specified = container.isHorizontalMarginSpecified();
		container_vmargin_specified = container.isVerticalMarginSpecified();

		if (container_hmargin != old_container_hmargin
			|| container_vmargin != old_container_vmargin
			|| container_hmargin_specified != old_container_hmargin_specified
			|| container_vmargin_specified != old_container_vmargin_specified) {
			changeKind |= 1;
		}

		return changeKind;
	}

	protected int doUpdateAttr(boolean environmentChanged) {
		// Bit 64 is set on every call, even when the element is null.
		int changeKind = 64;
		Element domElement = getDomElement();
		if (domElement == null)
			return changeKind;

		changeKind |= doUpdateBidi(domElement);

		Length old_marginwidth = marginwidth;
		// Each margin attribute follows one pattern: a missing or empty value becomes null,
		// anything else is parsed as a Length, and a change from the previous value sets bit 1.
		String value = domElement.getAttribute("marginwidth"); //$NON-NLS-1$
		if (value == null || value.length() <= 0) {
			marginwidth = null;
		} else {
			marginwidth = new Length(value, 0);
		}
		if (old_marginwidth == null) {
			if (marginwidth != null)
				changeKind |= 1;
		} else if (!old_marginwidth.equals(marginwidth)) {
			changeKind |= 1;
		}

		Length old_marginheight = marginheight;
		value = domElement.getAttribute("marginheight"); //$NON-NLS-1$
		if (value == null || value.length() <= 0) {
			marginheight = null;
		} else {
			marginheight = new Length(value, 0);
		}
		if (old_marginheight == null) {
			if (marginheight != null)
				changeKind |= 1;
		} else if (!old_marginheight.equals(marginheight)) {
			changeKind |= 1;
		}

		Length old_margintop = margintop;
		value = domElement.getAttribute("topmargin"); //$NON-NLS-1$
		if (value == null || value.length() <= 0) {
			margintop = null;
		} else {
			margintop = new Length(value, 0);
		}
		if (old_margintop == null) {
			if (margintop != null)
				changeKind |= 1;
		} else if (!old_margintop.equals(margintop)) {
			changeKind |= 1;
		}

		Length old_marginbottom = marginbottom;
		value = domElement.getAttribute("bottommargin"); //$NON-NLS-1$
		if (value == null || value.length() <= 0) {
			marginbottom = null;
		} else {
			marginbottom = new Length(value, 0);
		}
		if (old_marginbottom == null) {
			if (marginbottom != null)
				changeKind |= 1;
		} else if (!old_marginbottom.equals(marginbottom)) {
			changeKind |= 1;
		}

		Length old_marginleft = marginleft;
		value = domElement.getAttribute("leftmargin"); //$NON-NLS-1$
		if (value == null || value.length() <= 0) {
			marginleft = null;
		} else {
			marginleft = new Length(value, 0);
		}
		if (old_marginleft == null) {
			if (marginleft != null)
				changeKind |= 1;
		} else if (!old_marginleft.equals(marginleft)) {
			changeKind |= 1;
		}

		Length old_marginright = marginright;
		value = domElement.getAttribute("rightmargin"); //$NON-NLS-1$
		if (value == null || value.length() <= 0) {
			marginright = null;
		} else {
			marginright = new Length(value, 0);
		}
		if (old_marginright == null) {
			if (marginright != null)
				changeKind |= 1;
		} else if (!old_marginright.equals(marginright)) {
			changeKind |= 1;
		}

		Color old_textColor = textColor;
		value = domElement.getAttribute("text"); //$NON-NLS-1$
		if (value == null || value.length() <= 0) {
			textColor = null;
		} else {
			// Colours are compared by identity, so a new pooled colour object counts as a change;
			// the old one is released after the comparison.
			textColor = ColorPool.getInstance().createColor(value, false);
		}
		if (old_textColor != textColor) {
			changeKind |= 2;
		}
		ColorPool.getInstance().releaseColor(old_textColor);

		Color old_bgColor = bgColor;
		value = domElement.getAttribute("bgcolor"); //$NON-NLS-1$
		if (value == null || value.length() <= 0) {
			bgColor = null;
		} else {
			bgColor = ColorPool.getInstance().createColor(value, false);
		}
		if (old_bgColor != bgColor) {
			changeKind |= 2;
		}
		ColorPool.getInstance().releaseColor(old_bgColor);

		value = domElement.getAttribute("link"); //$NON-NLS-1$
		// A null link releases any colour. Otherwise a case-insensitive change rebuilds it; an
		// empty value leaves linkColor null but still sets bit 2.
		if (value == null) {
			if (linkColor != null) {
				ColorPool.getInstance().releaseColor(linkColor);
				linkColor = null;
				changeKind |= 2;
			}
		} else {
			if (!value.equalsIgnoreCase(lastLink)) {
				if (linkColor != null) {
					ColorPool.getInstance().releaseColor(linkColor);
					linkColor = null;
				}
				if (value.length() > 0) {
					linkColor = ColorPool.getInstance().createColor(value, false);
				}
				changeKind |= 2;
			}
		}
		lastLink = value;
		
		String back_ground = domElement.getAttribute("background"); //$NON-NLS-1$
		// A changed background drops the image object so getImageFromElement loads the new image
		// next time.
		if ((background == null && back_ground != null)
			|| (background != null && !background.equals(back_ground))) {
			background = back_ground;
			if (object != null) {
				object.releaseRef();
				object = null;
			}
			changeKind |= 2;
		}

		return changeKind;
	}

	protected Color getColorFromElement(int propId) {
		Color color = null;

		switch (propId) {
			case 10 :
				// Property 10 is text colour: the attribute first, then the default CSS style,
				// then pool default 0, kept in systemFg after the previous one is released.
				if (textColor == null) {
					if (defaultCssStyle != null) {
						color = defaultCssStyle.getColor(propId);
					}
					if (color == null) {
						color = ColorPool.getInstance().getDefaultColor(0);
						ColorPool.getInstance().releaseColor(systemFg);
						systemFg = color;
					}
				} else {
					color = textColor;
				}
				break;
			case 11 :
				// For property 11 the default CSS style takes precedence over the link attribute;
				// blue is used only when both are absent.
				if (defaultCssStyle != null) {
					color = defaultCssStyle.getColor(propId);
				}
				if (color == null) {
					color = linkColor != null ? linkColor : defaultLinkColor;
				}
				break;

			case 12 :
				// Property 12 is background colour, resolved like property 10 but with pool
				// default 1 kept in systemBg.
				if (bgColor == null) {
					if (defaultCssStyle != null) {
						color = defaultCssStyle.getColor(propId);
					}
					if (color == null) {
						color = ColorPool.getInstance().getDefaultColor(1);
						ColorPool.getInstance().releaseColor(systemBg);
						systemBg = color;
					}
				} else {
					color = bgColor;
				}
				break;
			default :
				break;
		}
		return color;
	}
	
	protected int getBorderStyleFromElement(int propId) {
		// 12345678 is returned for every border property.
		return 12345678;
	}

	protected Image getImageFromElement(int propId) {
		Image image = null;

		switch (propId) {
			case 12 :
				// The image object is created on the first request for property 12 and referenced
				// once; if creation returns null the call returns null and tries again next time.
				if (object == null) {
					String tagName = getDomElement().getTagName();
					object = ImageObjectUtil.getImageObject(getObjectFactory(), getStyleOwner(), background, tagName, "background"); //$NON-NLS-1$
					if (object == null)
						return null;
					object.addRef();
				}
				image = object.getStaticImage();
				break;
			default :
				break;
		}

		return image;
	}
	
	
	protected Length getLengthFromElement(int propId) {
		Length length = null;
		switch (propId) {
			case 20:
			    RenderOption renderOption = getRenderOption();
				// A render option whose rendering option is 0 leaves the line height null;
				// otherwise 1.1 is used.
				if ( renderOption != null && renderOption.getRenderingOption() == 0) {
				} else {
					length = line_height;
				}
				break;
			case 21 :
				length = defaultPosX;
				break;
			case 22 :
				length = defaultPosY;
				break;
			case 23 :
				// Margins resolve from the side attribute, then marginheight or marginwidth, then
				// the container margin if specified, then zero. Example: no topmargin,
				// marginheight "4" gives 4 for top and, without bottommargin, for bottom too.
				if (margintop != null) {
					length = margintop;
				} else if (marginheight != null) {
					length = marginheight;
				} else if (container_vmargin_specified) {
					// A new Length is built on each call from the container's stored margin.
					length = new Length(container_vmargin, 0);
				} else {
					length = vmargin;
				}
				break;
			case 24 :
				if (marginbottom != null) {
					length = marginbottom;
				} else if (marginheight != null) {
					length = marginheight;
				} else if (container_vmargin_specified) {
					length = new Length(container_vmargin, 0);
				} else {
					length = vmargin;
				}
				break;
			case 25 :
				if (marginleft != null) {
					length = marginleft;
				} else if (marginwidth != null) {
					length = marginwidth;
				} else if (container_hmargin_specified) {
					length = new Length(container_hmargin, 0);
				} else {
					length = hmargin;
				}
				break;
			case 26 :
				if (marginright != null) {
					length = marginright;
				} else if (marginwidth != null) {
					length = marginwidth;
				}
				else if (container_hmargin_specified) {
					length = new Length(container_hmargin, 0);
				} else {
					length = hmargin;
				}
				break;
			default :
				break;
		}
		return length;
	}

	protected int getTypeFromElement(int propId) {
		int autoType = 12345678;
		switch (propId) {
			case 130:
			case 131:
				// Properties 130 and 131 give type 1; all others give 12345678.
				autoType = 1;
				break;
		}
		return autoType;
	}
	
	
	
}
