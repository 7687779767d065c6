/*
 * Supplies the visual editor's base fonts. Sizes default to 9 points, or to the system font height
 * in high-contrast mode, and the proportional faces Tahoma and Times New Roman become Arial. Base
 * fonts are built on first request and then cached, while getActualBaseFont scales the
 * proportional size by a depth-indexed ratio.
 */
package com.ibm.designer.domino.xsp.editor;

import com.ibm.commons.util.StringUtil;
import com.ibm.etools.xve.editor.XVEViewOption;
import com.ibm.etools.xve.renderer.style.FontAttr;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class XFacesEditorOption extends XVEViewOption {

	private int propotional_font_size = 9;
	private int fixed_font_size       = 9;

	private FontAttr propotional_font;
	private FontAttr fixed_font;

	public XFacesEditorOption() {
		Display display = Display.getDefault();
		// Both sizes take the height of the first system font entry, read only in the constructor.
		if( display != null && display.getHighContrast() ) {
			FontData[] fontData = display.getSystemFont().getFontData();
			if( fontData != null && fontData.length > 0 ) {
				propotional_font_size = fixed_font_size = fontData[0].getHeight();
			}
		}
	}

	private class FontAttrImpl implements FontAttr {

		String face;
		int points;

		FontAttrImpl( String face, int points ) {
			this.face   = face;
			this.points = points;
		}

		public String getFace() {
			return face;
		}

		public int getPoints() {
			return points;
		}
	}

	/**
	 * depth is shifted by 3 and clamped to 0..7 before it indexes FONT_RATIO: -5 gives 0, 2 gives
	 * 5, and 9 gives 7. The product is truncated by the int cast, and the face is left empty.
	 */
	public FontAttr getActualBaseFont( int depth ) {
		depth += 3;
		if( depth < 0 ) {
			depth = 0;
		} else if( depth > 7 ) {
			depth = 7;
		}

		String face = new String();
		int points  = (int)( propotional_font_size * FONT_RATIO[depth] );

		return new FontAttrImpl( face, points );
	}

	@Override
	public FontAttr getBaseFontFixed() {
		// Only the inherited face is kept; the size is fixed_font_size as set in the constructor.
		if( fixed_font == null ) {
			FontAttr font = super.getBaseFontFixed();
			fixed_font    = new FontAttrImpl( font.getFace(), fixed_font_size );
		}

		return fixed_font;
	}

	@Override
	public FontAttr getBaseFontPropotional() {
		if( propotional_font == null ) {
			FontAttr font = super.getBaseFontPropotional();
			String face   = font.getFace();

			if ( StringUtil.isNotEmpty( face ) ) {
				if ( StringUtil.equalsIgnoreCase( face, "tahoma" ) ) { //$NON-NLS-1$
					face = "arial"; //$NON-NLS-1$
				} else if ( StringUtil.equalsIgnoreCase( face, "times new roman" ) ) { //$NON-NLS-1$
					face = "arial"; //$NON-NLS-1$
				}
			}
			propotional_font = new FontAttrImpl( face, propotional_font_size );
		}

		return propotional_font;
	}
}
