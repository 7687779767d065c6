/*
 * Provides the debug toolbar button, which has two paths. Pressing it relaunches the last
 * debug-group launch in debug mode. If there is no such launch, it opens the launch configuration
 * dialog on a chosen or newly saved configuration. Its dropdown is rebuilt on every request from
 * the current JSLoad and remote Java application configurations, with each group sorted and
 * followed by a separator, and ends with a DebugSSJSAction. init must run before run reaches the
 * dialog path, since that path takes its shell from the stored window.
 */
package com.ibm.jscript.debugger.internal.actions;

import com.ibm.commons.icu.StringSorter;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.menus.FailedToConnectMessageDialog;
import com.ibm.designer.domino.menus.debug.DebugSSJSAction;
import com.ibm.designer.domino.menus.debug.DebugSubAction;
import com.ibm.jscript.debug.ResourceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.PlatformUI;

public class DebugAction extends Action implements IWorkbenchWindowPulldownDelegate2 {
	private IWorkbenchWindow _window;
	
	// Comparator for the ILaunchConfigurations - used to sort them into
	// alphabetical order
	private Comparator<ILaunchConfiguration> configComparator = new Comparator<ILaunchConfiguration>() {
		public int compare(ILaunchConfiguration config1, ILaunchConfiguration config2) {
			String s1 = config1.getName();
			String s2 = config2.getName();
			return StringSorter.getCollatorInstance().compare(s1.toLowerCase(), s2.toLowerCase());
		}
	};
	
	/**
	 * Owns a single MenuManager that both getMenu variants reuse and rebuild, and that this
	 * creator's dispose releases.
	 */
	private IMenuCreator _menuCreator = new IMenuCreator() {
    	private MenuManager	_dropDownMenuMgr = null;

		// Rebuilt on every menu request, so configurations added or deleted since the last open
		// show up; an existing manager is emptied rather than replaced.
		private void createDropDownMenuMgr() {
			if (_dropDownMenuMgr == null) {
				_dropDownMenuMgr = new MenuManager();
			} else {
				_dropDownMenuMgr.removeAll();
			}
			
			ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			ArrayList<ILaunchConfiguration> jsloads = new ArrayList<ILaunchConfiguration>();
			ArrayList<ILaunchConfiguration> remotejs = new ArrayList<ILaunchConfiguration>();
			try {
				// Configurations of any other type are ignored, so they never appear in the
				// dropdown.
				ILaunchConfiguration []configs = manager.getLaunchConfigurations();
				if (configs != null) {
					for ( ILaunchConfiguration config : configs ) {
						ILaunchConfigurationType type = config.getType();
						if (StringUtil.equals("com.ibm.jscript.debugger.launcher.JSLoad", type.getIdentifier())) {
							jsloads.add(config);
						} else if (StringUtil.equals("org.eclipse.jdt.launching.remoteJavaApplication", type.getIdentifier())) {
							remotejs.add(config);
						}
					}
				}
				
			} catch ( CoreException e ) {
				if (DesignerLoggerAdapter.SSJS_DEBUG_LOG.isErrorEnabled()) {
					DesignerLoggerAdapter.SSJS_DEBUG_LOG.errorp(this, "createDropDownMenuMgr", e, ResourceHandler.getLoggingString("err.DebugAction.Failedtogetlaunchconfigurationsco"), new Object[0] );
				}
			}
			
			if (!jsloads.isEmpty()) {
				Collections.sort(jsloads, configComparator);
			}
			for ( ILaunchConfiguration config : jsloads ) {
				_dropDownMenuMgr.add(new DebugSubAction(config));
			}
			
			// A separator follows a group only when that group is non-empty; for example, two
			// JSLoad configurations and no remote ones give JSLoad A, JSLoad B, separator,
			// DebugSSJSAction.
			if (!jsloads.isEmpty()) {
				_dropDownMenuMgr.add(new Separator());
			}
			
			if (!remotejs.isEmpty()) {
				Collections.sort(remotejs, configComparator);
			}
			for ( ILaunchConfiguration config : remotejs ) {
				_dropDownMenuMgr.add(new DebugSubAction(config));
			}
			if (!remotejs.isEmpty()) {
				_dropDownMenuMgr.add(new Separator());
			}
			
			_dropDownMenuMgr.add(new DebugSSJSAction());
		}

		public Menu getMenu(Control parent) {
			createDropDownMenuMgr();
	        return _dropDownMenuMgr.createContextMenu(parent);
		}

		// Separators are held back and written only just before the next non-separator item, so a
		// run of separators collapses to the last one and a trailing separator is dropped.
		public Menu getMenu(Menu parent) {
			createDropDownMenuMgr();
	        Menu menu = new Menu(parent);
			IContributionItem [] contributions = _dropDownMenuMgr.getItems();
			IContributionItem sep = null;
	        for ( int i = 0; i < contributions.length; i++ ) {
	        	IContributionItem contribution = contributions[i];
        		if ( contribution.isSeparator() ) {
        			sep = contribution;
        		} else {
		        	if (contribution instanceof ActionContributionItem) {
		        		// Wraps the same action in a fresh contribution item, so this menu is
		        		// filled with a new item instead of the one the manager holds.
		        		contribution = new ActionContributionItem(((ActionContributionItem)contribution).getAction());
		        	}
		        	if ( sep != null ) {
		        		sep.fill( menu, -1 );
		        		sep = null;
		        	}
		            contribution.fill( menu, -1 );
	        	}
	        }
	        return menu;
		}

		public void dispose() {
	        if ( _dropDownMenuMgr != null ) {
	            _dropDownMenuMgr.dispose();
	            // Cleared so that the next getMenu call creates a new manager.
	            _dropDownMenuMgr = null;
	        }
		}
		
	};
	
	public DebugAction() {
		// Attaching the menu creator makes this Action show a dropdown part next to its button.
		setMenuCreator(_menuCreator);
	}
	
	public void run(IAction action) {
		ILaunchConfiguration config = DebugUITools.getLastLaunch(IDebugUIConstants.ID_DEBUG_LAUNCH_GROUP);
		if (config != null) {
			try {
				// The arguments are mode "debug", a no-op progress monitor, build before launch,
				// and register the launch with the launch manager; any CoreException is reported
				// with the connection-failed dialog.
				config.launch("debug", new NullProgressMonitor(), true, true);
			} catch (CoreException e) {
				new FailedToConnectMessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()).open();
			}
		} else {
			// Sets the configuration the dialog preselects, in this priority: the first JSLoad
			// configuration, then the first remote Java application, then a newly saved JSLoad
			// one.
			StructuredSelection config2Edit = null;
			ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			try {
				ILaunchConfiguration [] configs = manager.getLaunchConfigurations();
				ILaunchConfigurationType [] types = manager.getLaunchConfigurationTypes();
				if (configs != null) {
					for ( ILaunchConfiguration iconfig : configs ) {
						if (StringUtil.equals("com.ibm.jscript.debugger.launcher.JSLoad", 
								iconfig.getType().getIdentifier())) {
							config2Edit = new StructuredSelection(iconfig);
							break;
						}
					}
					
					if (config2Edit == null) {
						for ( ILaunchConfiguration iconfig : configs ) {
							if (StringUtil.equals("org.eclipse.jdt.launching.remoteJavaApplication", 
									iconfig.getType().getIdentifier())) {
								config2Edit = new StructuredSelection(iconfig);
								break;
							}
						}
					}
				}

				if (config2Edit == null) {
					// No configurations installed so we only need to create a "New_configuration"
					if (types != null) {
						for ( ILaunchConfigurationType itype : types ) {
							if (StringUtil.equals("com.ibm.jscript.debugger.launcher.JSLoad", 
									itype.getIdentifier())) {
								// A null container stores the new configuration locally. It is
								// saved with hostname "localhost" and port "8000", both as
								// strings.
								ILaunchConfigurationWorkingCopy iwc =
									itype.newInstance(null,
										ResourceHandler.getString("DebugAction.NewConfiguration")); //$NON-NLS-1$
								iwc.setAttribute("hostname", "localhost");
								iwc.setAttribute("port", "8000");
								ILaunchConfiguration newConfig = iwc.doSave();
								config2Edit = new StructuredSelection(newConfig);
								break;
							} // com.ibm.jscript.debugger.launcher.JSLoad
						} // ILaunchConfigurationType
					}  // types
					
				} // if
				// If no JSLoad type is registered and no configuration matched, config2Edit is
				// still null and the dialog opens with no preselection.
				DebugUITools.openLaunchConfigurationDialogOnGroup(_window.getShell(), 
						(IStructuredSelection) config2Edit, 
						IDebugUIConstants.ID_DEBUG_LAUNCH_GROUP);
			} catch (CoreException e1) {
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		// Kept only to supply the shell for the launch configuration dialog in run.
		_window = window;
	}

	/**
	 * Both workbench menu requests are forwarded to the same menu creator, so they share its
	 * rebuilt manager.
	 */
	public Menu getMenu(Control parent) {
		return _menuCreator.getMenu(parent);
	}

	public Menu getMenu(Menu parent) {
		return _menuCreator.getMenu(parent);
	}


}
