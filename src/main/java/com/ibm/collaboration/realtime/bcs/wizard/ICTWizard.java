/*
 * Builds a concrete wizard window with a painted title band at the top, a Back/Next/Finish/Cancel
 * button row at the bottom, and a stack-layout page area between them, all driven by BaseWizard's
 * page navigation. BaseWizard's constructor calls buildTitleBar, buildButtonBar and then
 * buildPageComposite, so the page area can attach to the two bars that already exist. The title
 * and subtitle are drawn by paint over a gradient; the hidden labels only serve to measure
 * heights. setTitleBarSize recomputes the band height whenever the title, description, subtitle or
 * theme flag changes. layoutControls grows and repositions the shell the first time each scrolled
 * page is shown, and Finish is gated by the current page's preHandleFinish.
 */
package com.ibm.collaboration.realtime.bcs.wizard;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ICTWizard extends BaseWizard {

  /*
   * Places holders for presentation stuff
   */
  Composite titleComposite;
  /**
   * None of this class's fields has an initializer, so the values assigned while the super
   * constructor runs the build methods are kept once this class's own initialization runs.
   */
  Composite buttonComposite;

  /*
   * Navigation buttons
   */
  public Button next, back, finish, cancel;


  /*
   * Titles
   */
  private Label lblHTitle;
  private Label lblHDescription;
  /**
   * These two fields shadow the same-named fields in BaseWizard; the getters and setters below
   * read and write only these copies.
   */
  String wizardWindowTitle;
  String wizardTitle;
  String descriptionText;
  private Image wizardTitleLeft;
  String subTitle;
  Font subtitleFont;


  /**
   * @param parent
   * @param style
   */
  public ICTWizard(Shell parent, int style) {
    // The style argument is not passed on; a fixed bordered, trimmed style is used instead. The
    // static WIZ_WIDTH/WIZ_HEIGHT are passed back in, so the shell keeps whatever size was last
    // stored there.
    super(parent, SWT.BORDER | SWT.SHELL_TRIM | Window.getDefaultOrientation(),
        WIZ_WIDTH, WIZ_HEIGHT);

    if (titleFont == null) {
      FontData fd = wizardShell.getDisplay().getSystemFont().getFontData()[0]; // make the title
                                                                               // font bold
      fd.setStyle(SWT.BOLD);
      titleFont = new Font(wizardShell.getDisplay(), fd);
      wizardShell.addDisposeListener(new DisposeListener() {
        public void widgetDisposed(DisposeEvent e) {
          if (titleFont != null)
            titleFont.dispose();
          if (subtitleFont != null)
            subtitleFont.dispose();
        };
      });
    }

    // Replaces the parent's icons that the base constructor copied onto the shell.
    setImages(BroadcastSuitePlugIn.getBroadcastSuiteIconImages());
  }

  /**
   * Override based on the specific wizard needs
   */
  @Override
  public void open() {
    // A single final page needs no navigation, so only Finish is shown. Whether it is enabled is
    // still decided by flipToPage from the page's canFinish.
    if (pages.size() == 1 && pages.get(0).isFinalPage()) {
      next.setVisible(false);
      back.setVisible(false);
      finish.setVisible(true);
    }
    super.open();
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void buildPageComposite(Composite c) {
    // The page area fills the space between the bottom of the title band and the top of the button
    // bar. The StackLayout shows only its topControl, which flipToPage sets to the current page's
    // composite.
    pagesComposite = new Composite(c, SWT.NONE);
    FormData fd = new FormData();
    fd.top = new FormAttachment(titleComposite, 0);
    fd.bottom = new FormAttachment(buttonComposite, 0);
    fd.left = new FormAttachment(0, 0);
    fd.right = new FormAttachment(100, 0);
    pagesComposite.setLayoutData(fd);
    pagesComposite.setLayout(pagesStack);
  }


  /**
   * {@inheritDoc}
   * 
   * - the title and description are actually part of the composite
   */
  @Override
  public void buildTitleBar(Composite c) {
    FontData fd = wizardShell.getDisplay().getSystemFont().getFontData()[0];
    if (titleFont == null) {
      // make the title font bold
      fd.setStyle(SWT.BOLD);
      titleFont = new Font(wizardShell.getDisplay(), fd);
      wizardShell.addDisposeListener(new DisposeListener() {
        public void widgetDisposed(DisposeEvent e) {
          if (titleFont != null)
            titleFont.dispose();
        };
      });
    }// build title composite
    titleComposite = new Composite(c, SWT.NONE);
    titleComposite.addPaintListener(new PaintListener() {

      public void paintControl(PaintEvent e) {
        paint(e);
      }
    });
    lblHTitle = new Label(titleComposite, SWT.WRAP);
    lblHTitle.setFont(titleFont);

    // These labels stay in the layout only as size references. BCSActionUtil.getPanelHeight
    // receives them together with the text, and its result sizes and positions the painted band.
    lblHDescription = new Label(titleComposite, SWT.WRAP);
    // the title and description are painted directly, not shown as labels
    lblHTitle.setVisible(false);
    lblHDescription.setVisible(false);

    // set correct bg color
    if (!SwtUtils.usingHighContrast()) {
      titleComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
      lblHTitle.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
      lblHDescription.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
    }

    FormLayout flayout = new FormLayout();
    flayout.marginWidth = 10;
    flayout.marginHeight = 10;

    titleComposite.setLayout(flayout);

    // At this point the title, description and subtitle are still null, so the band keeps the
    // FormData default height until a setter supplies text.
    setTitleBarSize();

    FormData fdd1 = new FormData();
    fdd1.left = new FormAttachment(0, 0);
    fdd1.top = new FormAttachment(0, 0);
    fdd1.right = new FormAttachment(100, 0);
    lblHTitle.setLayoutData(fdd1);

    FormData fdd2 = new FormData();
    fdd2.left = new FormAttachment(0, 0);
    fdd2.top = new FormAttachment(lblHTitle, 0);
    fdd2.right = new FormAttachment(100, 0);
    fdd2.bottom = new FormAttachment(100, 0);
    lblHDescription.setLayoutData(fdd2);
  }

  @Override
  public void setNotUsingTheme(boolean isNotUsingTheme) {
    super.setNotUsingTheme(isNotUsingTheme);
    setTitleBarSize();
  }

  /**
   * The band height is computed in steps. Because fdd.height starts at SWT.DEFAULT (-1), any
   * measured total exceeds it. For example, a title extent of 16+4 and a two-line description of
   * 30 give 50, and 20 more makes 70.
   */
  private void setTitleBarSize() {
    FormData fdd = new FormData();
    fdd.top = new FormAttachment(0, 0);
    fdd.left = new FormAttachment(0, 0);
    fdd.right = new FormAttachment(100, 0);

    if (wizardTitle != null && descriptionText != null && titleFont != null) {
      Point wizardTitleExtent;
      Point descriptionTextExtent;
      GC gc = new GC(titleComposite);
      gc.setFont(wizardShell.getDisplay().getSystemFont());
      // DRAW_DELIMITER makes line breaks in the description count, so a multi-line description
      // measures taller.
      descriptionTextExtent = gc.textExtent(descriptionText, SWT.DRAW_DELIMITER);
      gc.setFont(titleFont);
      wizardTitleExtent = gc.textExtent(wizardTitle);

      wizardTitleExtent.y += 4;
      gc.dispose();
      gc = null;

      if (wizardTitleExtent != null && descriptionTextExtent != null) {
        int totalTitleHeight = wizardTitleExtent.y + descriptionTextExtent.y;
        if (totalTitleHeight > fdd.height)
          fdd.height = totalTitleHeight + 20;
      }
    }

    // Once the title label exists, the height from getPanelHeight for the title replaces the
    // extent-based value above, and any subtitle height is then added to it.
    if (lblHTitle != null && wizardTitle != null)
      fdd.height = BCSActionUtil.getPanelHeight(lblHTitle, wizardTitle);


    if (lblHDescription != null && subTitle != null) {
      int subTitleHeight = BCSActionUtil.getPanelHeight(lblHDescription, subTitle);
      fdd.height += subTitleHeight;
    }
    titleComposite.setLayoutData(fdd);
    // Relaying out the shell moves the page area, which is attached to the bottom of the title
    // composite.
    wizardShell.layout();
  }



  /**
   * Outside high contrast, fills the client area with a vertical gradient from the GC's current
   * foreground to light grey.
   */
  public void paintBackground(PaintEvent e) {
    if (!SwtUtils.usingHighContrast()) {
      Composite comp = (Composite) e.getSource();
      Rectangle r = comp.getClientArea();

      Color c = new Color(Display.getCurrent(), 238, 238, 238);

      e.gc.setBackground(c);
      e.gc.fillGradientRectangle(r.x, r.y, r.width, r.height, true);
    }
  }

  /**
   * Draws the title band. The fill height is the title height plus the subtitle height, both from
   * getPanelHeight. The title is drawn at (10,6), and the subtitle at 6 pixels below the title
   * height. For example, a title height of 24 and a subtitle height of 18 place the subtitle at
   * y=30 on a 42-pixel band. With neither text set, the height is 0 and nothing is filled.
   */
  public void paint(PaintEvent e) {
    Composite comp = (Composite) e.getSource();
    Rectangle r = comp.getClientArea();

    int wtX = 10, wtY = 6, stX = 10, stY = 6;
    int titleHeight = 0;


    // A null subtitleFont marks the first paint. Both Arial fonts are created together here, and
    // titleFont is replaced by the 13-point bold one.
    if (subtitleFont == null) {
      FontData fdTitle = new FontData("Arial", 13, SWT.BOLD);
      titleFont = new Font(Display.getDefault(), fdTitle);

      FontData fdSubtitle = new FontData("Arial", 11, SWT.NORMAL);
      subtitleFont = new Font(Display.getDefault(), fdSubtitle);
      comp.addDisposeListener(new DisposeListener() {
        public void widgetDisposed(DisposeEvent e) {
          if (subtitleFont != null)
            subtitleFont.dispose();
        }
      });
    }


    Color oldFg = e.gc.getForeground();
    Color oldBg = e.gc.getBackground();


    // The gradient runs top to bottom from dark grey (foreground) to near black (background). Both
    // colours are restored right after the fill, before the text is drawn.
    e.gc.setForeground(new Color(Display.getCurrent(), 70, 70, 70));
    e.gc.setBackground(new Color(Display.getCurrent(), 17, 17, 17));

    if (lblHTitle != null && wizardTitle != null)
      titleHeight = BCSActionUtil.getPanelHeight(lblHTitle, wizardTitle);

    if (lblHDescription != null && subTitle != null) {
      stY = titleHeight + 6;
      int subTitleHeight = BCSActionUtil.getPanelHeight(lblHDescription, subTitle);
      titleHeight += subTitleHeight;
    }

    e.gc.fillGradientRectangle(0, 0, r.width, titleHeight, true);

    e.gc.setForeground(oldFg);
    e.gc.setBackground(oldBg);

    e.gc.setFont(titleFont);
    e.gc.setForeground(new Color(Display.getCurrent(), 255, 255, 255));
    if (wizardTitle != null) {
      // Drawing with transparency lets the gradient show behind the white text.
      e.gc.drawString(wizardTitle, wtX, wtY, true);
    }

    if (subTitle != null) {
      e.gc.setFont(subtitleFont);
      e.gc.setForeground(new Color(Display.getCurrent(), 255, 255, 255));
      e.gc.drawString(subTitle, stX, stY, true);
    }
    e.gc.setForeground(oldFg);

    // restore previous font
    e.gc.setFont(comp.getFont());
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void buildButtonBar(final Composite composite) {
    buttonComposite = new Composite(composite, SWT.NONE);
    Color bgColor = new Color(Display.getCurrent(), 238, 238, 238);
    // The light grey is passed through BCSActionUtil.getAccessibleBackgroundColor, which picks the
    // colour actually used.
    buttonComposite.setBackground(BCSActionUtil.getAccessibleBackgroundColor(composite, bgColor));
    FormData fdd = new FormData();
    fdd.bottom = new FormAttachment(100, 0);
    fdd.left = new FormAttachment(0, 0);
    fdd.right = new FormAttachment(100, 0);
    buttonComposite.setLayoutData(fdd);

    // The separator sits directly on top of the button bar because its bottom is attached to
    // buttonComposite.
    Label label = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
    fdd = new FormData();
    fdd.bottom = new FormAttachment(buttonComposite, 0);
    fdd.left = new FormAttachment(0, 0);
    fdd.right = new FormAttachment(100, 0);
    label.setLayoutData(fdd);

    back = new Button(buttonComposite, SWT.PUSH | SWT.FLAT);
    back.setText(Messages.back);
    back.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Moves one page back. flipToPage then re-reads the new page's
        // canGoBack/canGoNext/canFinish to enable the buttons.
        flipBackOnePage();
      }
    });
    next = new Button(buttonComposite, SWT.PUSH | SWT.FLAT);
    next.setText(Messages.next);
    // Starts disabled; open and flipToPage enable it according to the current page.
    next.setEnabled(false);

    finish = new Button(buttonComposite, SWT.PUSH | SWT.FLAT);
    finish.setText(Messages.finish);
    finish.pack();

    buttonComposite.pack();
    buttonComposite.layout();

    finish.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        handleFinish();
      }
    });


    cancel = new Button(buttonComposite, SWT.PUSH | SWT.FLAT);
    cancel.setText(Messages.cancel);
    cancel.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Cancel disposes the shell without calling the finish listeners, so they receive no
        // result.
        closeWizard();
      }
    });

    // Measures every button label in the system font to find the widest. For example, if the
    // widest label is 40 pixels, max becomes 60 and the minimum shell width becomes 4*60+85 = 325.
    GC gc = new GC(buttonComposite);
    gc.setFont(wizardShell.getDisplay().getSystemFont());
    Point ptNext = gc.textExtent(Messages.next);
    Point ptBack = gc.textExtent(Messages.back);
    Point ptFinish = gc.textExtent(Messages.finish);
    Point ptCancel = gc.textExtent(Messages.cancel);

    int max = ptNext.x;
    if (ptBack.x > max) {
      max = ptBack.x;
    }
    if (ptFinish.x > max) {
      max = ptFinish.x;
    }
    if (ptCancel.x > max) {
      max = ptCancel.x;
    }
    max += 20;
    gc.dispose();
    gc = null;

    FormLayout flayout = new FormLayout();
    flayout.marginHeight = 10;
    flayout.marginWidth = 10;
    buttonComposite.setLayout(flayout);

    // The buttons are chained right to left, 10 pixels apart: Cancel at the right edge, then
    // Finish, Next and Back, so they read Back, Next, Finish, Cancel.
    fdd = new FormData();
    fdd.right = new FormAttachment(100, -10);
    fdd.top = new FormAttachment(0, 0);
    cancel.setLayoutData(fdd);

    fdd = new FormData();
    fdd.right = new FormAttachment(cancel, -10);
    fdd.top = new FormAttachment(0, 0);
    finish.setLayoutData(fdd);

    fdd = new FormData();
    fdd.right = new FormAttachment(finish, -10);
    fdd.top = new FormAttachment(0, 0);
    next.setLayoutData(fdd);

    fdd = new FormData();
    fdd.right = new FormAttachment(next, -10);
    fdd.top = new FormAttachment(0, 0);
    back.setLayoutData(fdd);

    int minwidth = max * 4 + 85;
    Point shellsize = getShell().getSize();
    // The shell is only ever widened here, never narrowed. getShell already returns the shell
    // because the base constructor creates it before the build methods run.
    if (shellsize.x < minwidth) {
      shellsize.x = minwidth;
      getShell().setSize(shellsize);
    }
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void closeWizard() {
    wizardShell.dispose();
  }

  /**
   * flipToPage calls this after every page change. Only a page with a scrolled page, and only on
   * its first showing, triggers the resize logic below.
   */
  @Override
  public void layoutControls() {
    // layout the composite itself
    pagesComposite.layout();

    ICTWizardPage currentPageObj = pages.get(currentPage);

    if (currentPageObj == null || currentPageObj.getScrolledPage() == null) {
      return;
    } else {
      // The page's flag records that the initial sizing was done, so returning to this page later
      // keeps the user's current shell size.
      if (currentPageObj.isInitialScrolledLayout()) { // only set the size at the first time
        // page shows up
        return;
      } else {
        // set up the page, and recalculate the wizard size so that the whole page is shown
        currentPageObj.setInitialScrolledLayout(true);
      }
    }
    Point pToCurrentPage = currentPageObj.getScrolledPage().getBody().computeSize(-1, -1);

    Rectangle currentRect = getShell().getBounds();
    Rectangle pageRect = currentPageObj.getScrolledPage().getBounds();

    // The shell grows by however much the body's preferred size exceeds the scrolled page's
    // current bounds. For example, with a 500x500 shell, page bounds of 480x300 and a body needing
    // 600x350, the shell becomes 620x550.
    if (pageRect.width < pToCurrentPage.x) {
      pToCurrentPage.x = currentRect.width + (pToCurrentPage.x - pageRect.width);
    } else {
      pToCurrentPage.x = currentRect.width;
    }

    if (pageRect.height < pToCurrentPage.y) {
      pToCurrentPage.y = currentRect.height + (pToCurrentPage.y - pageRect.height);
    } else {
      pToCurrentPage.y = currentRect.height;
    }

    Rectangle screenRect = Display.getDefault().getClientArea();


    // The shell is capped at the screen client area minus 10; the scrolled page then scrolls the
    // rest.
    if (screenRect.width < pToCurrentPage.x) {
      // screen is too small, just make the size to be the full size, and add scroll bar
      pToCurrentPage.x = screenRect.width - 10;
    }

    if (screenRect.height < pToCurrentPage.y) {
      pToCurrentPage.y = screenRect.height - 10;
      // When the height is capped, the width gains the vertical scroll bar's width so the bar does
      // not cover the content.
      pToCurrentPage.x += currentPageObj.getScrolledPage().getVerticalBar().getSize().x;// leave
                                                                                        // space for
                                                                                        // the
                                                                                        // scroll bar
    }


    if (pToCurrentPage.x != currentRect.width || pToCurrentPage.y != currentRect.height) {
      // if the size has to be changed, just do it before showing the shell
      getShell().setSize(pToCurrentPage);
    }

    // From here on, pToCurrentPage is reused. Its x is rewritten to the new location, while its y
    // still holds the new height until it is reassigned below.
    Point locationP = getShell().getLocation();

    // A shell that would run past the right edge is moved left. For example, on a 1280-wide
    // screen, a 620-wide shell at x=800 overflows (1420), so x becomes 1280-630 = 650, with a
    // floor of 0. The vertical case works the same way.
    if (locationP.x + pToCurrentPage.x > screenRect.width) {
      pToCurrentPage.x = (screenRect.width - (pToCurrentPage.x + 10));
      if (pToCurrentPage.x < 0) {
        pToCurrentPage.x = 0;
      }
    } else {
      pToCurrentPage.x = locationP.x;
    }

    if (locationP.y + pToCurrentPage.y > screenRect.height) {
      pToCurrentPage.y = (screenRect.height - (pToCurrentPage.y + 10));
      if (pToCurrentPage.y < 0) {
        pToCurrentPage.y = 0;
      }
    } else {
      pToCurrentPage.y = locationP.y;
    }
    if (pToCurrentPage.x != locationP.x || pToCurrentPage.y != locationP.y) {
      getShell().setLocation(pToCurrentPage);
    }
  }

  /**
   * Query current page for final response
   */
  @Override
  protected void handleFinish() {
    // If the current page's preHandleFinish returns false, the wizard stays open and no finish
    // listener is called.
    if (preHandleFinish()) {
      super.handleFinish();
    }
  }

  private boolean preHandleFinish() {

    return pages.get(currentPage).preHandleFinish();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void preparePage(ICTWizardPage page) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setCanGoBack(boolean b) {
    // These three are the callbacks BaseWizard uses from open (all false) and from flipToPage (the
    // page's answers). They rely on the buttons built in buildButtonBar.
    back.setEnabled(b);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setCanGoNext(boolean b) {
    next.setEnabled(b);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setCanFinish(boolean b) {
    finish.setEnabled(b);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getInitParameters() {
    return initParameters;
  }

  /**
   * paint draws only the title and subtitle; the description text enters only setTitleBarSize's
   * extent measurement.
   */
  public void setDescription(String descriptionText) {
    this.descriptionText = descriptionText;
    if (lblHDescription != null)
      lblHDescription.setText(descriptionText);

    setTitleBarSize();
    // Redraws the band so the paint listener draws it again with the new height.
    titleComposite.redraw();
  }

  public Font getTitleFont() {
    return titleFont;
  }

  public String getWizardTitle() {
    return wizardTitle;
  }

  public String getWizardWindowTitle() {
    return wizardWindowTitle;
  }

  public void setWizardTitle(String wizardTitle) {
    // The title is painted by paint, so the label text is kept only for measuring.
    this.wizardTitle = wizardTitle;
    if (lblHTitle != null)
      lblHTitle.setText(wizardTitle);

    setTitleBarSize();
    titleComposite.redraw();
  }


  public void setWizardWindowTitle(String title) {
    this.wizardWindowTitle = title;
    // Replaces the window text that the base constructor set from getText.
    wizardShell.setText(title);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean pagesBefore() {
    if (currentPage > 0) {
      return true;
    }

    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean pagesAfter() {
    if (currentPage < pages.size() - 1) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Display getDisplay() {
    return wizardShell.getDisplay();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setImages(Image[] images) {
    wizardShell.setImages(images);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setSize(int width, int height) {
    wizardShell.setSize(width, height);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getCurrentPageIndex() {
    return currentPage;
  }

  public Image getWizardTitleLeft() {
    return wizardTitleLeft;
  }

  public void setWizardTitleLeft(Image wizardTitleLeft) {
    this.wizardTitleLeft = wizardTitleLeft;
  }


  /**
   * Hide the next button and show the finish button
   */
  public void setButtonVisibility() {
    // Back keeps its visibility, and Finish is not re-enabled here; its enabled state still
    // follows setCanFinish.
    next.setVisible(false);
    finish.setVisible(true);
  }

  public String getSubtitle() {
    return subTitle;
  }

  public void setSubtitle(String subTitle) {
    this.subTitle = subTitle;
    // Recomputes and applies the band height. The subtitle itself is drawn on the next paint of
    // the title composite.
    setTitleBarSize();
  }

}
