/*
 * Paints an XPages tag the editor cannot render as a labelled badge on its fragments.
 * AbstractXFPainter checks the whole figure bounds, then paintRectangle passes the optional
 * fragments to paintUnknownTag. That method asks the project's faces registry whether the
 * element's namespace and local name are defined. A defined tag is drawn as a pointed polygon on
 * one background, and an undefined one as a plain rectangle on another; high-contrast mode uses
 * the system list background instead. Only the first two OffsetBox fragments are considered, each
 * painted only where it meets the clip: the first with text 0 and the second with text -1.
 */
package com.ibm.designer.domino.xsp.painter;

import com.ibm.commons.swt.SWTACCUtils;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.style.XFStyleUnknownTag;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.renderer.figures.IElementFigure;
import com.ibm.etools.xve.renderer.internal.style.CSSFontPool;
import com.ibm.etools.xve.renderer.layout.box.LayoutBox;
import com.ibm.etools.xve.renderer.layout.box.OffsetBox;
import com.ibm.etools.xve.renderer.layout.box.TextBox;
import com.ibm.etools.xve.renderer.style.CSSFont;
import com.ibm.etools.xve.renderer.style.ColorPool;
import com.ibm.etools.xve.renderer.style.Length;
import com.ibm.etools.xve.renderer.style.Style;
import com.ibm.xsp.registry.FacesRegistry;

import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;

public class XFUnknownTagPainter extends AbstractXFPainter
{
 /**
  * RGB components of the background for a tag the registry defines.
  */
 private static final int KNOWN_BG_R = 227;
 private static final int KNOWN_BG_G = 237;
 private static final int KNOWN_BG_B = 249;

 /**
  * RGB components of the background for a tag the registry does not define.
  */
 private static final int UNKNOWN_BG_R = 251;
 private static final int UNKNOWN_BG_G = 255;
 private static final int UNKNOWN_BG_B = 193;

 /**
  * @see com.ibm.designer.domino.xsp.painter.AbstractXFPainter#paintRectangle(Rectangle,
  *      IElementFigure, Style, Graphics)
  */
 protected void paintRectangle(Rectangle rectangle, IElementFigure fig, Style styleObject, Graphics graphics)
 {
  // Painting follows the optional fragments, not the rectangle argument. A figure without
  // fragments gets only the base class's selection overlay.
  List fragments = fig.getOptionalFragments();
  if (fragments != null)
  {
   paintUnknownTag(graphics, styleObject, fragments, fig);
  }
 }

 /**
  * @see com.ibm.designer.domino.xsp.painter.AbstractXFPainter#getRectangle(IElementFigure)
  */
 protected Rectangle getRectangle(IElementFigure fig)
 {
  // Uses the whole figure bounds instead of the first fragment, so the base class checks size and
  // draws the selection overlay over the full figure.
  return fig.getBounds();
 }

 /**
  * Paints the fragments of an unknown tag.
  * 
  * @param graphics
  *            The graphics where to paint.
  * @param styleObject
  *            The style containing the invalid tag.
  * @param fragments
  *            The invalid tag fragments.
  * @param figure
  *            The fragments figure.
  */
 private void paintUnknownTag(Graphics graphics, Style styleObject, List fragments, IElementFigure figure)
 {
  if (fragments == null)
   return;

  // getClip fills the passed rectangle with the current clip and returns it.
  Rectangle clip = graphics.getClip(new Rectangle());
  int size = fragments.size();
  // pass counts OffsetBox fragments: 0 for the first and 1 for the second, after which the method
  // returns.
  int pass = 0;

  Object fragment = null;
  boolean known = false;

  // known stays false unless every lookup succeeds. That needs a DOM element, its namespace URI,
  // an active viewer, its Designer project, the faces registry, a registered namespace, and a
  // definition for the local name.
  if (styleObject instanceof XFStyleUnknownTag)
  {
   Element domElement = ((XFStyleUnknownTag) styleObject).getDomElement();
   if (domElement != null)
   {
    String nsUri = FormModelUtil.getNamespaceUri(domElement.getOwnerDocument(), domElement);
    GraphicalViewer viewer = EditorUtils.getActiveGraphicalViewer();

    if (nsUri != null && viewer != null)
    {
     IDominoDesignerProject dominoProj = EditorUtils.getDesignerProject(viewer);
     if (dominoProj != null)
     {
      FacesRegistry tagReg = dominoProj.getFacesRegistry();
      if (tagReg != null)
      {
       known = tagReg.isNamespaceUri(nsUri);
       if (known)
       {
        known = tagReg.findDef(nsUri, domElement.getLocalName()) != null;
       }
      }
     }
    }
   }
  }

  for (int i = 0; i < size; i++)
  {
   fragment = null;
   try
   {
    fragment = (LayoutBox) fragments.get(i);
   }
   catch (ClassCastException e)
   {
    fragment = null;
   }

   if (fragment instanceof OffsetBox)
   {
    if (clip.intersects((LayoutBox) fragment))
    {
     List children = ((OffsetBox) fragment).getChildren();
     if (children != null && children.size() > 0)
     {
      TextBox text = null;
      Color backgroundColor = null;

      try
      {
       // Only the first child gives the label position. If it is not a TextBox, the shape is still
       // drawn but no label.
       text = (TextBox) children.get(0);
      }
      catch (ClassCastException e)
      {
       text = null;
      }

      graphics.pushState();

      backgroundColor = null;
      // High contrast replaces both fixed backgrounds with the system list background.
      if (SWTACCUtils.isHighContrast())
      {
       backgroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
      }
      else
      {
       if (known)
       {
        backgroundColor = ColorPool.getInstance().createColor(KNOWN_BG_R, KNOWN_BG_G, KNOWN_BG_B);
       }
       else
       {
        backgroundColor = ColorPool.getInstance().createColor(UNKNOWN_BG_R, UNKNOWN_BG_G, UNKNOWN_BG_B);
       }
      }

      graphics.setBackgroundColor(backgroundColor);

      PointList polygon = new PointList(5);

      Rectangle rectangle = ((LayoutBox) fragment).getCopy();
      // Shrinks the box by 3 and shifts it down by 2; for y 10 and height 20 it becomes y 12,
      // height 17, so halfHeight is 8.
      rectangle.height = rectangle.height - 3;
      rectangle.y = rectangle.y + 2;
      int halfHeight = rectangle.height / 2;

      // For a defined tag, the first fragment gets a point at the middle of its left edge and the
      // second a point at the middle of its right edge, each 8 pixels deep. With x 0, width 50 and
      // the shrink example above, pass 0 gives the points (0,20), (8,12), (49,12), (49,29) and
      // (8,29).
      if (known)
      {

       if (pass == 0)
       {
        polygon.addPoint(rectangle.x, rectangle.y + halfHeight);
        polygon.addPoint(rectangle.x + 8, rectangle.y);
        polygon.addPoint(rectangle.right() - 1, rectangle.y);
        polygon.addPoint(rectangle.right() - 1, rectangle.bottom());
        polygon.addPoint(rectangle.x + 8, rectangle.bottom());
       }
       else
       {
        // The second shape starts one pixel in from the left and ends in a point at the right
        // edge.
        polygon.addPoint(rectangle.x + 1, rectangle.y);
        polygon.addPoint(rectangle.right() - 8, rectangle.y);
        polygon.addPoint(rectangle.right(), rectangle.y + halfHeight);
        polygon.addPoint(rectangle.right() - 8, rectangle.bottom());
        polygon.addPoint(rectangle.x + 1, rectangle.bottom());
       }

       graphics.fillPolygon(polygon);
      }
      else
      {
       // An undefined tag gets a plain rectangle of the same shrunk size.
       graphics.fillRectangle(rectangle);

      }

      Color blackColor = ColorPool.getInstance().getDefaultColor(10);
      if (blackColor != null)
      {
       graphics.setForegroundColor(blackColor);
      }

      // The outline reuses the exact polygon or rectangle that was filled.
      if (known)
      {
       graphics.drawPolygon(polygon);
      }
      else
      {
       graphics.drawRectangle(rectangle);
      }

      Color whiteColor = ColorPool.getInstance().getDefaultColor(1);
      if (whiteColor != null)
      {
       graphics.setBackgroundColor(whiteColor);
      }

          // The label font comes from the shared CSSFontPool and is released with the colors after
          // each fragment.
          CSSFont pseudoFont = CSSFontPool.getInstance().getFont("Arial", 0, 400, new Length(9, 7));

      if (text != null)
      {

       // The first fragment shows text 0 of the style and the second shows text -1.
       int textIndex = 0;
       if (pass != 0)
       {
        textIndex = -1;
       }

       String label = styleObject.getText(textIndex);
       if (label != null)
       {

        // A NullPointerException while setting the font or drawing is caught, and the label is
        // left unpainted.
        try
     {
      Font font = pseudoFont.getDefaultSwtFont();
      if (font != null)
      {
                        graphics.setFont(font);
      }
 
      if (pass == 0)
      {
       // On the first fragment, an undefined tag's label is drawn 8 pixels left of its text box,
       // while a defined tag's label stays at the box. The second fragment always uses the box
       // position.
       int labelOffset = (known) ? 0 : -8;

       graphics.drawString(label, text.x + labelOffset, text.y);
      }
      else
      {
       graphics.drawString(label, text.x + 0, text.y);            
      }
 
     }
     catch (NullPointerException e)
     {
     }
        }
      }

      // popState restores the colors and font set for this fragment before the pooled resources
      // are released.
      graphics.popState();

      // Release the black color which was given out. 
      ColorPool.getInstance().releaseColor(blackColor);

      // Release the white color which was given out. 
      ColorPool.getInstance().releaseColor(whiteColor);
      CSSFontPool.getInstance().releaseFont(pseudoFont);     

      // Colors from ColorPool are released here, but the system color used in high contrast is
      // not.
      if (!SWTACCUtils.isHighContrast())
      {
       ColorPool.getInstance().releaseColor(backgroundColor);
      }
     }
    }
    // pass advances for each OffsetBox, painted or not, so the method returns after the second
    // OffsetBox and later fragments are never painted.
    if (pass != 0)
    {
     return;
    }
    pass = 1;
   }
  }
 }
}
