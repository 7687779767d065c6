package com.ibm.designer.domino.xsp.util;

import com.ibm.commons.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Composite holding a Text plus up and down arrow buttons. The value lives only as the Text's
 * string, so every read parses it back.
 */
public class Spinner extends Composite {

  Text            text;
  Button          up, down;
  int             minimum, maximum;
  final static int BUTTON_WIDTH = 16;

  /**
   * Create a new instance of the receiver with the given parent and style.
   *
   * @param parent
   *            the parent of the receiver
   * @param style
   *            the style of the receiver
   */
  public Spinner(final Composite parent, int style) {
    super(parent, style);
    // SINGLE and BORDER are added to the caller's style so the field is always a one-line bordered
    // entry.
    int txtStyle = style | SWT.SINGLE | SWT.BORDER;
    text = new Text(Spinner.this, txtStyle);
    up = new Button(Spinner.this, style | SWT.ARROW | SWT.UP);
    down = new Button(Spinner.this, style | SWT.ARROW | SWT.DOWN);
    text.addListener(SWT.Verify, new Listener() {
      @Override
      public void handleEvent(Event event) {
        verify(event);
      }
    });
    text.addListener(SWT.Traverse, new Listener() {
      @Override
      public void handleEvent(Event event) {
        traverse(event);
      }
    });
    // Modify fires after the change, so verify here can only flag doit, not undo the edit. Events
    // without text are skipped.
    text.addListener(SWT.Modify, new Listener() {
      @Override
      public void handleEvent(Event event) {
        if (event.text != null) {
          verify(event);
          Spinner.this.text.setText(event.text);
        }
      }
    });

    up.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        up();
      }
    });
    down.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        down();
      }
    });
    addListener(SWT.Resize, new Listener() {
      @Override
      public void handleEvent(Event event) {
        resize();
      }
    });

    addListener(SWT.FocusIn, new Listener() {
      @Override
      public void handleEvent(Event event) {
        focusIn();
      }
    });

    // Range starts at 0..9999, and the Text is seeded with "0" so getSelection can parse it from
    // the start.
    minimum = 0;
    maximum = 9999;
    setSelection(minimum);

  }

  /**
   * Returns 0 for an empty field where getSelection would throw. Other non-numeric text still
   * throws.
   */
  public int getValue() {
    int v;
    String txt = text.getText();
    if (StringUtil.isEmpty(txt)) {
      v = 0;
    } else {
      v = Integer.parseInt(txt);
    }
    return v;
  }

  /**
   * Verify that the text is a valid number. If not reject the operation.
   * Implementation for Event.Verify
   *
   * @param event
   *            the key or modify text that would change the text
   */
  void verify(Event event) {
    // The inserted text must parse on its own before the whole result is checked, so pasted text
    // such as "1a" is rejected. Only the maximum is enforced while typing; the minimum is applied
    // by setSelection.
    try {
      int value = Integer.parseInt(event.text);
      StringBuffer stringBuffer = new StringBuffer(text.getText());
      // Builds the text as it would look after the edit: with "12", typing "3" at 2..2 gives
      // "123", which is then compared with the maximum.
      stringBuffer.replace(event.start, event.end, event.text);
      value = Integer.parseInt(stringBuffer.toString());
      if (value > getMaximum()) {
        event.doit = false;
      }
    } catch (NumberFormatException ex) {
      // Deleting gives an empty event.text, which fails to parse. DEL and BS are let through so
      // digits can be erased. The field may then be empty.
      if (event.keyCode == SWT.DEL || event.keyCode == SWT.BS) {
        event.doit = true;
      } else {
        event.doit = false;
      }
    }
  }

  /**
   * Check for spin events. Implementation for Event.Traverse.
   *
   * @param event
   *            the key or traverse event
   */
  void traverse(Event event) {
    // The arrow keys are taken over as spin steps, and detail is set to TRAVERSE_NONE so focus
    // stays in the Text.
    switch (event.detail) {
    case SWT.TRAVERSE_ARROW_PREVIOUS:
      // traverse up
      if (event.keyCode == SWT.ARROW_UP) {
        event.doit = true;
        event.detail = SWT.TRAVERSE_NONE;
        up();
      }
      break;
    case SWT.TRAVERSE_ARROW_NEXT:
      // traverse down
      if (event.keyCode == SWT.ARROW_DOWN) {
        event.doit = true;
        event.detail = SWT.TRAVERSE_NONE;
        down();
      }
      break;
    }
  }

  /**
   * Called when up button is selected. Check for range. If within current
   * range, leave focus in text.
   */
  void up() {
    // Clamping in setSelection keeps the value at the maximum. Listeners are notified even when
    // the value did not change.
    setSelection(getValue() + 1);
    notifyListeners(SWT.Selection, new Event());
  }

  /**
   * Called when down button is selected. Check for range. If within current
   * range, leave focus in text.
   */
  void down() {
    setSelection(getValue() - 1);
    notifyListeners(SWT.Selection, new Event());
  }

  /**
   * Called when the Spinner gets focus. We set focus to the Text so the
   * user can Input digits immediately.
   */
  void focusIn() {
    text.setFocus();
  }

  /**
   * Set the font of the Spinner. This also takes care of setting the font
   * for the Text of the Spinner since this actually displays the value.
   *
   * @param font
   *            the font being set
   */
  @Override
  public void setFont(Font font) {
    super.setFont(font);
    text.setFont(font);
  }

  /**
   * Set the current value of the Spinner. If value is out of range it is
   * adjusted to nearest range value.
   *
   * @param selection
   *            the value being set
   */
  public void setSelection(int selection) {
    // Clamps to [minimum, maximum]. For example, with 0..9999, 10000 becomes 9999 and -1 becomes
    // 0.
    if (selection < minimum)
      selection = minimum;
    else if (selection > getMaximum())
      selection = getMaximum();
    text.setText(String.valueOf(selection));
    // Selects the whole value so the next digit typed replaces it, and moves focus into the Text.
    text.selectAll();
    text.setFocus();
  }

  /**
   * Returns the current value of the Spinner.
   *
   * @returns int
   */
  public int getSelection() {
    // Throws NumberFormatException if the field is empty, for example after backspacing
    // everything.
    return Integer.parseInt(text.getText());
  }

  /**
   * Sets the maximum of the Spinner range.
   *
   * @param maximum
   *            the new range maximum
   */
  public void setMaximum(int maximum) {
    // Lowering the maximum does not clamp the value already shown.
    checkWidget();
    this.maximum = maximum;
    resize();
  }

  /**
   * Returns the maximum of the Spinner range.
   *
   * @returns int
   */
  public int getMaximum() {
    return maximum;
  }

  /**
   * Sets the minimum of the Spinner range.
   *
   * @param minimum
   *            the new range minimum
   */
  public void setMinimum(int minimum) {
    // The current value is not re-clamped, and nothing checks minimum <= maximum.
    this.minimum = minimum;
  }

  /**
   * Returns the minimum of the Spinner range.
   *
   * @returns int
   */
  public int getMinimum() {
    return minimum;
  }

  /**
   * The widget is being resized. re-calculate the widget dimensions and
   * position the child components.
   */
  void resize() {
    // Lays out from the preferred size, not the actual client area. The buttons split the height,
    // so with an odd height one pixel row is left between them.
    Point size = computeSize(-1, -1);
    int width = size.x - BUTTON_WIDTH;
    int height = size.y / 2;
    text.setBounds(0, 0, width, size.y);
    up.setBounds(width, 0, BUTTON_WIDTH, height);
    down.setBounds(width, size.y - height, BUTTON_WIDTH, height);
  }

  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    // Width is always sized for four digits, "9999", whatever the maximum is. The GC is disposed
    // right away to release its native resource.
    GC gc = new GC(text);
    Point extent = gc.textExtent(String.valueOf(9999));
    gc.dispose();
    Point textSize = text.computeSize(extent.x, extent.y);

    int w = textSize.x + BUTTON_WIDTH;
    int h = textSize.y;
    // A hint of -1 (SWT.DEFAULT) keeps the computed size; any other hint replaces it directly.
    if (wHint != -1)
      w = wHint;
    if (hHint != -1)
      h = hHint;
    return new Point(w, h);
  }

  /**
   * Follows the SWT convention: a null listener is an error, and the typed listener is wrapped so
   * up and down notifications reach it.
   */
  public void addSelectionListener(SelectionListener listener) {
    if (listener == null) {
      throw new SWTError(SWT.ERROR_NULL_ARGUMENT);
    }
    addListener(SWT.Selection, new TypedListener(listener));
  }

  public Text getTextControl() {
    return text;
  }

}
