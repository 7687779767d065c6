/*
 * Paints a callback element as an icon-and-label box. paintFigure accepts only an opaque
 * IElementFigure with a style, passes its optional fragments to paintIconText, and then XOR-fills
 * the figure bounds if it is selected. paintIconText picks the first OffsetBox fragment that meets
 * the clip and sorts its children into a sprite box, a text box and a second box. It fills and
 * outlines the fragment, then draws the style's image 0, text 0 and image -1 in those boxes.
 * Colors come from the shared ColorPool and are released after use, and all drawing changes are
 * wrapped in pushState and popState.
 */
package com.ibm.designer.domino.xsp.painter;

import com.ibm.etools.xve.renderer.figures.IContainerFigure;
import com.ibm.etools.xve.renderer.figures.IElementFigure;
import com.ibm.etools.xve.renderer.internal.utils.Logger;
import com.ibm.etools.xve.renderer.layout.box.LayoutBox;
import com.ibm.etools.xve.renderer.layout.box.OffsetBox;
import com.ibm.etools.xve.renderer.layout.box.TextBox;
import com.ibm.etools.xve.renderer.painter.AbstractPainter;
import com.ibm.etools.xve.renderer.style.CSSFont;
import com.ibm.etools.xve.renderer.style.ColorPool;
import com.ibm.etools.xve.renderer.style.Style;

import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class XFCallbackPainter extends AbstractPainter
{
 protected boolean hasBorder()
 {
  return true;
 }
 
 /**
  * Final, so subclasses cannot change how the icon box is laid out and painted.
  */
 protected final void paintIconText(Graphics graphics, Style style, List fragments)
 {
  if (graphics == null || style == null || fragments == null) {
   return;
  }
  
  Rectangle rectangle = new Rectangle();
  // getClip fills the rectangle with the current clip, so only a fragment that overlaps the area
  // being repainted is painted.
  graphics.getClip(rectangle);

  int size = fragments.size();
        Object fraggy = null;
        OffsetBox boxy = null;
  // The loop stops at the first OffsetBox that intersects the clip. An OffsetBox that misses
  // resets boxy to null, and fragments that are not OffsetBoxes are skipped.
  for(int i=0; i<size; i++) {
   fraggy = fragments.get(i);
   if (fraggy instanceof OffsetBox) {
    boxy = (OffsetBox) fraggy;

    if (rectangle.intersects(boxy)) {
     boxy = (OffsetBox)fraggy;
     break;
    }
    else {
     boxy = null;
    }
   }
  }
  
  if (boxy == null) {
   // No fragment intersects the clip area
   return;
  }

  List children = boxy.getChildren();
  if (children == null) return;

  size = children.size();
  
    Object kid = null;
        OffsetBox box = null;
    OffsetBox spriteBox = null;
    OffsetBox layoutBox = null;
    TextBox textBox = null;
    // xPosition starts at the fragment's left edge and moves to the right edge of the sprite box,
    // then of the last text box, marking where the outlined part ends.
    int xPosition = boxy.x;

    // The first OffsetBox child becomes the sprite box and the second the layout box; any later
    // OffsetBoxes are ignored. A child that is not a LayoutBox becomes null through the caught
    // cast and is skipped.
    for(int i=0; i<size; i++) {
    
        kid = null;
        try
     {
            kid = (LayoutBox)children.get(i);
        }
     catch (ClassCastException e)
     {
            kid = null;
        }
        
        if (kid instanceof OffsetBox) {
            if (spriteBox == null) {
             box = (OffsetBox) kid;
                spriteBox = box;
                xPosition = spriteBox.right();
            }
         else if (layoutBox == null) {
             box = (OffsetBox) kid;
                layoutBox = box;
            }
        }
      else if (kid instanceof TextBox) {
            // With several TextBoxes, the last one wins both for drawing and for xPosition.
            textBox = (TextBox) kid;
         xPosition = textBox.right();
        }
    }

    graphics.pushState();
    
    Color graySelectColor = ColorPool.getInstance().getDefaultColor(9);
    if (graySelectColor != null) {
     graphics.setBackgroundColor(graySelectColor);
    }
    
    // The whole fragment is filled first, so the outline and content drawn below sit on top of it.
    graphics.fillRectangle(boxy);
    
    Color darkGrayBorderColor = ColorPool.getInstance().getDefaultColor(11);
    if (darkGrayBorderColor != null) {
     graphics.setForegroundColor(darkGrayBorderColor);
    }
    // Example: take a fragment at x 10, y 5, height 20 whose text box ends at right 60. Height
    // becomes 19, so bottom is 24, and xPosition becomes 61. The outline then runs from x 10 to 61
    // between y 5 and 24, and xPosition ends at 62 for the area to its right.
    Rectangle border = boxy.getCopy();
    if (border != null) {
     border.height--;
     xPosition++;
     graphics.drawLine(border.x, border.y, xPosition, border.y);
     graphics.drawLine(xPosition, border.y, xPosition, border.bottom());
     graphics.drawLine(xPosition, border.bottom(), border.x, border.bottom());
     graphics.drawLine(border.x, border.bottom(), border.x, border.y);
     xPosition++;
    }
    
    if (spriteBox != null) {
        // Image 0 of the style is drawn at the sprite box's top-left corner.
        Image sprite = style.getImage(0);
        if (sprite != null) {
            graphics.drawImage(sprite, spriteBox.x, spriteBox.y);                
        }
    }
   
    if (textBox != null) {    
        String text = style.getText(0);
        if (text != null)        
        {
         // A NullPointerException, such as when getDefaultCSSFont returns null, is logged and the
         // label is skipped.
         try
      {
          Color labelColor = ColorPool.getInstance().getDefaultColor(10);
          if (labelColor != null) {
           graphics.setForegroundColor(labelColor);
           }
           
          CSSFont iconLabelFont = style.getDefaultCSSFont();
          Font font = iconLabelFont.getDefaultSwtFont();
          if (font != null) {
           graphics.setFont(font);
          }
          graphics.drawString(text, textBox.x, textBox.y);
         
          // Release shared color
          ColorPool.getInstance().releaseColor(labelColor);
         
          // The foreground goes back to the border color for the dotted lines drawn next.
          if (darkGrayBorderColor != null) {
           graphics.setForegroundColor(darkGrayBorderColor);
          }
      }
      catch (NullPointerException e)
      {
           Logger.log(e);
        }
     }
    }
   
    if (layoutBox != null) {
        // Image -1 of the style goes in the second OffsetBox. It is drawn over a fill to the right
        // of the outlined part and framed with dotted lines on the top, bottom and right.
        Image drawer = style.getImage(-1);
        if (drawer != null) {
            Color whiteSelectColor = ColorPool.getInstance().getDefaultColor(1);
            graphics.setBackgroundColor(whiteSelectColor);
            // The fill starts one pixel right of xPosition, which already sits one past the
            // outline.
            graphics.fillRectangle(     
                    xPosition+1, 
                    border.y, 
                    border.right() - xPosition +1,
                    border.bottom());

            graphics.drawImage(drawer, layoutBox.x, layoutBox.y);        
             
            graphics.setLineStyle(Graphics.LINE_DOT);
         
            graphics.drawLine(xPosition + 1, border.y, border.right() - 1, border.y);
            graphics.drawLine(xPosition + 1, border.bottom(), border.right() - 1, border.bottom());
            graphics.drawLine(border.right() - 1, border.y, border.right() - 1, border.bottom());
         
            // Release the white color which was given out
            ColorPool.getInstance().releaseColor(whiteSelectColor);
        }
    }
    
    // popState undoes the colors, font and dotted line style set above.
    graphics.popState();

    // Release shared colors
    ColorPool.getInstance().releaseColor(graySelectColor);
    ColorPool.getInstance().releaseColor(darkGrayBorderColor);
 }

 /**
  * Unlike AbstractXFPainter, this paints nothing for a non-opaque figure, and the selection
  * overlay covers the whole figure bounds rather than one fragment.
  */
 protected void paintFigure(Graphics graphics, IContainerFigure container)
 {
  IElementFigure element = null;
  try
  {
   element = (IElementFigure) container;
  }
  catch (ClassCastException e)
  {
   element = null;
  }
  
 	if (graphics == null || element == null) return;
 	
 	if (!element.isOpaque()) return;
 	
 	Style style = element.getStyle();
 	if (style == null) return;

 	// Without optional fragments, only the selection overlay can appear.
 	List fragments = element.getOptionalFragments();
 	if (fragments != null) {
 		paintIconText(graphics, style, fragments);
 	}
 
 	if (element.isSelected())  {
 		Rectangle rectangle = element.getBounds();
 		if (rectangle != null) {
 			graphics.pushState();
 			
 	  	// draw an inverse rectangle if it is a selected element
 			Color inverseColor = ColorPool.getInstance().getDefaultColor(1);
 			if (inverseColor != null) {
 				graphics.setBackgroundColor(inverseColor);
 			}
			
 			// XOR mode inverts what paintIconText drew, so this step comes after it.
 			graphics.setXORMode(true);
 			graphics.fillRectangle(rectangle);
			
 			graphics.popState();

 			// Release the shared color
 			ColorPool.getInstance().releaseColor(inverseColor);
 		}
 	}
 }

}
