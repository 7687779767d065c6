/*
 * Shows hover help as formatted text in a wrapping FormText and, for composite component input,
 * makes its links open the matching custom control in an editor. Each constructor calls create(),
 * which runs createContent to build the text widget, so setInput can fill it afterwards. A
 * two-element array input replaces the single hyperlink listener with one that finds the custom
 * control by the definition's id in the active editor's project. getBounds keeps the superclass
 * position but takes its size from bounds saved by the lazily made presenter creator. dispose
 * detaches the listener and disposes the text widget before the superclass runs.
 */
package com.ibm.designer.domino.xsp.internal.hyperlink;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.NsfException;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ui.dialog.DesignElementUtil;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;
import com.ibm.designer.prj.resources.commons.IDesignElement;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.IDelayedInputChangeProvider;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.text.IInputChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;

public class XSPInformationControl extends AbstractInformationControl implements
		IInformationControlExtension2, IDelayedInputChangeProvider {

	/**
	 * Built in createContent, so it is null until create() has run.
	 */
	private FormText browser;

	/**
	 * Stays null until getInformationPresenterControlCreator is first called; getBounds checks it
	 * for null.
	 */
	private XSPDocInfoControlCreator informationControlPresenter;
	
	/**
	 * At most one listener is attached at a time: setInput removes the old one before adding a new
	 * one, and dispose removes it.
	 */
	private HyperlinkAdapter adapter;
	
	/**
	 * create() has to run here so that createContent builds the text widget before any setInput
	 * call.
	 */
	public XSPInformationControl(Shell parent, boolean isResizable) {
		super(parent, isResizable);
		create();
	}

	public XSPInformationControl(Shell parent, String statusFieldText) {
		super(parent, statusFieldText);
		create();
	}

	public XSPInformationControl(Shell parent, ToolBarManager tbm) {
		super(parent, tbm);
		create();
	}

	/**
	 * Text is set with tags parsed and URLs not expanded; input that is neither a String nor an
	 * Object[] of length 2 is ignored. In the array, element 0 must be a String and element 1 a
	 * composite definition or null, or the casts throw.
	 */
	public void setInput(Object input) {
		if (input instanceof String) {
			String data = (String) input;
			browser.setText(data, true, false);
		}
		if (input instanceof Object[]) {
			Object[] data = (Object[]) input;
			if (data.length == 2) {
				String text = (String) data[0];
				final FacesCompositeComponentDefinition definition = (FacesCompositeComponentDefinition) data[1];
				browser.setText(text, true, false);
				if (definition != null) {
					if (adapter != null) {
						browser.removeHyperlinkListener(adapter);
					}
					// The listener ignores which link fired: every link opens the custom control
					// whose name equals the definition id. Any null along the editor, input, file
					// or project chain ends the handler without doing anything.
					adapter = new HyperlinkAdapter() {
						public void linkActivated(HyperlinkEvent event) {
							String name = definition.getId();
							IEditorPart editor = EditorUtils.getActiveEditor();
							if (editor != null) {
								IEditorInput input = editor.getEditorInput();
								if (input != null) {
									IFile file = (IFile) input
											.getAdapter(IFile.class);
									if (file != null) {
										IProject project = file.getProject();
										if (project != null) {
											IDesignElement[] controls;
											try {
												IDominoDesignerProject dominoproject = DominoResourcesPlugin
														.getDominoDesignerProject(project);
												// Fetches every custom control design element of the
												// project so they can be matched by name.
												controls = dominoproject
														.getDesignElements(
																"metamodel.customcontrols",
																null, true,
																null);
												if (controls != null) {
													for (IDesignElement control : controls) {
														// Only the first control whose name matches is
														// opened, and the return then ends the handler.
														if (StringUtil.equals(
																control.getName(),
																name)) {
															IWorkbenchPage page = XFacesEditorPlugin
																	.getDefault()
																	.getWorkbench()
																	.getActiveWorkbenchWindow()
																	.getActivePage();
															try {
																DesignElementUtil
																		.openDesignElement(
																				dominoproject,
																				control,
																				page,
																				null,
																				"com.ibm.workplace.designer.xfaces.editor.XFacesMultiPageEditor");
															} catch (PartInitException e) {
																// The error is logged with the control's name when
																// error logging is enabled.
																if (DesignerLoggerAdapter.XPAGES_LOG
																		.isErrorEnabled()) {
																	DesignerLoggerAdapter.XPAGES_LOG
																			.errorp(
																					this,
																					"open",
																					e,
																					ResourceHandler
																							.getLoggingString("err.XSPInformationControl.FailedtoopenDesignElement0usinghy"),
																					new Object[] { control
																							.getName() });
																}
															}
															return;
														}
													}
												}

											} catch (NsfException e) {
												e.printStackTrace();
											} catch (DesignerProjectException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}

						}
					};

					browser.addHyperlinkListener(adapter);
				}
			}
		}
	}

	/**
	 * Returns the same creator on every call, so the bounds it saves last from one showing to the
	 * next.
	 */
	public IInformationControlCreator getInformationPresenterControlCreator() {
		if (informationControlPresenter == null) {		
			informationControlPresenter = new XSPDocInfoControlCreator(null);
		}
		return informationControlPresenter;
	}

	/**
	 * Does nothing, so no delayed input change is ever reported.
	 */
	public void setDelayedInputChangeListener(IInputChangedListener inputChangeListener) {
	}

	protected void createContent(Composite parent) {
		// Disposing the parent also runs this control's dispose, so the hyperlink listener gets
		// removed there too.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				XSPInformationControl.this.dispose();
			}
		});
		
		browser = new FormText(parent, SWT.WRAP);

		// The system info colours make the control look like a native tooltip.
		Display display = getShell().getDisplay();
		
		browser.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		browser.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		
		// Esc closes the tooltip
		browser.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.ESC)
					XSPInformationControl.this.getShell().dispose();
			}
		});
		
		// An empty menu, so a right-click offers no items.
		browser.setMenu(new Menu(getShell(), SWT.NONE));
	}

	/**
	 * Always true, so the control counts as having content even when the text is empty.
	 */
	public boolean hasContents() {
		return true;
	}
	
    public boolean restoresSize() {
    	return false;
    }


	@Override
	public Rectangle getBounds() {
		// Only width and height are replaced: with super bounds (10, 20, 100, 80) and saved bounds
		// of 300 by 200, the result is (10, 20, 300, 200).
		Rectangle bounds = super.getBounds();
		if (informationControlPresenter != null && informationControlPresenter.getSavedBounds() != null) {
			bounds.height = informationControlPresenter.getSavedBounds().height;
			bounds.width = informationControlPresenter.getSavedBounds().width;
		}
		return bounds;
	}

	@Override
	public void dispose() {
		Shell shell = getShell();
		// Skips all work once the shell is disposed, and skips the text widget once it is
		// disposed, so a repeated call leaves disposed widgets alone.
		if (shell != null && !shell.isDisposed()) {
			if (browser != null && !browser.isDisposed()) {
				if (adapter != null) {
					browser.removeHyperlinkListener(adapter);
					adapter = null;
				}
				browser.dispose();
			}
			super.dispose();
	}
	}

	}
