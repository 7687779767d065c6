/*
 * Abstract base for one MegaDialog column: a bordered composite inside the dialog shell that holds
 * a title label and a toolbar built by the subclass. The constructor builds these widgets.
 * Subclasses then set the title and fill the toolbar through the add methods, and MegaDialog calls
 * pack on every column before it opens the shell.
 */
package com.ibm.collaboration.realtime.telephony.ui.widgets;

import com.ibm.collaboration.realtime.ui.util.FontCache;

import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

abstract class MegaDialogColumn {

	int _index;
	
	final Composite _parent;
	
	Composite columnComp;
	
	Label titleLbl;
	
	public static int TYPE_ACTION = 1;
	
	public static int TYPE_OPTION = 2;
	
	Color oddColor = new Color(Display.getDefault(),255,255,255);
	
	Color evenColor = new Color(Display.getDefault(),240,240,240);
	
	Color bkgd;
	
	final static Logger _logger = Logger.getLogger(MegaDialogColumn.class.getPackage().getName());
	
	MegaDialogColumn(Composite parent, int index) {
		this._parent = parent;
		this._index = index;
		
		// createContents calls createToolBar before the subclass constructor has finished. A
		// subclass must therefore not give its toolbar field an initializer, because the
		// initializer would run afterwards and overwrite the toolbar created here.
		createContents();
	}
	
	private void createContents() {
		if(_index % 2 == 0)
			bkgd = oddColor;
		else
			bkgd = oddColor;
		
		columnComp = new Composite(_parent, SWT.BORDER);
		GridLayout gl = new GridLayout();
		
		gl.verticalSpacing = 4;
		gl.marginHeight = 4;
		gl.marginWidth = 4;
		
		columnComp.setLayout(gl);
		
		// FILL_BOTH together with grabbing excess space lets each column stretch to fill its cell
		// in the shell's GridLayout.
		GridData gd = new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_BEGINNING);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		
		columnComp.setLayoutData(gd);
		
		_parent.setBackground(bkgd);
		columnComp.setBackground(bkgd);
		
		int parity = _index % 2;

		// The title label is created before the toolbar, so it sits above the toolbar in the
		// one-column GridLayout.
		titleLbl = new Label(columnComp, SWT.NONE);
		titleLbl.setBackground(bkgd);
		
		createToolBar(columnComp);
	}
	
	/**
	 * Creates the toolbar where the actions for this column
	 * will be placed.
	 */
	abstract void createToolBar(Composite parent);
	
	/**
	 * Sets the title for this column 
	 * @param title
	 */
	void setTitle(String title) {
		titleLbl.setText(title);
		
		// If the font lookup throws NullPointerException, the title keeps its default font.
		try{
			titleLbl.setFont(FontCache.getCachedFont("CONF_INCOMING_NAME_FONT"));
		}catch(NullPointerException npe){
			
		}
	}
	
	/** 
	 * Tells this column to pack itself.
	 */
	abstract void pack();
	
	abstract void addItem(Action action); 
	
	abstract void addOption(Action action);
	
	abstract void addIndentedOption(int width, Action action);
	
	
	abstract void addSeparator();
}
