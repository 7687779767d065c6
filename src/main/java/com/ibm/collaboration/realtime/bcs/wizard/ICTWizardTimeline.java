/*
 * Draws a wizard's progress as a horizontal timeline: a gray line, one circle per page
 * description, a bold "Step n." label under each circle and, under the current page's circle only,
 * its description. The description list comes from the constructor or grows through addPage.
 * setCurrentPage stores a zero-based index and requests a redraw. The paint listener then hands
 * the whole client area to paint, which recomputes every position from the current width. main
 * opens a demo shell with nine steps.
 */
package com.ibm.collaboration.realtime.bcs.wizard;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Used to display wizard timeline in progress bar like manner.
 *
 */
public class ICTWizardTimeline extends Composite
{
	public static void main(String[] args)
	{
		try
		{
			Display display = new Display();
			Shell shell = new Shell(display);
			shell.setLayout(new FillLayout());
			
			Vector<String> s = new Vector<String>();
			s.add("Welcome to the Broadcast Suite!");
			s.add("Communicating with Communities");
			s.add("Subscribing to Communities");
			s.add("Broadcasting to Communities");
			s.add("Test Broadcast Using w3alert");
			s.add("Anatomy of an Alert");
			s.add("Help! I need filters!");
			s.add("Communicating with people");
			s.add("Congratulations! You're ready for the Broadcast Suite!");
			
			ICTWizardTimeline b=  new ICTWizardTimeline(shell,SWT.NORMAL,s);
			// Index 8 is the last of the nine steps, so its description tends to reach the right
			// edge and uses the clamped position in paint.
			b.setCurrentPage(8);
		
			shell.open();
			while (!shell.isDisposed()) {
				if (!shell.getDisplay().readAndDispatch())
					shell.getDisplay().sleep();
			}		
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//Holds wizard pages description
	private Vector<String> wizardPages = null;
	//Holds current wizard's page number,starting from 0
	private int currentPage = 0;
	/**
	 * The list is kept by reference, so later addPage calls and outside changes to the same Vector
	 * show up on the next paint.
	 */
	public ICTWizardTimeline(Composite parent, int style, Vector<String> wizardPages)
	{
		super(parent,style);
		this.wizardPages = wizardPages;
		setLayout(new FillLayout());
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				// paint over the whole client area
				Rectangle clientArea = ICTWizardTimeline.this.getClientArea();
				e.x = clientArea.x;
				e.y = clientArea.y;
				e.width = clientArea.width;
				e.height = clientArea.height;
				ICTWizardTimeline.this.paint(e);
			}
		});
	}
	
	public void setCurrentPage(int page)
	{
		this.currentPage = page;
		redraw();
	}

	private void paint(PaintEvent e)
	{
		GC gc = e.gc;
		
		if (wizardPages != null)
		{
			// Splits the width into size+1 slots, so the divisor is at least 1 even for an empty
			// list. For example, width 500 with 9 pages gives 50, nodes at x = 50*i + 25 and a
			// line from 25 to 425.
			int nodeSpaces = getClientArea().width/(wizardPages.size()+1);
		
			int spaces=0;
			spaces+=nodeSpaces;
			// draw horizontal gray line
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
			gc.drawLine(spaces/2, 16, getClientArea().width-(spaces+spaces/2), 16);			
			for (int i=0; i<wizardPages.size(); i++)
			{
				if(i==currentPage)
				{
					gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
					gc.fillOval((spaces*i)+(nodeSpaces/2), 10, 12, 12);
					gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
					// The ring starts 3 pixels left of and above the filled circle and is 17 wide,
					// so it surrounds the 12-pixel dot.
					gc.drawOval((spaces*i)+(nodeSpaces/2)-3, 7, 17, 17);
					gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				}
				else
				{
					gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
					gc.fillOval((spaces*i)+(nodeSpaces/2), 10, 12, 12);
					gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
					gc.drawOval((spaces*i)+(nodeSpaces/2), 10, 12, 12);
					gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
				}
			
				// get the size of the text                
				Point pageExtent = gc.stringExtent(wizardPages.elementAt(i));
				
				//get default font to restore after changing to bold
				Font defaultFont = this.getFont();
				
				//create bold page number reference label
				FontData fd = defaultFont.getFontData()[0];
				fd.setStyle(SWT.BOLD); // Now set bold
				// A new bold Font is built for each node and disposed right after drawing, so
				// repeated paints do not hold on to font handles.
				Font newFont = new Font(getDisplay(), fd);
				
				gc.setFont(newFont);
				//get bold font height
				int fontHeight = gc.getFontMetrics().getHeight();
				
				gc.drawString("Step "+(i+1)+".", (spaces*i)+(nodeSpaces/2), 25, true);
				
				//restore default font and dispose new font
				gc.setFont(defaultFont);
				newFont.dispose();
				
				if (i==currentPage)
				{					
					gc.setFont(defaultFont);
					// ensure text will not pass the draw area
					int pageHstart = (spaces*i)+nodeSpaces/2;
					// A description that would pass the right edge is right-aligned to it instead.
					// For example, start 425 plus width 120 exceeds 500, so it is drawn at x =
					// 380.
					if (pageHstart+pageExtent.x>getClientArea().width)
						gc.drawText(wizardPages.elementAt(i), getClientArea().width-pageExtent.x, 27+fontHeight,true);
					else
						gc.drawText(wizardPages.elementAt(i), (spaces*i)+(nodeSpaces/2), 27+fontHeight,true);
				}
			}
			
		}
		
	}

	public void addPage(String pageInfo)
	{
		if(wizardPages==null)
			wizardPages = new Vector<String>();
		
		wizardPages.add(pageInfo);
	}
}
