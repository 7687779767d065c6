/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style.html;

import org.eclipse.gef.EditPart;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Element;

import com.ibm.etools.xve.renderer.internal.style.CSSFontPool;
import com.ibm.etools.xve.renderer.style.CSSFont;
import com.ibm.etools.xve.renderer.style.ColorPool;
import com.ibm.etools.xve.renderer.style.ContainerStyle;
import com.ibm.etools.xve.renderer.style.ImageObjectFactory;
import com.ibm.etools.xve.renderer.style.Length;
import com.ibm.etools.xve.renderer.style.RenderOption;
import com.ibm.etools.xve.renderer.style.Style;
import com.ibm.etools.xve.renderer.style.StyleOwner;
import com.ibm.etools.xve.renderer.style.XMLStyle;

/**
 * The style of an HTML-like element. Values come from hooks (get...FromElement) that subclasses
 * override; update() asks the hooks again and keeps what changed (getChange()).
 */
public class HTMLStyleImpl implements XMLStyle, ContainerStyle {

	public static final int DISPLAY_INLINE = 1, DISPLAY_BLOCK = 2, DISPLAY_NONE = 0;

	protected Style defaultCssStyle;
	protected Color extraBorderColor;
	protected Length extraBorderWidth;
	protected int extraBorderType;
	protected Length defaultExtraBorderWidth = new Length(1f, Length.PIXEL);

	private StyleOwner owner;
	private int displayType = DISPLAY_INLINE;
	private RenderOption renderOption;
	private ImageObjectFactory objectFactory;

	public void setStyleOwner(StyleOwner owner) {
		this.owner = owner;
	}

	public StyleOwner getStyleOwner() {
		return owner;
	}

	public Element getDomElement() {
		return owner != null ? owner.getElement() : null;
	}

	public void setRenderOption(RenderOption renderOption) {
		this.renderOption = renderOption;
	}

	protected RenderOption getRenderOption() {
		return renderOption;
	}

	public void setObjectFactory(ImageObjectFactory objectFactory) {
		this.objectFactory = objectFactory;
	}

	protected ImageObjectFactory getObjectFactory() {
		return objectFactory;
	}

	/** The style of the parent element, or null. */
	protected XMLStyle getParentStyle() {
		if (owner == null) {
			return null;
		}
		EditPart part = (EditPart) owner.getAdapter(EditPart.class);
		EditPart parent = part != null ? part.getParent() : null;
		return parent instanceof StyleOwner && ((StyleOwner) parent).getStyle() instanceof XMLStyle ? (XMLStyle) ((StyleOwner) parent).getStyle() : null;
	}

	public XMLStyle getRootStyle() {
		XMLStyle s = this;
		while (s instanceof HTMLStyleImpl && ((HTMLStyleImpl) s).getParentStyle() != null) {
			s = ((HTMLStyleImpl) s).getParentStyle();
		}
		return s;
	}

	private int change;

	/** What the last update changed: 1 layout, 2 paint. */
	public int getChange() {
		return change;
	}

	public void update(boolean environmentChanged) {
		change = doUpdateAttr(environmentChanged);
		int display = getDisplayTypeFromElement();
		if (display != displayType) {
			displayType = display;
			change |= 1;
		}
		change |= doUpdateExtraBorder(environmentChanged);
		change |= doUpdateContainer(this);
	}

	protected int doUpdateAttr(boolean environmentChanged) {
		return 0;
	}

	protected int doUpdateExtraBorder(boolean environmentChanged) {
		return 0;
	}

	/** Drops the CSS rules of the element, so that only the element's own values apply. */
	protected void doIgnoreStyle() {
		defaultCssStyle = null;
	}

	/** The color of the dotted border drawn around elements that have no border of their own. */
	protected Color getExtraBorderColor() {
		return ColorPool.getInstance().getDefaultColor(3);
	}

	protected int doUpdateContainer(ContainerStyle container) {
		return 0;
	}

	protected int doUpdateBidi(Element element) {
		return 0;
	}

	protected int getDisplayTypeFromElement() {
		return DISPLAY_INLINE;
	}

	public int getDisplayType() {
		return displayType;
	}

	protected int getMaskType() {
		return 0;
	}

	protected int getPositionType() {
		return 0;
	}

	protected int getAlignByDefault(int prop) {
		return 0;
	}

	protected int getUITypeFromElement(int prop) {
		return 0;
	}

	protected int getTypeFromElement(int propId) {
		return 0;
	}

	protected int getBorderStyleFromElement(int propId) {
		return 0;
	}

	protected Color getColorFromElement(int propId) {
		return defaultCssStyle != null ? defaultCssStyle.getColor(propId) : null;
	}

	protected Image getImageFromElement(int propId) {
		return null;
	}

	protected Length getLengthFromElement(int propId) {
		return defaultCssStyle != null ? defaultCssStyle.getLength(propId) : null;
	}

	protected String getTextFromElement(int propId) {
		Element e = getDomElement();
		return e != null ? e.getTextContent() : null;
	}

	protected boolean showBorder() {
		return false;
	}

	protected static boolean isSameColor(Color a, Color b) {
		return a == null ? b == null : b != null && a.getRGB().equals(b.getRGB());
	}

	protected static boolean isSameLength(Length a, Length b) {
		return a == null ? b == null : a.equals(b);
	}

	public Color getColor(int propId) {
		return getColorFromElement(propId);
	}

	public Image getImage(int propId) {
		return getImageFromElement(propId);
	}

	public String getText(int propId) {
		return getTextFromElement(propId);
	}

	public Length getLength(int propId) {
		return getLengthFromElement(propId);
	}

	public CSSFont getDefaultCSSFont() {
		return CSSFontPool.getInstance().getDefaultFont();
	}

	public CSSFont getCSSFont() {
		return getDefaultCSSFont();
	}

	public boolean isHorizontalMarginSpecified() {
		return false;
	}

	public boolean isVerticalMarginSpecified() {
		return false;
	}

	public int getHorizontalMarginPixel() {
		return 0;
	}

	public int getVerticalMarginPixel() {
		return 0;
	}

	public void dispose() {
		extraBorderColor = null;
	}
}
