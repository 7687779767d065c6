/*
 * Builds a launch-configuration tab for attaching a JavaScript debugger to a remote server through
 * the default JDT VM connector. createControl lays out server setup instructions, a container of
 * connector-argument editors and the stop-in-JavaScript options, then calls
 * handleConnectorComboModified to fill that container with one field editor per connector
 * argument, all sharing one PreferenceStore. initializeFrom copies the configuration's connect map
 * into that store and reloads the editors, and performApply reads each editor back into a string
 * connect map plus the two stop attributes. Editor edits reach the dialog through propertyChange,
 * and isValid reports the first invalid editor's message.
 */
package com.ibm.jscript.debugger.internal.launcher;

import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.menus.FailedToConnectMessageDialog;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.product.ProductUtil;
import com.ibm.jscript.debug.ResourceHandler;
import com.sun.jdi.connect.Connector.Argument;
import com.sun.jdi.connect.Connector.BooleanArgument;
import com.sun.jdi.connect.Connector.IntegerArgument;
import com.sun.jdi.connect.Connector.SelectedArgument;
import com.sun.jdi.connect.Connector.StringArgument;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMConnector;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class JSDebugConnectTab extends AbstractLaunchConfigurationTab implements IPropertyChangeListener
{
	/**
	 * Holds the argument editors; handleConnectorComboModified disposes and rebuilds its children,
	 * so it must be assigned before that method runs.
	 */
	protected Composite fArgumentComposite;
	/**
	 * Keyed by the connector's argument-order keys; the same keys are used to read and write the
	 * shared preference store, so they must match each argument's name().
	 */
	protected Map<String,FieldEditor> fFieldEditorMap = new HashMap<String,FieldEditor>();
	protected IVMConnector fVMConnector = null;
	/**
	 * The connector's default arguments, used to pick how each editor's value is converted to and
	 * from a string.
	 */
	protected Map<String,Argument> fArgumentMap = null;
	protected Button fStop;
	/**
	 * The two radio buttons are enabled only while fStop is checked.
	 */
	protected Button fStopInOnlyDesignElements;
	protected Button fStopInAll;

	/**
	 * @see ILaunchConfigurationTab#createControl(Composite)
	 */
	public void createControl( Composite parent ) {
		Font font = parent.getFont();
		// The whole tab sits in a scrolled pane so a small dialog can still reach every control.
		ScrolledComposite scrolledPane = new ScrolledComposite( parent, SWT.H_SCROLL | SWT.V_SCROLL );
		scrolledPane.setLayout(SWTLayoutUtils.createLayoutNoMarginNoSpacing(1));
		Composite comp = new Composite( scrolledPane, SWT.NONE );
		comp.setLayout(SWTLayoutUtils.createLayoutDefaultSpacing(1));
		comp.setFont(font);

		Group group = new Group(comp, SWT.NONE);
		String label = StringUtil.format(ResourceHandler.getString("JSDebugConnectTab.LotusDesignerServerConnectionProp"), new Object[]{ProductUtil.getProductShortName()}); //$NON-NLS-1$
		group.setText(label);
		group.setLayout(SWTLayoutUtils.createLayoutDefaultSpacing(1));
		group.setFont(font);
		GridData groupGD = SWTLayoutUtils.createGDFillHorizontalNoGrab();
		groupGD.horizontalSpan = 2;
		group.setLayoutData(groupGD);

		Label label1 = new Label(group, SWT.WRAP);
		label1.setText(FailedToConnectMessageDialog.COMMON_INSTRUX_1);

		// A FormToolkit is needed here only to create the collapsible Section.
		FormToolkit toolkit = new FormToolkit(group.getDisplay());
		Section twistie = toolkit.createSection(group, Section.TWISTIE);
		twistie.setFont(font);
		Color background = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		twistie.setBackground(background);
		twistie.setText(ResourceHandler.getString("JSDebugConnectTab.Serversetupdetails")); //$NON-NLS-1$ 

		GridData twistieGD = SWTLayoutUtils.createGDFillNoGrab();
		twistieGD.widthHint = 400;
		twistie.setLayoutData(twistieGD);

		Composite twistiesComp = new Composite(twistie, SWT.NONE);
		twistiesComp.setLayout(SWTLayoutUtils.createLayoutDefaultSpacing(1));
		GridData twistiesCompGD = SWTLayoutUtils.createGDFillNoGrab();
		twistiesCompGD.widthHint = 360;
		twistiesComp.setLayoutData(twistiesCompGD);
		twistie.setClient(twistiesComp);
		
		{
			GridData gd = SWTLayoutUtils.createGDFillHorizontalNoGrab();
			gd.horizontalIndent = 10;
			gd.widthHint = 350;

			Label label2 = new Label(twistiesComp, SWT.WRAP);
			label2.setText(FailedToConnectMessageDialog.COMMON_INSTRUX_2);
			label2.setLayoutData(gd);
			
			
			// FormText renders the markup below as tagged text, and the setText flags ask it to
			// parse tags without expanding URLs.
			FormText ft = new FormText(twistiesComp, SWT.WRAP);
			ft.setBackground(background);
			GridData ftGD = GridDataFactory.copyData(gd);
			ftGD.horizontalIndent = 20;
			ft.setLayoutData(ftGD);
			
			StringBuffer sb = new StringBuffer();
			sb.append("<form><p>"); //$NON-NLS-1$
			sb.append("JavaEnableDebug=1"); //$NON-NLS-1$
			sb.append("<br/>JavascriptEnableDebug=1<br/>"); //$NON-NLS-1$
			// The address in this sample setting is 8000, the same port that setDefaults writes.
			sb.append("JavaDebugOptions=transport=dt_socket,server=y,suspend=n,address=8000<br/>"); //$NON-NLS-1$
			sb.append("</p></form>"); //$NON-NLS-1$
			ft.setText(sb.toString(), true, false);
			
			Label label3 = new Label(twistiesComp, SWT.WRAP);
			label3.setText(ResourceHandler.getString("JSDebugConnectTab.Thevalueforaddressmustbetheportnu")); //$NON-NLS-1$
			GridData label3GD = GridDataFactory.copyData(ftGD);
			label3GD.horizontalIndent = 10;
			label3.setLayoutData(label3GD);

			Link link = new Link(twistiesComp, SWT.WRAP);
			link.setText(ResourceHandler.getString("JSDebugConnectTab.Dependingonyourenvironmentyoumayw")); //$NON-NLS-1$
			GridData linkGD = GridDataFactory.copyData(label3GD);
			linkGD.horizontalIndent = 13;
			linkGD.widthHint = -1;
			link.setLayoutData(linkGD);
			link.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					// The help page opens from the workbench help system when the link text is
					// clicked.
					PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("/com.ibm.designer.domino.ui.doc/wpd_scripts_debug.html"); //$NON-NLS-1$ 
				}
			});
			boolean expand = true;
			// An empty or absent stored state leaves the section expanded; otherwise the stored
			// boolean decides, and the listener below rewrites it on every toggle so the choice
			// carries over to the next time the tab opens.
			String recentStates = DominoPreferenceManager.getInstance().getValue("dde.ssjs.debugger.twistie.state", false); //$NON-NLS-1$ 
			if( StringUtil.isNotEmpty(recentStates) ) {
				expand = DominoPreferenceManager.getInstance().getBooleanValue("dde.ssjs.debugger.twistie.state", false); //$NON-NLS-1$ 
			}
			twistie.setExpanded(expand);
			twistie.addExpansionListener(new ExpansionAdapter() {
				public void expansionStateChanged(ExpansionEvent e) {
					boolean expand1 = e.getState();
					DominoPreferenceManager.getInstance().setValue("dde.ssjs.debugger.twistie.state", String.valueOf(expand1)); //$NON-NLS-1$ 
				}
			});
		}
		
		{	
			Composite argComp = new Composite(group, SWT.NONE);
			argComp.setLayout(SWTLayoutUtils.createLayoutDefaultSpacing(1));
			GridData tmpGD = new GridData(GridData.FILL_HORIZONTAL);
			tmpGD.horizontalSpan = 2;
			argComp.setLayoutData(tmpGD);
			fArgumentComposite = argComp;
			fArgumentComposite.setFont(font);
		}

		Group group5 = new Group(comp, SWT.NONE);
		label = StringUtil.format(ResourceHandler.getString("JSDebugConnectTab.ServerSideJavaScriptBreakpoints"), new Object[0]); //$NON-NLS-1$
		group5.setText(label);
		group5.setLayout(SWTLayoutUtils.createLayoutDefaultSpacing(1));
		group5.setFont(font);
		GridData group5GD = new GridData(GridData.FILL_HORIZONTAL);
		group5GD.horizontalSpan = 2;
		group5.setLayoutData(group5GD);			
		// Checking this box enables the two radio choices and unchecking disables them; either way
		// the dialog is refreshed so the change can be applied.
		fStop = createCheckButton(group5, ResourceHandler.getString("JSDebugConnectTab.StopineachregionofJavaScript")); //$NON-NLS-1$
		fStop.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent event) {
				updateLaunchConfigurationDialog();
				// If we're stopping in JS, enable these options...otherwise, disable
				boolean enabled = fStop.getSelection();
				fStopInAll.setEnabled(enabled);
				fStopInOnlyDesignElements.setEnabled(enabled);
			}
		});
		Composite comp5 = new Composite(group5, SWT.NONE);
		comp5.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout();
		layout.marginLeft = 20;
		comp5.setLayout(layout);
		fStopInAll = createRadioButton(comp5, ResourceHandler.getString("JSDebugConnectTab.StopinEveryLine")); //$NON-NLS-1$
		// The radios start disabled with only-design-elements selected, matching the unchecked box
		// until initializeFrom loads the real values.
		fStopInAll.setEnabled(false);
		fStopInOnlyDesignElements = createRadioButton(comp5, ResourceHandler.getString("JSDebugConnectTab.OnlystopinDesignElements")); //$NON-NLS-1$
		fStopInOnlyDesignElements.setEnabled(false);
		fStopInOnlyDesignElements.setSelection(true);
		fStopInOnlyDesignElements.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent event) {
				updateLaunchConfigurationDialog();
			}
		});

		
		// Must run after fArgumentComposite is set, since it fills that composite with the
		// connector's argument editors.
		handleConnectorComboModified();
		
		scrolledPane.setContent(comp);
		// The minimum size is the content's natural size, so scrollbars appear only when the pane
		// is smaller than that.
		scrolledPane.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledPane.setExpandHorizontal(true);
		scrolledPane.setExpandVertical(true);
		setControl(scrolledPane);
		
		// Walks up from the parent's parent to the first Shell, schedules one deferred resize on
		// it and stops; asyncExec lets the dialog finish its own layout first.
		Control c = parent.getParent();
		while( c != null && !c.isDisposed() ) {
			if( c instanceof Shell ) {
				final Shell shell = (Shell)c;
				c.getDisplay().asyncExec( new Runnable() {
					public void run() {
						Point sizeBefore = shell.getSize();
						// Check to see if it's bigger than the screen size
						int maxPossibleWidth = (int)(MAX_DIALOG_WIDTH_PERCENT * shell.getDisplay().getBounds().width);
						int maxPossibleHeight = (int)(MAX_DIALOG_HEIGHT_PERCENT * shell.getDisplay().getBounds().height);
						int maxWidth = maxPossibleWidth < DEFAULT_INITIAL_DIALOG_SIZE.x
								? DEFAULT_INITIAL_DIALOG_SIZE.x: maxPossibleWidth;
						int maxHeight = maxPossibleHeight < DEFAULT_INITIAL_DIALOG_SIZE.y
								? DEFAULT_INITIAL_DIALOG_SIZE.y: maxPossibleHeight;
						Point pref = getShell().computeSize( SWT.DEFAULT, maxHeight );
						int w = (pref.x > maxWidth ? maxWidth : pref.x);
						int h = (pref.y > maxHeight ? maxHeight : pref.y);
						// The shell only grows, and only when the capped preferred size is larger
						// than the current size in width or height.
						if( w > sizeBefore.x || h > sizeBefore.y )
							setShellSize( Math.min( pref.x, maxWidth ), Math.min( pref.y, maxHeight ), shell );
					}
				});
				break;
			}
			c = c.getParent();
		}
	}
	
	/**
	 * Adds 30 to the height, then clamps both sides to the bounds of the monitor showing the tab's
	 * shell; for example 900x700 on a 1280x720 monitor becomes 900x720.
	 */
	protected void setShellSize( int width, int height, Shell shell ) {
		// Try to fit it in the screen
		Rectangle bounds = getShell().getMonitor().getBounds(); 
			shell.setSize(Math.min( width,  bounds.width ), Math.min( height+30, bounds.height));
	}
	
	protected static final Point DEFAULT_INITIAL_DIALOG_SIZE = new Point( 800, 640 );
	protected static final float MAX_DIALOG_WIDTH_PERCENT = .75F;
	protected static final float MAX_DIALOG_HEIGHT_PERCENT = .6F;

	
	/**
	 * @see ILaunchConfigurationTab#setDefaults(ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		// Besides picking the default connector, this marks the launch so the debugged server
		// cannot be terminated from the debugger.
		initializeVMConnector( config );
		Map<String,String> connectMap = new HashMap<String,String>(2);
		connectMap.put("hostname", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
		connectMap.put("port", "8000"); //$NON-NLS-1$ //$NON-NLS-2$
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_CONNECT_MAP, connectMap);
	}

	/**
	 * Relies on createControl having run, since it sets fStop and the radios and looks up
	 * fArgumentMap and fFieldEditorMap.
	 */
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			Map argumentMap = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_CONNECT_MAP, new HashMap());
			if( argumentMap != null ) {
				boolean stopInJavaScript = configuration.getAttribute("com.ibm.jscript.debugger.attr_stop_in_javascript",false); //$NON-NLS-1$
				fStop.setSelection(stopInJavaScript);
				boolean stopInDesignElementsOnly = configuration.getAttribute("com.ibm.jscript.debugger.attr_stop_in_de_only", true); //$NON-NLS-1$
				fStopInOnlyDesignElements.setSelection(stopInDesignElementsOnly);
				// The two radios always end up opposite, and both follow the stop-in-JavaScript
				// flag for enablement.
				fStopInAll.setSelection(!stopInDesignElementsOnly);
				fStopInOnlyDesignElements.setEnabled(stopInJavaScript);
				fStopInAll.setEnabled(stopInJavaScript);
				Iterator argumentIterator = argumentMap.keySet().iterator();
								
				while( argumentIterator.hasNext() ) {
					String key = (String)argumentIterator.next();
					Argument argument = fArgumentMap.get(key);
					FieldEditor fieldEditor = fFieldEditorMap.get(key);
					// Keys that have no matching connector argument or no editor are skipped.
					if( argument != null && fieldEditor != null ) {
						String arg = (String)argumentMap.get(key);
						if( (argument instanceof StringArgument) || (argument instanceof SelectedArgument) ) {
							fieldEditor.getPreferenceStore().setValue(key, arg);
						}
						else if( argument instanceof BooleanArgument ) {
							// Any string other than "true" in any case becomes false.
							boolean b = (new Boolean(arg)).booleanValue();
							fieldEditor.getPreferenceStore().setValue(key, b);
						}
						else if( argument instanceof IntegerArgument ) {
							// A non-numeric value throws here, which skips the remaining keys and
							// is only logged by the catch below.
							int i = (new Integer(arg)).intValue();
							fieldEditor.getPreferenceStore().setValue(key, i);
						}
						// load() pulls the value just written into the store back into the visible
						// editor.
						fieldEditor.load();
					}
				}
			}
		} catch( NumberFormatException e ) {
			if(DesignerLoggerAdapter.SSJS_DEBUG_LOG.isErrorEnabled())
				DesignerLoggerAdapter.SSJS_DEBUG_LOG.errorp(this, "initializeFrom", e, ResourceHandler.getLoggingString("err.JSDebugConnectTab.Errorencounteredwhenconvertingstr"), new Object[]{}); //$NON-NLS-1$
		} catch( CoreException e ) {
			if(DesignerLoggerAdapter.SSJS_DEBUG_LOG.isErrorEnabled())
				DesignerLoggerAdapter.SSJS_DEBUG_LOG.errorp(this, "initializeFrom", e, ResourceHandler.getLoggingString("err.JSDebugConnectTab.Failedtoretrievedebugconfiguratio"), new Object[]{}); //$NON-NLS-1$
		}
	}

	/**
	 * @see ILaunchConfigurationTab#performApply(ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		// Every value is stored as a string, whatever type the connector argument has.
		Map<String,String> connectMap = new HashMap<String,String>(fFieldEditorMap.size());
		Iterator<String> iterator = fFieldEditorMap.keySet().iterator();
		while( iterator.hasNext() ) {
			String key = iterator.next();
			FieldEditor fieldEditor = fFieldEditorMap.get(key);
			if( !fieldEditor.isValid() ) {
				// Returns before writing anything to the configuration, so the previous connect
				// map and stop flags stay as they were.
				return;
			}
			boolean b;
			int i;
			Argument argument = fArgumentMap.get(key);
			// store() writes the editor's current value into the shared store, and the lines below
			// read it back converted by the argument's type.
			fieldEditor.store();
			if( (argument instanceof StringArgument) || (argument instanceof SelectedArgument) ) {
				connectMap.put(key, fieldEditor.getPreferenceStore().getString(key));
			}
			else if( argument instanceof BooleanArgument ) {
				b = fieldEditor.getPreferenceStore().getBoolean(key);
				connectMap.put(key, (new Boolean(b)).toString());
			}
			else if( argument instanceof IntegerArgument ) {
				i = fieldEditor.getPreferenceStore().getInt(key);
				connectMap.put(key, (new Integer(i)).toString());
			}
		}
		// set new default attributes
		config.setAttribute("hostname", connectMap.get("hostname"));  //$NON-NLS-1$ //$NON-NLS-2$
		config.setAttribute("port", connectMap.get("port")); //$NON-NLS-1$ //$NON-NLS-2$
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_CONNECT_MAP, connectMap);
		
		config.setAttribute("com.ibm.jscript.debugger.attr_stop_in_javascript", fStop.getSelection()); //$NON-NLS-1$
		config.setAttribute("com.ibm.jscript.debugger.attr_stop_in_de_only", fStopInOnlyDesignElements.getSelection()); //$NON-NLS-1$
	}

	/**
	 * @see ILaunchConfigurationTab#isValid(ILaunchConfiguration)
	 */
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// performApply stores nothing while an editor's value is invalid (a port that is no number): its message says why
		setErrorMessage(null);
		for (FieldEditor fieldEditor : fFieldEditorMap.values()) {
			if (!fieldEditor.isValid()) {
				// Assumes each editor is a StringFieldEditor, as the integer and string editors
				// created in handleConnectorComboModified are.
				setErrorMessage(((StringFieldEditor) fieldEditor).getErrorMessage());
				return false;
			}
		}
		return true;
	}

	/**
	 * @see ILaunchConfigurationTab#getName()
	 */
	public String getName() {
		return ResourceHandler.getString("JSDebugConnectTab.Connect"); //$NON-NLS-1$
	}
	
	/**
	 * @see IPropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Any editor value change refreshes the dialog, which in turn asks isValid and enables or
		// disables Apply.
		updateLaunchConfigurationDialog();
	}
	
	private void initializeVMConnector(ILaunchConfigurationWorkingCopy config) {
		fVMConnector = JavaRuntime.getDefaultVMConnector();
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_CONNECTOR, fVMConnector.getIdentifier());
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_ALLOW_TERMINATE, false);
	}
	
	/**
	 * If fetching the defaults fails, the old editors and maps are left in place.
	 */
	protected void handleConnectorComboModified() {
		if( fVMConnector == null )
			fVMConnector = JavaRuntime.getDefaultVMConnector();
		try {
			fArgumentMap = fVMConnector.getDefaultArguments();
		} catch( CoreException e ) {
			e.printStackTrace();
			return;
		}
		
		// Old editors are disposed and the map cleared so a repeated call never leaves duplicate
		// controls or stale keys.
		Control[] argumentFields = fArgumentComposite.getChildren();
		for( int i = 0; i < argumentFields.length; i++ ) {
			argumentFields[i].dispose();
		}
		fFieldEditorMap.clear();
		
		// One fresh store is shared by every editor; each gets the connector's default under the
		// argument's name and shows it through loadDefault.
		PreferenceStore store = new PreferenceStore();
		for( String key : (List<String>)(List)fVMConnector.getArgumentOrder() ) {
			Argument arg = fArgumentMap.get(key);
			FieldEditor input = null;
			if( arg instanceof IntegerArgument ) {
				IntegerArgument intArg = (IntegerArgument)arg;
				store.setDefault(arg.name(), intArg.intValue());
				input = new IntegerFieldEditor( arg.name(), getLabel(arg.label()), fArgumentComposite );
			}
			else if( arg instanceof SelectedArgument ) {
				SelectedArgument selArg = (SelectedArgument)arg;
				List<String> labels = selArg.choices();
				int testNumIndex = 0;
				String[][] labelAndValues = new String[labels.size()][2];
				for( String label : labels ) {
					labelAndValues[testNumIndex][0] = label;
					labelAndValues[testNumIndex][1] = label;
					testNumIndex++;
				}
				
				store.setDefault(arg.name(), arg.value());
				// The column count is the number of choices minus one, so two choices lay out in
				// one column and three in two.
				input = new RadioGroupFieldEditor( arg.name(), getLabel(arg.label()), --testNumIndex, labelAndValues, fArgumentComposite );
			}
			else if( arg instanceof StringArgument ) {
				store.setDefault(arg.name(), arg.value());
				input = new StringFieldEditor( arg.name(), getLabel(arg.label()), fArgumentComposite );
			}
			else if( arg instanceof BooleanArgument ) {
				BooleanArgument boolArg = (BooleanArgument)arg;
				store.setDefault(arg.name(), boolArg.booleanValue());
				input = new BooleanFieldEditor( arg.name(), getLabel(arg.label()), fArgumentComposite );
			}
			
			input.setPreferenceStore(store);
			input.loadDefault();
			input.setPropertyChangeListener(this);
			fFieldEditorMap.put(key, input);
		}
		// Lays out the grandparent as well, because the number of editors changes the height of
		// the group around them.
		fArgumentComposite.getParent().getParent().layout();
		fArgumentComposite.layout();
	}

	/**
	 * Example: "Port" becomes "Port:", while "Host:" is returned unchanged.
	 */
	protected String getLabel( String argLabel ) {
		if( !argLabel.endsWith( ":" ) ) //$NON-NLS-1$
			argLabel = argLabel + ":"; //$NON-NLS-1$
		return argLabel;
	}
	
	public Image getImage() {
		return DebugUITools.getImage("IMG_LCL_DISCONNECT"); //$NON-NLS-1$
	  }
}
