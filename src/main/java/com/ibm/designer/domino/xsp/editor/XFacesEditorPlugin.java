package com.ibm.designer.domino.xsp.editor;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.internal.hyperlink.XSPEditorUrlHandler;
import com.ibm.designer.domino.xsp.utils.XSPCustomModelManager;

import java.util.Hashtable;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.service.url.URLConstants;
import org.osgi.service.url.URLStreamHandlerService;

/**
 * Plug-in activator; holds the shared instance and registers the xsdxp URL handler.
 */
public class XFacesEditorPlugin extends AbstractUIPlugin {

	/**
	 * Shell data key and value that mark the Domino Designer personality; the model manager is
	 * only attached when they match.
	 */
	private static final String RCP_PERSONALITY_KEY = "com.ibm.rcp.platform.PersonalityId";
	private static final String DOMINO_DESIGNER_PERSONALITY_ID = "com.ibm.designer.domino.personality";

	// The shared instance.
	private static XFacesEditorPlugin plugin;
	
	// The plugin id	
	public static final String PLUGIN_ID = "com.ibm.designer.domino.xsp.editor"; //$NON-NLS-1$
	
	// The ID of the Component extension
	public static final String XFACES_COMPONENT_EXTENSION = "com.ibm.designer.domino.xsp.editor.component";  //$NON-NLS-1$
	// The ID of the Complex extension
	public static final String XFACES_COMPLEX_DIALOG_EXTENSION = "com.ibm.designer.domino.xsp.editor.complex";  //$NON-NLS-1$
	// The ID of the Events icons extension point
	public static final String XFACES_EVENTS_ICONS_EXTENSION = "com.ibm.designer.domino.xsp.editor.eventsicons";  //$NON-NLS-1$
	// The ID of the Complex panel extension
	public static final String XFACES_COMPLEX_PANELS_EXTENSION = "com.ibm.designer.domino.xsp.editor.panels";  //$NON-NLS-1$
	// The ID of the published properties extension
	public static final String XFACES_PUBLISHED_EXTENSION = "com.ibm.designer.domino.xsp.editor.published";  //$NON-NLS-1$
	//The ID of the content outline pvdr
	public static final String CONTENT_OUTLINE_LABEL_PVDR = "com.ibm.designer.domino.xsp.editor.xspContentOutlineLabelProvider";   //$NON-NLS-1$
	//the ID of the editor startup extension
	public static final String STARTUP = "com.ibm.designer.domino.xsp.editor.startup";   //$NON-NLS-1$
	//the ID of the converter validator matcher
	public static final String CONVERTER_VALIDATOR_MATCHER = "com.ibm.designer.domino.xsp.editor.converterValidatorMatcher"; //$NON-NLS-1$
	//the ID of the hyperlink detector extension point
	public static final String XPAGES_HYPERLINK_DETECTOR = "com.ibm.designer.domino.xsp.editor.xpagesHyperlinkDetector";
	
	protected void initializeDefaultPreferences(IPreferenceStore preferenceStore) {
	}

	/**
	 * Constructor
	 */
	public XFacesEditorPlugin() {
		super();
		// Set before any listener is added so getDefault works during setup.
		plugin = this;

		IWorkbench workbench = Workbench.getInstance();
		if (workbench != null) {			
			// Windows opened later get a page listener; windows already open are handled below.
			workbench.addWindowListener(new IWindowListener() {
				public void windowActivated(IWorkbenchWindow window) {}
				public void windowClosed(IWorkbenchWindow window) {}
				public void windowDeactivated(IWorkbenchWindow window) {}
				public void windowOpened(IWorkbenchWindow window) {
					addWindowListener(window);
				}
			});
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			if (window != null) {
				// The model manager is attached only to the window active at construction, not to
				// windows opened later.
				addModelManager(window);
				IWorkbenchPage activePage = window.getActivePage();
				if (activePage != null)
					addPageListener(activePage);
				else
					addWindowListener(window);				
			}
		}

	}
	private void addWindowListener(IWorkbenchWindow window){
		window.addPageListener(new IPageListener() {
			public void pageActivated(IWorkbenchPage page) {}
			public void pageClosed(IWorkbenchPage page) {}
			public void pageOpened(IWorkbenchPage page) {
				addPageListener(page);
			}
		});
	}
	private void addPageListener(IWorkbenchPage page){
		page.addPartListener(new IPartListener() {
			public void partActivated(IWorkbenchPart part) {}
			public void partBroughtToTop(IWorkbenchPart part){ }
			public void partClosed(IWorkbenchPart part) {}
			public void partDeactivated(IWorkbenchPart part) {}
			public void partOpened(IWorkbenchPart part) {

			}
		});

	}
	/**
	 * Has no effect as written.
	 */
	private void checkPalettes(IWorkbenchPage page, IWorkbenchPart part){
		if (part instanceof XFacesMultiPageEditor){
		}		
	}
	private void showDataPalette(IWorkbenchPage page){
	}
	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Register the url handler for the xsdxp protocol
		
		Hashtable h = new Hashtable(1);
		h.put(URLConstants.URL_HANDLER_PROTOCOL, new String[] {"xsdxp"}); //$NON-NLS-1$
		context.registerService(URLStreamHandlerService.class.getName(), new XSPEditorUrlHandler(), h); 

	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static XFacesEditorPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
    /**
     * Convenience method to retrieve images via a single call.
     * Images are cached in the plug-in's image registry.
     * 
     * @param key 
     * @return the image
     */
    public static Image getImage(String key) {
        // retrieve the image
        AbstractUIPlugin plugin = XFacesEditorPlugin.getDefault();
        ImageRegistry registry = plugin.getImageRegistry();
        Image image = registry.get(key);
        if (image == null) {
            ImageDescriptor descriptor = getImageDescriptor(key);
            // Images are loaded by path, so the key must be a plug-in relative path.
            image = descriptor.createImage();
            plugin.getImageRegistry().put(key, image);
        }
        return image;
    }
	
    private void addModelManager(IWorkbenchWindow window){
		XSPCustomModelManager modelManager = new XSPCustomModelManager();
		
		if (modelManager != null){
			Shell shell = window.getShell();
			if (shell != null){
				Object data = shell.getData(RCP_PERSONALITY_KEY);
				if (data instanceof String && StringUtil.equals(DOMINO_DESIGNER_PERSONALITY_ID, data.toString())){
					IPartService ps = window.getPartService();
					if (ps != null)
						ps.addPartListener(modelManager);
				}
			}
		}		
		
	}
	
	/**
	 * Dialog settings section that keeps the hover popup size.
	 */
	public static IDialogSettings getHoverSizeDialogSettings() {
		return getDialogSettings("xsp.hover.popup.size"); //$NON-NLS-1$
    }
	
	
	/**
	 * Convenience method to get an <code>IDialogSettings</code> section by key. If it doesn't exist, it will be created. 
	 * @param sectionName The name of the <code>IDialogSettings</code> section to get.
	 * @return The <code>IDialogSettings</code> section.
	 */
	public static IDialogSettings getDialogSettings(String sectionName) {
		// Creates the section on first use, so callers always get a non-null section.
		IDialogSettings sec = getDefault().getDialogSettings().getSection(sectionName);
		if (sec == null) {
			sec = getDefault().getDialogSettings().addNewSection(sectionName);
		}
		return sec;
	}
}
