/*
 * Builds a window titled "Sametime Plugins" that lists the tray menu actions whose path is
 * "sametime/plugins". Each action gets a row in a two-column grid: a radio button and then a
 * clickable label. The rows sit below an instruction label and above a fixed status line.
 * Selecting a radio stores that action's id as the "defaultActionId" preference, and the radio
 * whose id matches the stored preference starts selected. Each label carries its TrayMenuAction as
 * widget data and shares one TrayMenuActionAdapter mouse listener.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.ui.SimpleWindow;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PluginListWindow extends SimpleWindow
{
	public PluginListWindow(Shell shell)
	{
		super(shell);
	}

	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("Sametime Plugins");
	}

	protected Control createContents(Composite parent)
	{
		Composite main = new Composite(parent, SWT.NONE);
		GridLayout mainGridLayout = new GridLayout();
		mainGridLayout.numColumns = 1;
		main.setLayout(mainGridLayout);

		Composite plugins = new Composite(main, SWT.NONE);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		plugins.setLayoutData(gridData);
		
		// Two columns hold one radio and one label per action, so listPluginAdditions must add the
		// button before the label to keep each pair on one row.
		GridLayout pluginsGridLayout = new GridLayout(2, false);
		plugins.setLayout(pluginsGridLayout);

		Label text = new Label(plugins, SWT.WRAP);
		text.setText("Click the radio button to select the default application. Click the name of the plugin to open its window.");
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Spanning both columns gives the instruction its own row; widthHint 200 bounds its
		// wrapping width.
		gd.horizontalSpan = 2;
		gd.widthHint = 200;
		text.setLayoutData(gd);
		
		listPluginAdditions(plugins);

		Label connectionStatus = new Label(main, SWT.LEFT | SWT.BORDER);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		connectionStatus.setLayoutData(gridData);
		
		connectionStatus.setText("Sametime is active");
		
		main.layout();
		
		return main;
	}
	
	protected void listPluginAdditions(Composite composite)
	{
		RTCMenuManager manager = RTCMenuManager.getInstance();
		List<TrayMenuAction> menuActions = manager.getTrayMenuActions();
		
		for (TrayMenuAction menuAction : menuActions)
		{
			// Actions with any other path are skipped; with none matching, only the instruction
			// and status rows appear.
			if ("sametime/plugins".equals(menuAction.getPath()))
			{
				addPluginRadioButton(composite, menuAction);
				addPluginLabel(composite, menuAction);
			}
		}
	}
	
	private void addPluginRadioButton(Composite composite, final TrayMenuAction menuAction)
	{
		// All radios share one parent composite, so SWT makes them mutually exclusive, and only
		// one default can be picked.
		Button button = new Button(composite, SWT.RADIO);
		
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent sevent) {
				RTCMainPlugin.getDefault().storePref("defaultActionId", menuAction.getId());
			}
		});
		
		// An unset preference returns null, leaving every radio unselected.
		String id = RTCMainPlugin.getDefault().getPref("defaultActionId");
		if (id != null && id.equals(menuAction.getId()))
		{
			button.setSelection(true);
		}
	}
	
	private void addPluginLabel(Composite composite, TrayMenuAction menuAction)
	{
		CLabel ctlLabel = new CLabel(composite, SWT.NONE);
		ctlLabel.setFont(composite.getFont());
		ctlLabel.setForeground(ctlLabel.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		ctlLabel.setText(menuAction.getText());

		if (menuAction.getImageDescriptor() != null)
		{
			ctlLabel.setImage(menuAction.getImageDescriptor().createImage());
		}

		// store data;
		ctlLabel.setData(menuAction);
		// The action attached as data is the only link from the label to its action for the shared
		// listener instance.
		ctlLabel.addMouseListener(TrayMenuActionAdapter.getInstance());		
	}
}
