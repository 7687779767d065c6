/*
 * Builds pages for the XPages Properties view from panel descriptors. createPage asks the
 * subclass's getPanelControlClass for a Composite subclass and, when one is returned, wraps it in
 * a private page type. When that page builds its contents, it collects the project, node and
 * workbench parts into a PanelExtraData and has the factory instantiate the class reflectively.
 * The new control then gets editor options, the extra data and, for a PropLayout, a figure
 * context. Any failure during creation is printed and replaced by an empty Composite.
 */
package com.ibm.designer.domino.xsp.api.panels;

import com.ibm.commons.swt.data.controls.DCUtils;
import com.ibm.commons.swt.data.layouts.PropLayout;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.internal.controls.XFacesCompositeEditorOptions;
import com.ibm.etools.attrview.sdk.AVData;
import com.ibm.etools.attrview.sdk.AVFolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Extenders should implement <code>getPanelControlClass()</code>. 
 * 
 * This method should check the PanelDescriptor type and data and return the class in the bundle to be created .
 *
 */
public abstract class AbstractPanelsFactory implements IPanelsFactory {

	/**
	 * Page that hands control creation back to the owning factory; it keeps the control class,
	 * descriptor and factory until dispose clears them.
	 */
	private static class XPagesAVPageEx extends XPagesAVPage {
		/**
		 * the panel control class provided by the properties factory
		 */
		private Class<? extends Composite> controlClass;
		/**
		 * our page descriptor
		 */
		private XPagesPanelDescriptor panelDescriptor;
		private AbstractPanelsFactory factory;
		public XPagesAVPageEx(AVFolder folder, XPagesPanelDescriptor descriptor, Class<? extends Composite> checkPanelControlClass, AbstractPanelsFactory factory ) {
			super(	folder,
					descriptor.getTitle(),
					descriptor.getImage());
			this.controlClass = checkPanelControlClass;
			this.panelDescriptor = descriptor;
			this.factory= factory;
			
		}
		@Override
		protected Control createPanelContents(Composite parent) {
			  Composite control = null;
	            try {
					// No document is set here, so getDocument on this data falls back to the owner
					// document of the faces node.
					PanelExtraData extraData = new PanelExtraData();
					extraData.setDesignerProject(getDesignerProject());
					extraData.setNode(getFacesNode());
					extraData.setWorkbenchPart(getAttributesView().getActivePart());
					extraData.setHostWorkbenchPart(getHostViewPart());
					// Creation goes through the factory, so a subclass that overrides
					// createPanelContents changes how every page of this factory builds its
					// control.
					control = factory.createPanelContents(parent, controlClass, panelDescriptor, extraData);
	                DCUtils.initCompositeEditorOptions(control,
	                        new XFacesCompositeEditorOptions(getFacesNode()));
	                // The extra data is passed after construction, because the reflective
	                // constructor receives only the parent and a style.
	                if (control instanceof IPanelDataReciever) {
	                    ((IPanelDataReciever) control).setExtraData(extraData);
	                }
	                if (control instanceof PropLayout) {
	                    PropLayout fcv = (PropLayout) control;
	                    // The figure context is set before createPanel runs.
	                    fcv.setFigureContext(EditorUtils.getCurrentFigureContext(this.getFolder().getAttributesView().getActivePart(), this.getFacesNode()));
	                    fcv.createPanel();
	                }
	            } catch (Exception ex) {
					// Every exception is caught, including the reflective ones declared by
					// createPanelContents. The page still gets an empty Composite instead of no
					// control.
					ex.printStackTrace();
	                control = new Composite(parent, SWT.NONE);
	            }

		
			return control;
		}
		
		/**
		 * Returns the Properties view from the page of the active part. Returns null when there is
		 * no active part or that view is not open on the page.
		 */
		private IWorkbenchPart getHostViewPart() {
			IWorkbenchPart part = getAttributesView().getActivePart();
			if (part == null)
				return null;
			IViewPart harnessPart = part.getSite().getPage().findView("org.eclipse.ui.views.PropertySheet"); //$NON-NLS-1$
			if (harnessPart != null) {
				return harnessPart;
			}
			return null;
		}
		
		public void fireValueChange(AVData data) {
			// no op
		}
		
		/**
		 * Clears the references held for creation, then disposes the page.
		 */
		public void dispose() {
			this.controlClass = null;
			this.factory = null;
			this.panelDescriptor = null;
			super.dispose();
		}
		
		/**
		 * Disposes the page but leaves the control class, descriptor and factory set.
		 */
		public void lazyDispose() {
			super.dispose();
		}
	}

	
	
	/**
	 * Returns null when getPanelControlClass gives null, which marks the descriptor as unsupported
	 * by this factory.
	 */
	public XPagesAVPage createPage(AVFolder folder, XPagesPanelDescriptor descriptor) {

		Class<? extends Composite> controlClass = getPanelControlClass(descriptor);
		
		if (controlClass != null) {
			XPagesAVPage	page	= new XPagesAVPageEx(folder, descriptor, controlClass, this);
			page.setIndented(descriptor.isIndented());
			page.setLazyCreated(descriptor.isLazyInit());
			page.setHelpId(descriptor.getHelpContextId());
			return page;
		}
		return null;	// not supported
	}



	/* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	 * @see com.ibm.designer.domino.xsp.api.panels.IPanelsFactory#createPanelContents(org.eclipse.swt.widgets.Composite, java.lang.Class, com.ibm.designer.domino.xsp.api.panels.XPagesPanelDescriptor, com.ibm.designer.domino.xsp.api.panels.IPanelExtraData)
	 * @throws InvocationTargetException 
	 * @throws InstantiationException 
	 * @throws NoSuchMethodException 
	 * @throws SecurityException 
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
	public Composite createPanelContents(Composite parent, Class<? extends Composite> controlClass, XPagesPanelDescriptor descriptor, IPanelExtraData extraData) throws SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
		if( controlClass != null ) {
			// The class needs a public constructor taking a Composite and an int, because
			// getConstructor finds only public ones; otherwise NoSuchMethodException is thrown.
			// The control is always created with SWT.NONE as its style.
			Constructor<? extends Composite> constructor = controlClass.getConstructor(new Class[]{Composite.class, Integer.TYPE});
			return constructor.newInstance(new Object[]{parent, new Integer(SWT.NONE)});
		} else {
			// A null class is rejected, so the message always ends in "null".
			throw new IllegalArgumentException("Invalid class "+controlClass);
		}
		
	}

	
	/**
	 * @param descriptor the panel descriptor
	 * @return the panel control class to instantiate, or null if not supported
	 */
	protected abstract Class<? extends Composite> getPanelControlClass(XPagesPanelDescriptor descriptor);


}
