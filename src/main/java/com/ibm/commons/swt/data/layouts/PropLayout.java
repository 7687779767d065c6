package com.ibm.commons.swt.data.layouts;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.views.DataNodeBinding;
import com.ibm.commons.swt.data.controls.DCPanel;
import com.ibm.commons.swt.data.controls.DCUtils;
import com.ibm.commons.swt.util.IFigureContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A property panel: createPanel lays the panel out (initLayout) and lets the subclass add its
 * controls (createContents) into its contents composite, the current parent; panelCreated is called once the panel is
 * shown. The layout-data helpers size the controls consistently.
 */
public abstract class PropLayout extends DCPanel {

	private Composite currentParent;
	private IFigureContext figureContext;

	public PropLayout(Composite parent, int style) {
		super(parent, style);
		// Controls go straight into the panel until createPanel makes the contents composite.
		currentParent = this;
	}

	public IFigureContext getFigureContext() {
		return figureContext;
	}

	public void setFigureContext(IFigureContext figureContext) {
		this.figureContext = figureContext;
	}

	/**
	 * Lays out the panel and creates its contents in a child composite, which takes the panel's layout: a data panel
	 * with a data node of its own when useDCPanel says so.
	 */
	public void createPanel() {
		initLayout();
		// useDCPanel is asked twice here, so an override must give the same answer both times.
		Composite contents = useDCPanel() ? new DCPanel(this, SWT.NONE) : new Composite(this, SWT.NONE);
		if (useDCPanel()) {
			// A new, empty data node gives the contents a node of their own.
			contents.setData(DCUtils.DATANODE, new DataNodeBinding(new DataNode()));
		}
		// Takes the layout initLayout gave the panel. This must come before the next setLayout,
		// which gives the panel a one-column layout holding only the contents.
		contents.setLayout(getLayout());
		contents.setLayoutData(createFillGD(1));
		setLayout(createNoMarginGridLayout(1));
		// Set before createContents, so the create helpers add controls to the contents composite.
		currentParent = contents;
		createContents(contents);
		// Lays out all descendants, since the controls were added after the layouts were set.
		layout(true, true);
	}

	/** Whether the contents edit a data node of their own rather than the panel's. */
	protected boolean useDCPanel() {
		return false;
	}

	/** Called after the panel was created and placed. */
	public void panelCreated() {
		layout(true, true);
	}

	protected void initLayout() {
		setLayout(createNoMarginGridLayout(getNumParentColumns()));
	}

	/** Adds the panel's controls. */
	protected abstract void createContents(Composite parent);

	/** The composite the create methods add controls to. */
	public Composite getCurrentParent() {
		return currentParent;
	}

	public void setCurrentParent(Composite parent) {
		this.currentParent = parent;
	}

	/** Columns of the panel's grid: a label column and a control column, or the columns its controls span where more. */
	protected int getNumParentColumns() {
		// At least 2 columns. For example, controls spanning 3 give 3 columns, and controls
		// spanning 1 give 2.
		return Math.max(2, getNumChildColumns());
	}

	/** Columns a control spans in the grid. */
	protected int getNumChildColumns() {
		return 1;
	}

	public GridLayout createNoMarginGridLayout(int columns) {
		GridLayout layout = new GridLayout(columns, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		return layout;
	}

	public GridData createFillGD(int span) {
		// Fills and grabs space in both directions, as for a child composite taking all the
		// panel's room.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = span;
		return gd;
	}

	public GridData createSpanGD(int span) {
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = span;
		return gd;
	}

	public GridData createControlGDFill(int span) {
		return createSpanGD(span);
	}

	public GridData createControlGDDefWidth(int span) {
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalSpan = span;
		// A fixed preferred width of 150 pixels; the control does not grow with the panel.
		gd.widthHint = 150;
		return gd;
	}

	public GridData createControlGDNoWidth(int span) {
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalSpan = span;
		return gd;
	}

	public GridData createControlGDMultiLine(int span, int lines, boolean grabVertical) {
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, grabVertical);
		gd.horizontalSpan = span;
		// 16 pixels per line, not measured from the font. For example, 5 lines ask for 80 pixels.
		gd.heightHint = lines * 16;
		return gd;
	}

	public GridData createLabelSpanGD(int span, int indent) {
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalSpan = span;
		gd.horizontalIndent = indent;
		return gd;
	}

	/** The layout of a child composite spanning that many columns. */
	protected GridLayout createChildLayout(int colSpan) {
		return createNoMarginGridLayout(colSpan);
	}

	/** Width, in characters, of the text fields. */
	protected int getDefaultTextCols() {
		return 40;
	}

	/** A label with a tool tip. */
	public Label createLabel(String text, GridData gd, String toolTip) {
		Label label = createLabel(text, gd);
		label.setToolTipText(toolTip);
		return label;
	}

	/** A label in the current parent (beginning of a row when gd is null). */
	public Label createLabel(String text, GridData gd) {
		// Added to the current parent, which is not necessarily the panel itself.
		Label label = new Label(currentParent, SWT.NONE);
		// Null text is shown as empty, because Label.setText rejects null.
		label.setText(text != null ? text : ""); //$NON-NLS-1$
		// Default layout data: left-aligned, vertically centred, grabbing no space.
		label.setLayoutData(gd != null ? gd : new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		return label;
	}
}
