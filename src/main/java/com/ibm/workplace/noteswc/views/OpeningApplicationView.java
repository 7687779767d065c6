/*
 * Fills a view with a single centered, bold, wrapping label naming the active perspective, and
 * uses the same text as the part name. createPartControl builds a white outer grid with one inner
 * composite that takes up the spare space and stays centered, so the label sits in the middle of
 * the view. The bold font is created here and belongs to the view, and dispose releases it
 * together with the label.
 */
package com.ibm.workplace.noteswc.views;

import com.ibm.workplace.noteswc.NoteswcPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * this view is opened when an application opens and displayed very briefly (perhaps)
 * until the new application perspective can be opened.
 *
 */
public class OpeningApplicationView extends ViewPart {
  private CLabel _label;
  private Font   _font;

  /*
	 * @see IWorkbenchPart#createPartControl(Composite)
	 */
  public void createPartControl(Composite parent) {

    Composite topComposite = new Composite(parent, SWT.NONE);
    topComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
    GridLayout gridLayout = new GridLayout(1, true);
    topComposite.setLayout(gridLayout);
    Composite innerComposite = new Composite(topComposite, SWT.NONE);
    innerComposite.setLayout(new GridLayout(1, false));

    // Grabbing the spare space in both directions while aligned CENTER keeps the inner composite
    // centered however the view is resized.
    GridData data = new GridData();
    data.horizontalAlignment = GridData.CENTER;
    data.verticalAlignment = GridData.CENTER;
    data.grabExcessHorizontalSpace = true;
    data.grabExcessVerticalSpace = true;
    innerComposite.setLayoutData(data);

    _label = new CLabel(innerComposite, SWT.WRAP);
    _label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLACK));

    // Only the first FontData entry is changed: 3 points larger and bold, so a 9-point system font
    // gives 12. The resulting Font is created here and must be disposed in dispose.
    FontData[] fontData = Display.getDefault().getSystemFont().getFontData();
    fontData[0].setHeight(fontData[0].getHeight() + 3);
    fontData[0].setStyle(SWT.BOLD);
    _font = new Font(parent.getDisplay(), fontData);
    _label.setFont(_font);
    _label.setText(getLabelText());
    _label.setAlignment(SWT.CENTER);
    setPartName(_label.getText());
  }

  /*
   * @see IWorkbenchPart# setFocus()
   */
  public void setFocus() {
    if (_label != null) {
      _label.setFocus();
    }
  }

  /**
   * Formats the "str.openingview.text" resource with the active perspective's label; returns null
   * when the active window has no active page.
   */
  private String getLabelText() {
    String perspLabel = null;
    // The label text is built from the active perspective's label
    final IWorkbench workbench = PlatformUI.getWorkbench();
    final IWorkbenchPage activePage = workbench.getActiveWorkbenchWindow().getActivePage();
    if (activePage != null) {
      IPerspectiveDescriptor perspectiveDescriptor =
          workbench.getActiveWorkbenchWindow().getActivePage().getPerspective();
      perspLabel =
          NoteswcPlugin.getResourceString("str.openingview.text", perspectiveDescriptor.getLabel()); //$NON-NLS-1$
    }
    return perspLabel;
  }

  /*
   * @see IWorkbenchPart# dispose()
   */
  @Override
  public void dispose() {
    // The label is disposed before the font it uses; both checks skip resources that are already
    // disposed.
    if (_label != null && !_label.isDisposed()) {
      _label.dispose();
    }
    if (_font != null && !_font.isDisposed()) {
      _font.dispose();
    }
    super.dispose();
  }
}
