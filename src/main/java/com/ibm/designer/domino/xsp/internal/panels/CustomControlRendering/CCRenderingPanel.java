/*
 * Builds a properties panel with one multi-line text field for a custom control's render markup,
 * bound through a data node to a bean that wraps the xsp-config document. createContents adds a
 * dispose hook, binds the data node, registers a save model with the active editor, and then lays
 * out a prompt label and the markup field. When that model's save runs, the field's validator
 * checks the current text, and an error dialog lists the messages if it fails. The
 * saveModelIsValidating flag is shared between that save path and the field's validate override,
 * which lets the value through while the save-time check runs.
 */
package com.ibm.designer.domino.xsp.internal.panels.CustomControlRendering;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.LoaderRegistry;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.iloader.node.collections.SingleCollection;
import com.ibm.commons.iloader.node.loaders.JavaBeanLoader;
import com.ibm.commons.iloader.node.validators.support.Messages;
import com.ibm.commons.iloader.node.validators.support.MessagesStatus;
import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.data.controls.DCText;
import com.ibm.commons.swt.data.layouts.PropLayout1;
import com.ibm.commons.swt.dialog.LWPDErrorDialog;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.font.DesignerFontUtil;
import com.ibm.designer.domino.product.ProductUtil;
import com.ibm.designer.domino.xsp.api.panels.IPanelDataReciever;
import com.ibm.designer.domino.xsp.api.panels.IPanelExtraData;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.model.ISaveableModel;
import com.ibm.designer.domino.xsp.utils.XspConfigBasicBean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Document;

/**
 * Panel to capture the custom rendering markup for custom controls,
 * bound to the xsp-config document.
 */
public class CCRenderingPanel extends PropLayout1 implements IPanelDataReciever {
	/**
	 * Fetched once in the constructor and wrapped by _bean, which becomes the data node's single
	 * row.
	 */
	private Document _xspConfigDocument;
	private XspConfigBasicBean _bean;
	
	/**
	 * Courier New at size 10, so the field shows markup in a fixed-width face.
	 */
	private Font markupFont = DesignerFontUtil.getFontByFaceName("courier new", 10, 0); //$NON-NLS-1$ 
	/**
	 * Null until createContents runs; validateMarkup checks for that before use.
	 */
	private DCText customMarkupField = null;
	/**
	 * Editor model whose save step only runs validateMarkup and writes nothing itself.
	 */
	private class ModelValidation implements ISaveableModel {
		@Override
		public void save(IProgressMonitor monitor) {
			validateMarkup();
		}
	}
	private ModelValidation saveModel = new ModelValidation();
	/**
	 * Set only around the validator call in validateMarkup and cleared in a finally block, so a
	 * throwing validator cannot leave it set.
	 */
	private boolean saveModelIsValidating = false;
	
	/**
	 * The document has to be loaded before the bean is built, because the bean wraps it; the help
	 * context is attached to the parent composite.
	 */
	public CCRenderingPanel(Composite parent, int flags) {
		super(parent, flags);
		_xspConfigDocument = EditorUtils.getXspConfigDocument( null );
		_bean = new XspConfigBasicBean(_xspConfigDocument);
		UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.panelsCustomControlDesignDefinitionTab");  //$NON-NLS-1$
	}
	
	/**
	 * Takes the data node from the parent's parent, but only when that composite is itself a
	 * CCRenderingPanel. If one is found, the bean becomes its single-row provider, a new change
	 * notifier is set, and the class definition is read from the bean's class by a JavaBeanLoader
	 * registered for this call. If none is found, the user sees an error dialog and nothing is
	 * bound.
	 */
	public void initDataNode(Composite parent) {
		Object parentComposite = parent.getParent();
		DataNode dn = null;

		if (parentComposite instanceof CCRenderingPanel) {
			dn = ((CCRenderingPanel) parentComposite).getDataNode();
		}

		if (dn != null) {
			JavaBeanLoader loader = new JavaBeanLoader(""); //$NON-NLS-1$
			LoaderRegistry.getInstance().register(loader);

			dn.setDataProvider(new SingleCollection(_bean));
			dn.setDataChangeNotifier(new DataChangeNotifier());

			// A failed class load is only logged, and only when error logging is on; the provider
			// and notifier set above stay in place.
			try {
				dn.setClassDef(loader.loadNativeClass(_bean.getClass()) );
			} catch (NodeException e) {
				final String ip = "initDataNode"; //$NON-NLS-1$
				if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled())
					DesignerLoggerAdapter.XPAGES_LOG.errorp(this, ip, e,ResourceHandler.getLoggingString( "err.CCRenderingPanel.FailedtoloadclassdefinitionforXsp"), new Object[] {} ); //$NON-NLS-1$
			}
		} else {
			// A bare Throwable has no message, so showError builds its status with an empty
			// message string.
			showError(ResourceHandler
					.getString("CCRenderingPanel.errorbindingfieldstoconfigfile"), //$NON-NLS-1$
					new Throwable());
		}
	}
	/**
	 * Binds the data node before any field is created, then registers the save model and lays out
	 * the prompt label, spanning two columns, above the markup field.
	 */
	protected void createContents(Composite parent) 
	{
		// dispose this panel together with the composite
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				CCRenderingPanel.this.dispose();
			}
		});
		
		initDataNode(parent);
		
		EditorUtils.addModelToEditor(EditorUtils.getActiveEditor(), "cc-renderer-model", saveModel); //$NON-NLS-1$
		GridData prompt = SWTLayoutUtils.createGDFillHorizontal();
		prompt.horizontalSpan = 2;
		this.createLabel(ResourceHandler.getString("CCRenderingPanel.EntercustomXSPmarkup"), //$NON-NLS-1$
				null).setLayoutData(prompt);
		//need to allow document to expand to show the extra markup
		customMarkupField = new DCText(getCurrentParent(), SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER) {
			@Override
			protected void checkSubclass() {
			}
			// Returns only the hinted sizes and 0 for an unhinted dimension. For example,
			// computeSize(300, SWT.DEFAULT, true) returns (300, 0), so the field never asks for
			// room based on its text, and its grid data decides its size.
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				int hSize = 0;
				int vSize = 0;
				
				if(wHint != SWT.DEFAULT){
					hSize = wHint;
				}
				if(hHint != SWT.DEFAULT){
					vSize = hHint;
				}
				
				return new Point(hSize,vSize);
			}
			// Empty body, so none of the base class's reset logic runs for this field.
			@Override
			protected void resetTextToPriorValue(String update) {
				
			}
			// Both focus overrides report success without moving focus.
			@Override
			public boolean setFocus() {
				return true;
			}

			@Override
			public boolean forceFocus() {
				return true;
			}
			/**
			 * Skips the field validation while the save model is validating the markup.
			 */
			@Override
			protected boolean validate() {
				if (saveModelIsValidating)
					return true; //we need to force validate through model. 			
				return super.validate();
			}
		};
		// Names the attribute this field reads from and writes to on the bound data node.
		customMarkupField.setAttributeName("renderMarkup");
		GridData bestMultiline = createControlGDMultiLine(1, 5, true);
		// Indent cleared so the field starts at the same left edge as the prompt label.
		bestMultiline.horizontalIndent = 0;
		customMarkupField.setLayoutData(bestMultiline);
		// validateMarkup reads this validator back through getValidator at save time.
		customMarkupField.setValidator(CCRenderingMarkupValidator.instance);
		customMarkupField.setFont(markupFont);
	}
	
	/**
	 * Wraps the throwable's message, or an empty string if it has none, in a MultiStatus for a
	 * dialog titled with the product's short name.
	 */
	private void showError(String msg, Throwable e) {
		String msgString = (e.getMessage() == null) ? "" : e.getMessage(); //$NON-NLS-1$
		MultiStatus ms = new MultiStatus("com.ibm.designer.lcd.xfaces.editor", 0, msgString, e); //$NON-NLS-1$
		LWPDErrorDialog.openError(getShell(),
				ProductUtil.getProductShortName(), msg, ms);
	}
	/**
	 * The panel takes no extra data.
	 */
	public void setExtraData(IPanelExtraData extraData) {
	}
	/**
	 * Panel-level focus requests also report success without moving focus.
	 */
	public boolean setFocus() {
		return true;
	}

	public boolean forceFocus() {
		return true;
	}
	
	/**
	 * Validates the markup when the editor model is saved.
	 */
	private void validateMarkup() {
		// Does nothing before createContents has run, after the field is disposed, or when no
		// validator is set.
		if (customMarkupField != null && ! customMarkupField.isDisposed()) {
			if (customMarkupField.getValidator() != null) {
				try {
					saveModelIsValidating = true;
					// Collects the validator's messages, which the dialog shows through a
					// MessagesStatus.
					Messages messages = new Messages();
					if (!customMarkupField.getValidator().isValid(customMarkupField.getText(), messages)) {
						// Display an error dialog
						LWPDErrorDialog errorDialog = new LWPDErrorDialog(
								getShell(),
								ResourceHandler
										.getString("CCRenderingPanel.Validationerror.1"), null /*image*/,
								new MessagesStatus(
										messages,
										ResourceHandler
												.getString("CCRenderingPanel.Validationerror")), IStatus.ERROR);

						errorDialog.open();
						// Returns right after the dialog closes; the finally block still clears
						// the flag.
						return;
					} 
				} finally {
					saveModelIsValidating = false;
				}
			}
		}
	}
}
