package com.ibm.collaboration.realtime.telephony.ui.widgets;

import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Borderless popup shell laid out as a grid of columns. Each column is created on first use, as an
 * action column or an option column.
 */
public class MegaDialog {

	/**
	 * Main shell used by this class.
	 */
	static Shell _shell;
	
	/**
	 * Column numbers are 1-based: column n takes its title from _titles[n - 1].
	 */
	int _numCols;
	
	/**
	 * Titles of each of the columns
	 */
	String [] _titles;
	
	/**
	 * Key is the column number and value is the 
	 * MegaDialogColumn representing the column.
	 */
	HashMap<Integer, MegaDialogColumn> _columns = new HashMap<Integer, MegaDialogColumn>();
	
	public MegaDialog(Shell parent, int numCols, String[] titles) {
		
		initializeCSS();
		
		// SWT.NO_TRIM gives a shell with no title bar or border, which suits a dropdown-style
		// panel.
		MegaDialog._shell = new Shell(parent, SWT.NO_TRIM);
		GridLayout gl = new GridLayout();
		gl.numColumns = numCols;
		
		gl.verticalSpacing = 0;
		
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		
		gl.horizontalSpacing = 0;
		
		_shell.setLayout(gl);
		
		this._numCols = numCols;
		
		_shell.addShellListener(new ShellAdapter() {
			
			/**
			 * Dispose shell (cleaning up anything in it) when we lose focus
			 */
			public void shellDeactivated(ShellEvent e) {
				// Any click outside closes the dialog, since losing activation disposes the shell
				// and all the columns in it.
				((Shell) e.widget).dispose();
			}
			
		});
		// This color is created per dialog and is not disposed in this class.
		_shell.setBackground(new Color(Display.getDefault(), 141,159,188));
		
		this._titles = titles;
	}
	
	/**
	 * Calls packColumns() to pack the columns. Then calls _shell.pack()
	 * to pack this dialog.
	 */
	public void open() {
		// The shell may already be gone if it lost activation before open was called.
		if(!_shell.isDisposed()){
			Point pt = _shell.computeSize(-1, -1, true);
			_shell.setSize(pt);
			// Each column is packed first so the final shell pack uses the columns' real sizes.
			packColumns();
			_shell.pack();
			
			_shell.open();
			
			// give the shell focus so that it can listen to when we lose focus
			_shell.forceActive();
		}
	}
	
	/**
	 * Sets the location where to open this dialog.
	 * @see Shell#setLocation(int, int)
	 */
	public void setLocation(int x, int y) {
		_shell.setLocation(x, y);
	}
	
	/**
	 * Adds an item (pretty much a button) in the column specified.
	 * @throws InvalidColumnException if the column type specified
	 * is not TYPE_ACTION
	 */
	public void addItem(int columnNum, final Action action) {
		MegaDialogColumn column = getColumn(columnNum);
		if(column == null) {
			// The first call for a column number makes it an action column. Calling addOption on
			// that number later throws InvalidColumnException. A column number above
			// _titles.length throws ArrayIndexOutOfBoundsException.
			column = new MegaDialogActionColumn(_shell, columnNum, _titles[columnNum - 1]);
			_columns.put(columnNum, column);
		} 
		column.addItem(action);
	}
	
	/**
	 * Add option (like a checkbox style in a JTable) to the
	 * given column.
	 * @throws InvalidColumnException if the type of the column
	 * is not TYPE_OPTION
	 */
	public void addOption(int columnNum, Action action) {	
		MegaDialogColumn column = getColumn(columnNum);
		if(column == null) {
			// The first call for a column number makes it an option column. Calling addItem on
			// that number later throws.
			column = new MegaDialogOptionColumn(_shell, columnNum, _titles[columnNum - 1]);
			_columns.put(columnNum, column);
		} 
		
		column.addOption(action);
	}
	
	/**
	 * Adds an indented option to the given column.
	 * @param columnNum
	 * @param indentWidth
	 * @param action
	 * @throws InvalidColumnException if the column has not been added yet
	 */
	public void addIndentedOption(int columnNum, int indentWidth, final Action action) {
		MegaDialogColumn column = getColumn(columnNum);
		if(column == null) {
			// Indented options do not create a column, so addOption must be called for this column
			// first.
			throw new InvalidColumnException();
		}
		column.addIndentedOption(indentWidth, action);
	}
	
	/**
	 * Adds a separator to the column specified.
	 * @param columnNum
	 */
	public void addSeparator(int columnNum) {
		MegaDialogColumn column = getColumn(columnNum);
		if(column == null) {
			// Separators do not create a column, so addItem or addOption must be called for this
			// column first.
			throw new InvalidColumnException();
		}
		column.addSeparator();
	}
	
	/**
	 * Gets the MegaDialogColumn object representing the given 
	 * column number.
	 * Null if the column has not been added yet.
	 */
	private MegaDialogColumn getColumn(int columnNum) {
		return _columns.get(columnNum);
	}
	
	/**
	 * Initializes CSS
	 */
	private static void initializeCSS() {
		if(TelephonyUIPlugin.getDefault() != null) {
			TelephonyUtil.initializeThemesCSS("themes/callWindowToolbar.css", TelephonyUIPlugin.getDefault().getBundle());
		}
	}
	
	/** 
	 * Column sizes are computed independently. This method
	 * packs each column.
	 */
	private void packColumns() {
		// HashMap order is not column order, but every column is packed on its own so the order
		// does not matter.
		Iterator<MegaDialogColumn> columnsSet = _columns.values().iterator();
		while(columnsSet.hasNext()){
			MegaDialogColumn column = columnsSet.next();
			column.pack();
		}
	}
	
}
