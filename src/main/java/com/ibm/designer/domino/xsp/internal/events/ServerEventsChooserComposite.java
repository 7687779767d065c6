/*
 * Builds and drives the server-side options panel of the events editor for the currently selected
 * event. The panel holds four refresh-mode radio buttons (full, partial, no update, no
 * submission), checkboxes for immediate, disable validators and partial execution, pickers for
 * lists of element ids, and an optional panel of event parameters. Each control's listener writes
 * straight into the events model, keyed by the current property's name. newEvent and
 * updateServerOptions go the other way and read the model back into the controls. Those refresh
 * methods use widget fields that createEditorContainer assigns, so they can only run after it has
 * built the group.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.views.DataNodeBinding;
import com.ibm.commons.swt.SWTACCUtils;
import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.swt.data.controls.DCPanel;
import com.ibm.commons.swt.dialog.LWPDMessageDialog;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.PropertyPanelTooltipUtil;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesRegistry;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.w3c.dom.Element;

/**
 * Extends the generic events chooser with server options. The overrides of
 * createScriptEditorComposite, hasScript, hasSimpleAction, getNumColumns and createButtonGD adapt
 * the base class to server scripts and to a two-column layout.
 */
public class ServerEventsChooserComposite extends EventsChooserComposite {

    /**
     * Localized prefix that starts the text of both id labels; a label set to null ids shows only
     * this prefix.
     */
    private final static String IDS_PREFIX = ResourceHandler
            .getString("ServerEventsChooserComposite.ID"); //$NON-NLS-1$
    /**
     * Created together with parametersParent in updateParameters and disposed together with it;
     * both stay null when the event handler has no parameters element.
     */
    private XSPParametersComposite parametersComposite;
    private Composite parametersParent;

    private Group serverOptions;
    /**
     * Radio button whose choice the model currently holds; the no-submission listener re-selects
     * it when the user cancels, and updateSelection resets it from the model.
     */
    private Button _lastSelected;
    private Button _fullUpdateBtn;
    private Button _partialUpdateBtn;
    private Button _specifyBtn;
    private Button _noUpdateBtn;
    private Button _noSubmissionBtn;

    private Button _execIdButton;
    private Label _specifyLabel;
    private Label _execIdLabel;
    private Button _immediateCheck;
    private Button _execModeCheck;
    private Button _disableValidators;
    /**
     * Number of id characters shown in a label before it is cut and ended with "..."; the full
     * list then moves into the tooltip.
     */
    private static final int MAX_LENGTH = 12;

    public ServerEventsChooserComposite(Composite parent, EventsForm eventsForm, String id) {
        super(parent, eventsForm,id);
    }

    // listen to selection to enable or disable this pane
    @Override
    public void newEvent() {
        // For server-only events the whole group is disabled. Otherwise it is enabled, except that
        // onClientLoad loses the full update choice. updateDisableValidators must run before
        // updateImmediate, because updateImmediate unchecks and disables validators when immediate
        // is set; in the other order the model's disableValidators flag would win.
        // updatePartialExec must run before updateSelection, which reads _execModeCheck.
        super.newEvent();
        if (getEventsForm().getEventsData().getModel()
                .isServerOnlyEvent(getEventsForm().getEventsData().getCurrentProperty())) {
            SWTUtils.setEnabled(serverOptions, false);
        } else {
            SWTUtils.setEnabled(serverOptions, true);
            if (StringUtil.equals(getEventName(), "onClientLoad")) { //$NON-NLS-1$
                _fullUpdateBtn.setEnabled(false);
            }
        }
        updateDisableValidators();
        updateImmediate();
        updatePartialExec();
        updateSelection();
        // XPAGES - Parameters
        updateParameters();
    }


    /**
     * Rebuilds the parameters sub-panel from scratch on each call. The old composite and its
     * parent are disposed only while the composite is still alive. A new one is built only when
     * the event has a handler element carrying a "parameters" attribute element.
     */
    private void updateParameters() {
        if(parametersComposite!=null) {
            // Handle the parameters replacement
            if(!parametersComposite.isDisposed()) {
                parametersComposite.dispose();
                parametersComposite = null;
                parametersParent.dispose();
                parametersParent = null;
            }
        }
        // Create the new parameters composite
        Element eventHandler = getEventsModel().getEventHandler(getEventName());
        if(eventHandler!=null) {
            Element parametersElt = FormModelUtil.getAttributeElement(eventHandler, "parameters"); //$NON-NLS-1$
            if(parametersElt!=null) {
                // The panel spans getNumColumns() (2) cells, so it takes a whole row of the
                // two-column group.
                parametersParent = new DCPanel(serverOptions,SWT.NONE);
                GridData gd = SWTLayoutUtils.createGDFill();
                gd.horizontalSpan = getNumColumns();
                parametersParent.setLayoutData(gd);
                parametersParent.setLayout(SWTLayoutUtils.createLayoutNoMarginNoSpacing(1));
                
                // Patch the background color locally
                SWTUtils.setBackgroundColor(serverOptions);
                parametersParent.setData("com.ibm.commons.ui.datanode", new DataNodeBinding(new DataNode()));
                
                parametersComposite = new XSPParametersComposite(parametersParent,getEventsData().getProject(),eventHandler,true);
                parametersComposite.setLayout(SWTLayoutUtils.createLayoutNoMarginDefaultSpacing(2));
                parametersComposite.setLayoutData(SWTLayoutUtils.createGDFillHorizontal());
                // Resize the list of parameters
                if(parametersComposite.getParameterTable()!=null) {
                    // Keeps the parameter table to three visible rows so the options group does
                    // not grow too tall.
                    parametersComposite.getParameterTable().setRows(3);
                }
                
                // Need to layout correctly
                parametersParent.getParent().layout();
                
                // Also need to update the scroller minimum size
                getDisplay().asyncExec(new Runnable() {
                    // Runs later on the UI thread, after the new panel has been laid out. It walks
                    // up from this composite's parent and lays out each ancestor until it reaches
                    // a ScrolledComposite. There it sets the minimum size to the preferred size of
                    // the child just below it, so the scroller can reach the enlarged content.
                    public void run() {
                        // The chooser may already be disposed by the time the deferred runnable
                        // executes.
                        if(isDisposed()) {
                            return;
                        }
                        Composite c = getParent();
                        Composite p = c;
                        while(p!=null && !p.isDisposed()) {
                            try {
                                if(p instanceof ScrolledComposite) {
                                    ((ScrolledComposite)p).setMinSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));
                                    break;
                                } else {
                                    p.layout();
                                }
                            } catch(Throwable t) {}
                            c = p;
                            p = p.getParent();
                        }
                    }
                });
            }
        }
    }

    /**
     * Immediate and disable validators are kept exclusive. When the model marks the event
     * immediate, validators are unchecked and locked. Otherwise the validators box is re-enabled,
     * unless the event is server-only, whose group newEvent has already disabled.
     */
    private void updateImmediate() {
        if (getEventsForm().getEventsData().getModel().isEventImmediate(
                getEventsForm().getEventsData().getCurrentProperty().getName())) {
            _immediateCheck.setSelection(true);
            _disableValidators.setSelection(false);
            _disableValidators.setEnabled(false);
        } else {
            _immediateCheck.setSelection(false);
            if (!_disableValidators.isEnabled() && !getEventsForm().getEventsData().getModel()
                    .isServerOnlyEvent(getEventsForm().getEventsData().getCurrentProperty())) {
                _disableValidators.setEnabled(true);
            }
        }
    }

    /**
     * Mirrors the model's disable-validators flag for the current event into the checkbox.
     */
    private void updateDisableValidators() {
        if (getEventsForm().getEventsData().getModel().isEventDisableValidators(
                getEventsForm().getEventsData().getCurrentProperty().getName())) {
            _disableValidators.setSelection(true);
        } else {
            _disableValidators.setSelection(false);
        }
    }

    /**
     * Mirrors the model's partial-execution flag. updateSelection later reads this checkbox to
     * enable or disable the exec id picker.
     */
    private void updatePartialExec() {
        if (getEventsForm().getEventsData().getModel().isEventPartialExec(
                getEventsForm().getEventsData().getCurrentProperty().getName())) {
            _execModeCheck.setSelection(true);

        } else {
            _execModeCheck.setSelection(false);
        }
    }

    /**
     * Supplies the server-side script editor, with its fixed control id, in place of the base
     * class's editor.
     */
    protected EventsScriptEditorComposite createScriptEditorComposite(Composite parent, EventsForm form) {
        return new ServerEventsScriptEditorComposite(parent, form,"eventsView.eventsscripteditorcomposite.id"); //$NON-NLS-1$
    }

    /**
     * Returns false when the data, model, current property or its name is missing or empty;
     * otherwise the model answers whether a server script exists.
     */
    protected boolean hasScript(EventsData data) {
        if (data != null && data.getModel() != null && data.getCurrentProperty() != null
                && StringUtil.isNotEmpty(data.getCurrentProperty().getName())) {
            return data.getModel().hasServerScriptForEvent(data.getCurrentProperty().getName());
        }
        return false;
    }

    /**
     * Unlike hasScript, this has no null guards, so callers need a model and a current property.
     */
    protected boolean hasSimpleAction(EventsData data) {
        return data.getModel()
                .hasServerSimpleActionForEvent(data.getCurrentProperty().getName());
    }

    /**
     * Two columns, matching the group's two-column layout and the span of 2 used by the full-width
     * controls.
     */
    protected int getNumColumns() {
        return 2;
    }

    /**
     * A span of 2 makes the control fill a whole row of the two-column group.
     */
    protected GridData createButtonGD() {
        GridData data = new GridData();
        data.horizontalSpan = 2;
        return data;
    }

    /**
     * Option codes are 0 full, 1 partial, 2 no update and 3 no submission; updateSelection decodes
     * the same values.
     */
    private void setRefreshOptions(int option) {
        getEventsForm().getEventsData().getModel().setRefreshOptions(
                getEventsForm().getEventsData().getCurrentProperty().getName(), option);
    }

    private void setPartialIds(String ids) {
        getEventsForm().getEventsData().getModel().setPartialIds(
                getEventsForm().getEventsData().getCurrentProperty().getName(), ids);
    }

    private void setExecIds(String ids) {
        getEventsForm().getEventsData().getModel().setExecId(
                getEventsForm().getEventsData().getCurrentProperty().getName(), ids);
    }

    private void enableSpecify() {
        _specifyBtn.setEnabled(true);
        _specifyLabel.setEnabled(true);
    }

    /**
     * Resets the label to the bare prefix but leaves the partial ids stored in the model
     * untouched.
     */
    private void disableSpecify() {
        _specifyBtn.setEnabled(false);
        _specifyLabel.setEnabled(false);
        setSpecifyListLabel(null);
    }

    private void enableExecId() {
        _execIdButton.setEnabled(true);
        _execIdLabel.setEnabled(true);
    }

    /**
     * Clears only the label; the exec-mode listener clears the model's exec ids itself before
     * calling this.
     */
    private void disableExecId() {
        _execIdButton.setEnabled(false);
        _execIdLabel.setEnabled(false);
        setExecListLabel(null);
    }

    /**
     * Widgets are added to the two-column group in creation order, and that order sets their grid
     * cells. Radio listeners are attached only after all four radios exist, because the
     * no-submission listener refers back to whichever radio was last selected.
     */
    protected void createEditorContainer() {
        super.createEditorContainer();
        serverOptions = new Group(this, SWT.NONE);
        serverOptions.setText(ResourceHandler
                .getString("ServerEventsChooserComposite.ServerOptions")); //$NON-NLS-1$
        serverOptions.setLayout(SWTLayoutUtils.createLayoutDefaultSpacing(2));
        serverOptions.setLayoutData(SWTLayoutUtils.createGDFillVertical());
        setControlId(serverOptions,"svr.optn.par");
        // full update
        _fullUpdateBtn = new Button(serverOptions, SWT.RADIO);
        _fullUpdateBtn.setText(ResourceHandler
                .getString("ServerEventsChooserComposite.FullUpdate")); //$NON-NLS-1$
        setControlId(_fullUpdateBtn,"full.bttn");
        SWTACCUtils
                .setToolTipAndAccessibleName(
                        _fullUpdateBtn,
                        ResourceHandler
                                .getString("ServerEventsChooserComposite.Refreshesentirepageaftereventoccu")); //$NON-NLS-1$
        // Full update spans both columns. Partial update gets no span, so it takes one cell and
        // the select-elements button sits beside it in the second column.
        GridData gd = createButtonGD();
        _fullUpdateBtn.setLayoutData(gd);
        // Partial update
        _partialUpdateBtn = new Button(serverOptions, SWT.RADIO);
        _partialUpdateBtn.setText(ResourceHandler
                .getString("ServerEventsChooserComposite.PartialUpdate")); //$NON-NLS-1$
        SWTACCUtils
                .setToolTipAndAccessibleName(
                        _partialUpdateBtn,
                        ResourceHandler
                                .getString("ServerEventsChooserComposite.Refreshessubsetofelementsaftereve")); //$NON-NLS-1$
        setControlId(_partialUpdateBtn,"partial.bttn");
        // specify
        _specifyBtn = new Button(serverOptions, SWT.PUSH);
        _specifyBtn.setText(ResourceHandler
                .getString("ServerEventsChooserComposite.SelectElements")); //$NON-NLS-1$
        SWTACCUtils
                .setToolTipAndAccessibleName(
                        _specifyBtn,
                        ResourceHandler
                                .getString("ServerEventsChooserComposite.Selectwhichelementstorefreshafter")); //$NON-NLS-1$
        setControlId(_specifyBtn,"select.el.btn");
        _specifyLabel = new Label(serverOptions, SWT.NONE);
        _specifyLabel.setText(IDS_PREFIX);
        gd = createSpanGD();
        // The id label takes its own full row, indented 20 pixels under the partial update radio.
        gd.horizontalIndent = 20;
        _specifyLabel.setLayoutData(gd);

        _noUpdateBtn = new Button(serverOptions, SWT.RADIO);
        _noUpdateBtn.setText(ResourceHandler
                .getString("ServerEventsChooserComposite.NoUpdate")); //$NON-NLS-1$
        SWTACCUtils
                .setToolTipAndAccessibleName(
                        _noUpdateBtn,
                        ResourceHandler
                                .getString("ServerEventsChooserComposite.Submitspagetoserverbutdoesnotrefr")); //$NON-NLS-1$
        GridData gridData = createButtonGD();
        _noUpdateBtn.setLayoutData(gridData);
        setControlId(_noUpdateBtn,"no.updte.btn");

        _noSubmissionBtn = new Button(serverOptions, SWT.RADIO);
        _noSubmissionBtn.setText(ResourceHandler
                .getString("ServerEventsChooserComposite.NoSubmission")); //$NON-NLS-1$
        GridData Gdata = createButtonGD();
        _noSubmissionBtn.setLayoutData(Gdata);
        SWTACCUtils
                .setToolTipAndAccessibleName(
                        _noSubmissionBtn,
                        ResourceHandler
                                .getString("ServerEventsChooserComposite.Runsclientscriptbutdoesnotsubmitp")); //$NON-NLS-1$
        setControlId(_noSubmissionBtn,"no.sub.bttn");

        // refresh options: 0 full, 1 partial, 2 no update, 3 no submission
        _fullUpdateBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                if (_fullUpdateBtn.getSelection()) {
                    disableSpecify();
                    setRefreshOptions(0);
                    _lastSelected = _fullUpdateBtn;
                }
            }
        });

        _partialUpdateBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                if (_partialUpdateBtn.getSelection()) {
                    enableSpecify();
                    setRefreshOptions(1);
                    _lastSelected = _partialUpdateBtn;
                }
            }
        });

        _specifyBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // The dialog opens with the stored partial ids as its current value. Its
                // candidates come from FormModelUtil.getIds over the page document that owns the
                // model element. Only OK writes the new value to the label and the model.
                String selection = getEventsForm().getEventsData().getModel().getPartialIds(
                        getEventsForm().getEventsData().getCurrentProperty().getName());
                String[] ids = FormModelUtil.getIds(getEventsForm().getEventsData().getModel()
                        .getElement().getOwnerDocument(), null);
                ElementListDialog dialog = new ElementListDialog(_specifyBtn.getShell(), ids,
                        selection);
                if (dialog.open() == Window.OK) {
                    String nw = dialog.getValue();
                    setSpecifyListLabel(nw);
                    setPartialIds(nw);
                }
            }
        });

        _noUpdateBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                if (_noUpdateBtn.getSelection()) {
                    disableSpecify();
                    setRefreshOptions(2);
                    _lastSelected = _noUpdateBtn;
                }
            }
        });

        _noSubmissionBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                if (_noSubmissionBtn.getSelection()) {
                    // Choosing no submission may remove server actions. If the user declines, the
                    // radio is unset and the previous choice in _lastSelected is shown again,
                    // leaving the model unchanged.
                    if (confirmNoSubmission()) {
                        disableSpecify();
                        setRefreshOptions(3);
                        _lastSelected = _noSubmissionBtn;
                    } else {
                        // cancel no submission selection
                        _noSubmissionBtn.setSelection(false);
                        _lastSelected.setSelection(true);
                    }
                }
            }
        });
        createSeparator(serverOptions);

        // Disable form validation? -->immediate
        _immediateCheck = new Button(serverOptions, SWT.CHECK);
        _immediateCheck.setLayoutData(createSpanGD());
        _immediateCheck.setText(ResourceHandler
                .getString("ServerEventsChooserComposite.Nodatavalidation")); //$NON-NLS-1$

        String tip = getTooltip("immediate"); //$NON-NLS-1$
        SWTACCUtils.setToolTipAndAccessibleName(_immediateCheck, tip);
        setControlId(_immediateCheck,"no.valid.chkbx");

        _immediateCheck.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {

                // The immediate flag is written first. When it is checked, the model's
                // disable-validators value is also set to false (the conditional yields false
                // while selected) and the box is locked. Unchecking only unlocks the box and
                // leaves that value false.
                getEventsForm().getEventsData().getModel().setImmediate(
                        getEventsForm().getEventsData().getCurrentProperty().getName(),
                        _immediateCheck.getSelection());
                if (_immediateCheck.getSelection()) {

                    // immediate
                    getEventsForm().getEventsData()
                            .getModel()
                            .setDisableValidators(
                                    getEventsForm().getEventsData().getCurrentProperty().getName(),
                                    _immediateCheck.getSelection() ? false : true);

                    // change the model with modeled disable validator property rather than the
                    // wiring
                    _disableValidators.setSelection(false); // immediate
                    _disableValidators.setEnabled(false);
                } else {
                    _disableValidators.setEnabled(true);
                }
            }
        });

        // Process Data without validation
        _disableValidators = new Button(serverOptions, SWT.CHECK);
        _disableValidators.setLayoutData(createSpanGD());
        _disableValidators.setText(ResourceHandler
                .getString("ServerEventsChooserComposite.Processdatawithoutvalidation")); //$NON-NLS-1$

        String disableValidatorTip = getTooltip("disableValidators"); //$NON-NLS-1$
        SWTACCUtils.setToolTipAndAccessibleName(_disableValidators, disableValidatorTip);
        setControlId(_disableValidators,"disable.validators.chkbx");
        _disableValidators.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                getEventsForm().getEventsData().getModel().setDisableValidators(
                        getEventsForm().getEventsData().getCurrentProperty().getName(),
                        _disableValidators.getSelection());
            }
        });
        // Set Partial Exec Mode
        _execModeCheck = new Button(serverOptions, SWT.CHECK);
        _execModeCheck.setLayoutData(createSpanGD());
        _execModeCheck.setText(ResourceHandler
                .getString("ServerEventsChooserComposite.Setpartialexecutionmode")); //$NON-NLS-1$
        String execTip = PropertyPanelTooltipUtil
                .formatTooltip(ResourceHandler
                        .getString("ServerEventsChooserComposite.Relevanttoperformanceoptimization")); //$NON-NLS-1$
        SWTACCUtils.setToolTipAndAccessibleName(_execModeCheck, execTip);
        setControlId(_execModeCheck,"exec.mode.chkbx");
        _execModeCheck.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // Turning partial execution on enables the exec id picker. Turning it off also
                // erases the stored exec ids and resets the label, so no stale ids remain.
                boolean selected = _execModeCheck.getSelection();
                getEventsForm().getEventsData().getModel().setExecMode(
                        getEventsForm().getEventsData().getCurrentProperty().getName(), selected);
                if (selected) {
                    enableExecId();
                } else {
                    getEventsForm().getEventsData().getModel().setExecId(
                            getEventsForm().getEventsData().getCurrentProperty().getName(), null);
                    disableExecId();
                }
            }
        });
        _execIdButton = new Button(serverOptions, SWT.PUSH);
        _execIdButton.setText(ResourceHandler
                .getString("ServerEventsChooserComposite.SelectElements")); //$NON-NLS-1$
        SWTACCUtils
                .setToolTipAndAccessibleName(
                        _execIdButton,
                        ResourceHandler
                                .getString("ServerEventsChooserComposite.Selectwhichelementstoexecuteafter")); //$NON-NLS-1$
        setControlId(_execIdButton,"select.el.btn");
        _execIdLabel = new Label(serverOptions, SWT.NONE);
        _execIdLabel.setText(IDS_PREFIX);
        gd = createSpanGD();
        gd.horizontalIndent = 20;
        _execIdLabel.setLayoutData(gd);

        // Works like the partial update picker but reads and writes the exec ids, using the same
        // candidate id list from the page document.
        _execIdButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                String selection = getEventsForm().getEventsData().getModel().getExecIds(

                getEventsForm().getEventsData().getCurrentProperty().getName());
                String[] ids = FormModelUtil.getIds(getEventsForm().getEventsData().getModel()
                        .getElement().getOwnerDocument(), null);
                ElementListDialog dialog = new ElementListDialog(_execIdButton.getShell(), ids,
                        selection);
                if (dialog.open() == Window.OK) {
                    String nw = dialog.getValue();
                    setExecListLabel(nw);
                    setExecIds(nw);
                }
            }
        });

        // Edit the event parameters
		createSeparator(serverOptions);
		// A full-row button under a separator; it stays enabled even when no parameters panel
		// exists yet.
		Button editParametersButton = new Button(serverOptions, SWT.PUSH);
		editParametersButton.setLayoutData( createSpanGD() );
        editParametersButton.setText(ResourceHandler
                .getString("ServerEventsChooserComposite.EditEventParameters")); //$NON-NLS-1$
        SWTACCUtils
                .setToolTipAndAccessibleName(
                        editParametersButton,
                        ResourceHandler
                                .getString("ServerEventsChooserComposite.Editparameterstobecomputedwhenpag")); //$NON-NLS-1$
        setControlId(editParametersButton,"edit.params.btn");
        editParametersButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // The dialog edits parameters in the model for the current property. Whatever the
                // dialog returns, the panel is rebuilt afterwards so it reflects the model.
                XSPEventParametersDialog dialog = new XSPEventParametersDialog(getShell(),
                									getEventsForm().getEventsData().getProject(),
                									getEventsForm().getEventsData().getModel(),
                									getEventsForm().getEventsData().getCurrentProperty().getName());
                dialog.open();
                
                // Update the parameter composite
                updateParameters();
            }
        });

    }

    /**
     * Returns true at once when the event has neither a server script nor a server simple action.
     * Otherwise it asks for confirmation. On OK, the server script is cleared if one exists;
     * simple actions are removed only when there is no script. The form is then told the model
     * changed, and the user's answer is returned.
     */
    private boolean confirmNoSubmission() {
        boolean hassc = getEventsModel().hasServerScriptForEvent(getEventName());
        if (!hassc && !getEventsModel().hasServerSimpleActionForEvent(getEventName())) {
            return true;
        }
        // ask user to confirm removal
        String title = ResourceHandler
                .getString("ServerEventsChooserComposite.RemoveServerActions"); //$NON-NLS-1$
        String msg = ResourceHandler
                .getString("ServerEventsChooserComposite.Choosingnosubmissionwillcauseserv"); //$NON-NLS-1$
        boolean rc = LWPDMessageDialog.openConfirm(getShell(), title, msg);
        if (rc) {
            if (hassc) {
                getEventsModel().setServerScriptForEvent(null, getEventName());
            } else {
                getEventsModel().removeAllSimpleActions(getEventName());
            }
            // Notifies the form so other views pick up the removed server actions.
            getEventsForm().modelChanged();

        }
        return rc;
    }

    /**
     * Same layout data as createButtonGD, but private, so subclasses that change the button layout
     * do not affect these rows.
     */
    private GridData createSpanGD() {
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        return gd;
    }

    /**
     * Horizontal separator line that fills a whole row of the group.
     */
    private void createSeparator(Composite p) {

        Label l = new Label(p, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gd = createSpanGD();

        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        l.setLayoutData(gd);

    }

    /**
     * Unchecks every radio and disables the select-elements button, but not its label;
     * updateSelection re-enables both for partial update.
     */
    private void clearSelections() {
        _fullUpdateBtn.setSelection(false);
        _partialUpdateBtn.setSelection(false);
        _noUpdateBtn.setSelection(false);
        _noSubmissionBtn.setSelection(false);
        _specifyBtn.setEnabled(false);
    }

    /**
     * Same model-to-control refresh as newEvent, in the same order, but without changing the
     * group's enabled state or rebuilding parameters.
     */
    public void updateServerOptions() {
        updateDisableValidators();
        updateImmediate();
        updatePartialExec();
        updateSelection();
    }

    /**
     * Asks the active script editor, if any, to reload its value from the model.
     */
    public void updateServerScript() {
        EventsComposite current = getCurrentEditor();
        if (current != null) {
            (current).updateValue();
        }
    }

    /**
     * Fills both id labels from the model, then maps the refresh option onto the radios. Any value
     * other than 0, 1 or 2, such as 3, selects no submission. For example, v = 1 selects partial
     * update and re-enables the specify button and label that clearSelections disabled.
     */
    private void updateSelection() {
        int v = getEventsForm().getEventsData().getModel().getRefreshOptions(
                getEventsForm().getEventsData().getCurrentProperty().getName());
        setSpecifyListLabel(getEventsForm().getEventsData().getModel().getPartialIds(
                getEventsForm().getEventsData().getCurrentProperty().getName()));
        setExecListLabel(getEventsForm().getEventsData().getModel().getExecIds(
                getEventsForm().getEventsData().getCurrentProperty().getName()));

        clearSelections();
        _lastSelected = _noSubmissionBtn;
        if (v == 0) {
            _lastSelected = _fullUpdateBtn;
        } else if (v == 1) {
            _lastSelected = _partialUpdateBtn;
            enableSpecify();
        } else if (v == 2) {
            _lastSelected = _noUpdateBtn;
        }

        // Disable the exec item control when no partial exec selected
        boolean pex = _execModeCheck.getSelection();
        _execIdButton.setEnabled(pex);
        if(pex) {
        	_execIdLabel.setEnabled(pex);
        } else {
            _execIdLabel.setEnabled(false);
            setExecListLabel(null);
        }
		// Applied last because clearSelections unchecked every radio above.
		_lastSelected.setSelection(true);
	}

	/**
	 * Builds the label text from the prefix plus the ids. For example, "view1,button2,text3" has
	 * 19 characters, more than 12, so the label shows the prefix plus "view1,button..." and the
	 * tooltip holds the full list. Ids of 12 characters or fewer appear whole with an empty
	 * tooltip, and null shows only the prefix.
	 */
	private void setSpecifyListLabel(String ids) {
		String toolTip="";
		StringBuffer label = new StringBuffer(IDS_PREFIX);
		if (ids != null) {
			if (ids.length() > MAX_LENGTH) {
				toolTip=ids;
				label.append(ids.substring(0, MAX_LENGTH));
				label.append("...");
			} else {
				label.append(ids);
			}
		}
		_specifyLabel.setText(label.toString());
		_specifyLabel.setToolTipText(toolTip);
		// The parent is laid out again because the label's preferred width changes with its text.
		_specifyLabel.getParent().layout();
	}

	/**
	 * Same truncation rule as setSpecifyListLabel, applied to the exec id label.
	 */
	private void setExecListLabel(String ids) {
		String toolTip="";
		StringBuffer label = new StringBuffer(IDS_PREFIX);
		if (ids != null) {
			if (ids.length() > MAX_LENGTH) {
				toolTip=ids;
				label.append(ids.substring(0, MAX_LENGTH));
				label.append("...");
			} else {
				label.append(ids);
			}
		}
		_execIdLabel.setText(label.toString());
		_execIdLabel.setToolTipText(toolTip);
		_execIdLabel.getParent().layout();
	}

	/**
	 * Tags the control with the id "eventsView.<id>.id"; null or disposed controls and empty ids
	 * are skipped.
	 */
	private void setControlId(Control control, String id) {
        if (control!=null && !control.isDisposed() && StringUtil.isNotEmpty(id)) {
            SWTUtils.setControlId(control,"eventsView."+id+".id");
        }
    }

	/**
	 * Takes tooltip text for an eventHandler property from its definition in the project's faces
	 * registry. It returns an empty string when the project, the registry or the definition is
	 * missing.
	 */
	private String getTooltip(String id) {
		String tooltip = "";
		IDominoDesignerProject project = getEventsData().getProject();
		if (project != null) {
			FacesRegistry registry = project.getFacesRegistry();
			if (registry != null) {
				FacesDefinition def = registry.findDef("http://www.ibm.com/xsp/core","eventHandler"); //$NON-NLS-1$ //$NON-NLS-2$
				if (def != null) {
					tooltip = PropertyPanelTooltipUtil.getTooltipString(def,id);
				}
			}
		}
		return tooltip;
	}
}
