/*
 * Lists the people who cannot be called, one row per validation error message. When some people
 * remain callable, a second table shows the display names of those who will still be invited;
 * otherwise a label says the call cannot be placed. Both collections are supplied by the caller
 * and are only read while the dialog area is built.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.CallValidationError;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.ui.util.ColorCache;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class WhoIsCallableDialog extends Dialog {
	   /**
	    * Must be non-null, since createDialogArea reads its size and the error for each key.
	    */
	   private Map<Person, CallValidationError> _errorList;
	   /**
	    * May be null or empty; either case shows the cannot-be-placed label instead of the second
	    * table.
	    */
	   private Set<Person> _validList;

	   public WhoIsCallableDialog (Map<Person, CallValidationError> errorList, Set<Person> validList) {
		  // The parent shell is the active workbench window's shell, so construct this on the UI
		  // thread while a window is active; otherwise getActiveWorkbenchWindow returns null.
		  super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		  _errorList = errorList;
		  _validList = validList;
	   }
	   
	   protected void configureShell(Shell shell) {
		      super.configureShell(shell);
		      shell.setText(Messages.ibm_sametime);
	   }

	   protected Control createDialogArea(Composite parent) {
		   // The header strip is added to parent before the container, so it sits above it.
		   TelephonyUtil.createTopBlackCompositeForPopUpDialogs(parent, Messages.cannot_call_title);
		   Composite container = new Composite(parent, SWT.NONE);
		   container.setLayout(new GridLayout());
		   container.setLayoutData(new GridData(GridData.FILL_BOTH));
					   
		   container.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));

		   GridData gd = new GridData ();
		   gd.horizontalIndent = 10;
		   gd.verticalIndent = 10;
		   Label label = new Label (container, SWT.NONE);
		   label.setLayoutData(gd);
		   label.setText(Messages.following_cannot_call_title);
		   label.setBackground(container.getBackground());

		   gd = new GridData (GridData.FILL_HORIZONTAL);
		   gd.horizontalIndent = 10;
		   gd.verticalIndent = 10;
		   // More than five rows caps the table at 80 pixels so it scrolls; e.g. seven errors
		   // still take 80 pixels, while five or fewer let the table size to its rows.
		   if (_errorList.size() > 5)
			   gd.heightHint = 80;
		   final Table table = new Table (container, SWT.BORDER);
		   table.setLayoutData(gd);
		   table.setHeaderVisible(false);
		   
		   // Rows follow the map's key order and show only each error's message, not the person's
		   // name.
		   Iterator<Person> iter = _errorList.keySet().iterator();
		   while(iter.hasNext()) {
			   Person p = iter.next();
			   TableItem ti = new TableItem (table, SWT.NONE);
			   CallValidationError cve = _errorList.get(p);
			   ti.setText(cve.getMessage());
		   }

		   if (_validList != null && _validList.size() > 0) {
			   gd = new GridData ();
			   gd.horizontalIndent = 10;
			   gd.verticalIndent = 15;
			   Label label1 = new Label (container, SWT.NONE);
			   label1.setLayoutData(gd);
			   label1.setText(Messages.remaining_will_invite_title);
			   label1.setBackground(container.getBackground());

			   gd = new GridData (GridData.FILL_HORIZONTAL);
			   gd.horizontalIndent = 10;
			   gd.verticalIndent = 10;
			   // Same five-row cap as the error table.
			   if (_validList.size() > 5)
				   gd.heightHint = 80;
			   final Table table2 = new Table (container, SWT.BORDER);
			   table2.setLayoutData(gd);
			       
			   iter = _validList.iterator();
			   while(iter.hasNext()) {
				   TableItem ti1 = new TableItem (table2, SWT.NONE);
			       Person p1 = iter.next();
			       ti1.setText(new String[] {p1.getDisplayName()});
			   }
			   
			   //handle equal column distribution
			   table2.addListener(SWT.MeasureItem, new Listener() {
				   // On every item measure, each row is widened to the error table's client width,
				   // and table2's horizontal scroll bar is hidden and disabled.
				   public void handleEvent(Event event) {         
			    	   event.width = table.getClientArea().width;                  

					   table2.getHorizontalBar().setVisible(false);	                        
					   table2.getHorizontalBar().setEnabled(false);	                     }	             
				   });
			   
		   }
		   else {

			   gd = new GridData ();
			   gd.horizontalIndent = 10;
			   gd.verticalIndent = 10;
			   label = new Label (container, SWT.NONE);
			   label.setLayoutData(gd);
			   label.setText(Messages.cannot_be_placed);
			   label.setBackground(container.getBackground());
			   
		   }
		   // The empty trailing label adds space below the last table or label.
		   Label l = new Label (container, SWT.NONE);
		   l.setText("");
		   l.setBackground(container.getBackground());

		   return (container);
	   }
}
