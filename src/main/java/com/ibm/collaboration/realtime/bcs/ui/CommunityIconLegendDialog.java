/*
 * A resizable dialog with a painted title banner above a scrolled body that pairs each of four
 * community-type icons with a wrapped description, plus a single OK button. configureShell sets
 * the title before createDialogArea and paint use it. JFace builds the shell before the contents,
 * so that order holds. The banner font is made on the first paint and freed when the banner
 * composite is disposed.
 */
package com.ibm.collaboration.realtime.bcs.ui;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.BroadcastSuiteUIView;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CommunityIconLegendDialog extends Dialog {

	/**
	 * The banner strip; it has no children, is drawn entirely by paint, and its dispose listener
	 * frees titleFont.
	 */
	private Composite titleComposite;

	/**
	 * Used for the banner height and the drawn text, so it must be set before the dialog area is
	 * created.
	 */
	private String title;

	/**
	 * Null until the first paint, and null again after the banner is disposed.
	 */
	private Font titleFont = null;

	public CommunityIconLegendDialog(Shell shell) {
		super(shell);

		// Adds resizing to the default dialog shell style.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		shell.setText(Messages.broadcast_icon_legend);
		shell.setImage(BroadcastSuitePlugIn.getBroadcastSuiteIconImage());

		title = Messages.broadcast_icon_legend;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		this.titleComposite = new Composite(parent, SWT.NONE);

		final Composite parentComposite = titleComposite;

		GridLayout layout = new GridLayout();
		parentComposite.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		// The height hint comes from the same calculation paint uses, so the reserved strip
		// matches the painted gradient.
		gridData.heightHint = BCSActionUtil.getPanelHeight(titleComposite, title);
		parentComposite.setLayoutData(gridData);

		parentComposite.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				paint(e);
			}
		});

		// A Font holds an operating-system resource; nulling it after disposal means a later paint
		// would create a new one instead of using a disposed font.
		parentComposite.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				if (titleFont != null) {
					titleFont.dispose();
					titleFont = null;
				}
			}
		});

		// The icon rows go in the ScrolledPage body, so the dialog can be made smaller than its
		// content.
		final Composite scrollParent = new ScrolledPage(parent);
		final Composite composite = ((ScrolledPage) (scrollParent)).getBody();

		// The body background is whatever BCSActionUtil returns for the parent and white;
		// INHERIT_DEFAULT lets the labels draw on it.
		composite.setBackground(BCSActionUtil.getAccessibleBackgroundColor(parent, new Color(Display.getCurrent(), 255, 255,
				255)));
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);

		BroadcastSuiteUIView view = BroadcastSuitePlugIn.getDefault().getView();

		Label openIcon = new Label(composite, SWT.NONE);
		// Icons are fetched from the view by community-type key strings.
		openIcon.setImage(view.getIconForCommunityType("open"));
		Label openIconDescription = new Label(composite, SWT.WRAP);

		openIconDescription.setText(Messages.community_type_open_desc);

		Label privateIcon = new Label(composite, SWT.NONE);
		privateIcon.setImage(view.getIconForCommunityType("private"));
		Label privateIconDescription = new Label(composite, SWT.WRAP);

		privateIconDescription.setText(Messages.community_type_private_desc);

		Label modSubIcon = new Label(composite, SWT.NONE);
		modSubIcon.setImage(view.getIconForCommunityType("moderatedsubscribe"));
		Label modSubIconDescription = new Label(composite, SWT.WRAP);

		modSubIconDescription.setText(Messages.community_type_mod_sub_desc);

		Label modPubIcon = new Label(composite, SWT.NONE);
		modPubIcon.setImage(view.getIconForCommunityType("moderatedpublish"));
		Label modPubIconDescription = new Label(composite, SWT.WRAP);

		modPubIconDescription.setText(Messages.community_type_mod_pub_desc);


		// Chooses the wrap width for the descriptions by measuring the first description's text
		// height. Above 16 pixels, for example with an 18-pixel line, the width becomes 650; with
		// a 15-pixel line it stays 400.
		int width = 400;

		GC gc = new GC(openIconDescription);
		gc.setFont(openIconDescription.getFont());

		if (gc.textExtent(openIconDescription.getText()).y > 16) {
			width = 650;
		}
		// The GC is disposed straight after measuring, because it holds a native resource.
		gc.dispose();

		// define layout data
		GridData compositeData = new GridData();
		compositeData.horizontalAlignment = GridData.FILL;
		compositeData.verticalAlignment = GridData.FILL;
		compositeData.grabExcessVerticalSpace = true;
		compositeData.grabExcessHorizontalSpace = true;
		scrollParent.setLayoutData(compositeData);

		// define layout for composite
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 10;
		formLayout.marginWidth = 10;
		composite.setLayout(formLayout);

		// define layout for open icon
		FormData formData = new FormData();
		// Each row puts its icon at the left edge and its description 10 pixels to the right,
		// stretching to the right margin; every later row starts 10 pixels below the previous
		// description.
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		openIcon.setLayoutData(formData);

		// define layout for open icon description
		formData = new FormData();
		formData.left = new FormAttachment(openIcon, 10);
		formData.right = new FormAttachment(100, 0);
		formData.top = new FormAttachment(0, 0);
		// This width hint gives the SWT.WRAP label its wrap width.
		formData.width = width;
		openIconDescription.setLayoutData(formData);


		// define layout for private icon
		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		// Rows hang from the previous description rather than the icon, so row height follows the
		// wrapped text.
		formData.top = new FormAttachment(openIconDescription, 10);
		privateIcon.setLayoutData(formData);

		// define layout for private icon description
		formData = new FormData();
		formData.left = new FormAttachment(privateIcon, 10);
		formData.right = new FormAttachment(100, 0);
		formData.top = new FormAttachment(openIconDescription, 10);
		formData.width = width;
		privateIconDescription.setLayoutData(formData);


		// define layout for moderated subscribe icon
		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(privateIconDescription, 10);
		modSubIcon.setLayoutData(formData);

		// define layout for moderated subscribe icon description
		formData = new FormData();
		formData.left = new FormAttachment(modSubIcon, 10);
		formData.right = new FormAttachment(100, 0);
		formData.top = new FormAttachment(privateIconDescription, 10);
		formData.width = width;
		modSubIconDescription.setLayoutData(formData);


		// define layout for moderated publish icon
		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(modSubIconDescription, 10);
		modPubIcon.setLayoutData(formData);

		// define layout for moderated publish icon description
		formData = new FormData();
		formData.left = new FormAttachment(modPubIcon, 10);
		formData.right = new FormAttachment(100, 0);
		formData.top = new FormAttachment(modSubIconDescription, 10);
		formData.width = width;
		modPubIconDescription.setLayoutData(formData);


		// Only the scrolled body is returned, although the banner composite was also added to the
		// parent.
		return scrollParent;

	}


	/**
	 * Only an OK button is created, and it is the default button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	/**
	 * Draws the banner as a vertical gradient across the panel height, then the title in white
	 * bold text at the fixed offset, restoring the GC's colors and font afterward.
	 */
	public void paint(PaintEvent e) {

		Composite composite = (Composite) e.getSource();
		Rectangle rect = composite.getClientArea();

		final int LEFT = 10;
		final int TOP = 6;

		// Several Colors are created on every paint and never disposed; titleFont is created once
		// and disposed with the banner.
		if (titleFont == null) {
			FontData fontData = new FontData("Arial", 13, SWT.BOLD);
			titleFont = new Font(Display.getDefault(), fontData);
		}
		int titleY = TOP;
		int titleX = LEFT;

		Color oldF = e.gc.getForeground();
		Color oldBg = e.gc.getBackground();
		e.gc.setForeground(new Color(Display.getCurrent(), 70, 70, 70));

		e.gc.setBackground(new Color(Display.getCurrent(), 17, 17, 17));

		int height = BCSActionUtil.getPanelHeight(composite, title);
		// With the vertical flag true, the fill runs from the foreground grey at the top to the
		// near-black background at the bottom.
		e.gc.fillGradientRectangle(0, 0, rect.width, height, true);

		e.gc.setForeground(oldF);
		e.gc.setBackground(oldBg);

		e.gc.setFont(titleFont);
		e.gc.setForeground(new Color(Display.getCurrent(), 255, 255, 255));
		// Transparent drawing lets the gradient show behind the title text.
		e.gc.drawString(title, titleX, titleY, true);

		e.gc.setForeground(oldF);
		// Resets the GC font to the composite's font, so later drawing in this event doesn't
		// inherit the title font.
		e.gc.setFont(composite.getFont());

	}
}
