package com.ibm.xsp.rcp.moz.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

    /**
     * Alert dialog showing a message together with an optional check box.
     */
    public class AlertCheckDialogEx extends Dialog
    {
        /**
         * Message area minimum width in dialog units.
         */
        private static final int MINIMUM_MESSAGE_AREA_WIDTH = 300;

        /**
         * Message area minimum height in dialog units.
         */
        private static final int MINIMUM_MESSAGE_AREA_HEIGHT = 50;

        private String text;

        private String title;

        private Button check;

        private Button okButton;

		private boolean bCheckValue;
		private String	checkText;
		
		private boolean result;
        /**
         * Returns the text.
         * 
         * @return String
         */
        public String getText()
        {
            return text;
        }

        /**
         * Sets the text.
         * 
         * @param text
         *            The text to set
         */
        public void setText(String text)
        {
            this.text = text;
        }

        /**
         * Constructor for AlertCheckDialogEx.
         * 
         * @param parent
         *            parent shell
         * @param title
         *            dialog title
         * @param text
         *            dialog text
         * @param checkValue
         *            whether to check the check box by default
         * @param checkText
         *            check box text
         */
        public AlertCheckDialogEx(Shell parent, String title, String text, boolean checkValue, String checkText)
        {
            super(parent);
    		this.title = title;
            this.text = text;
            this.bCheckValue = checkValue;
            this.checkText = checkText;
        }

        /**
         * Returns the check state.
         * 
         * @return boolean check
         */
        public boolean getCheckValue()
        {
            return bCheckValue;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
         */
        protected Control createDialogArea(Composite parent)
        {
            parent.getShell().setText(title);
            
            GC gc = new GC(getParentShell());
            gc.setFont(parent.getFont());
            FontMetrics fontMetrics = gc.getFontMetrics();

            gc.dispose();
            parent.setLayout(new GridLayout());

            GridData data = new GridData();

            // A null text throws here, so callers must pass an empty string when no message is
            // wanted; an empty message produces no text area at all.
            if (this.text.length() > 0)
            {
                data.horizontalAlignment = GridData.BEGINNING;
                data.verticalAlignment = GridData.FILL;

                // Set the message area height hint based on how many rows we think we
                // need to show.
                data.heightHint = Dialog.convertVerticalDLUsToPixels(fontMetrics, MINIMUM_MESSAGE_AREA_HEIGHT);

                // Set the message area width hint that will cause the text widget to
                // wrap the message appropriately
                data.widthHint = Dialog.convertHorizontalDLUsToPixels(fontMetrics, MINIMUM_MESSAGE_AREA_WIDTH);

                // Now create text with these values
                Text messageText = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER);
                
                messageText.setFont(parent.getFont());
                messageText.setText(this.text);
                messageText.setLayoutData(data);
            }

            // Same rule as the message: checkText must be non-null, and an empty string means no
            // check box, leaving bCheckValue at its constructor value.
            if (checkText.length() > 0)
            {
                GridData checkLayoutData = new GridData();
                checkLayoutData.horizontalAlignment = GridData.FILL;
                checkLayoutData.verticalAlignment = GridData.FILL;

                // Let the check widget take any available horizontal space.
                checkLayoutData.grabExcessHorizontalSpace = true;

                check = new Button(parent, SWT.CHECK);
                check.setSelection(bCheckValue);

                // Set the dialogFont as default font.
                check.setFont(parent.getFont());
                check.setText(checkText);

                check.setLayoutData(checkLayoutData);

                check.addSelectionListener(new SelectionListener()
                        {

                            public void widgetDefaultSelected(SelectionEvent e)
                            {
                                // Both callbacks copy the selection so getCheckValue reflects the
                                // box even after the dialog is closed and the widget disposed.
                                if (check != null)
                                    bCheckValue = check.getSelection();
                            }

                            public void widgetSelected(SelectionEvent e)
                            {
                                if (check != null)
                                    bCheckValue = check.getSelection();
                            }

                        });

            }

            // Now that the controls have been created remember the current size
            // as the minimum size of this Composite
            Point minSize = parent.getSize();

            // set the location of the dialog
            Rectangle parentShellBnds = parent.getParent().getBounds();
            Rectangle thisBnds = parent.getBounds();
            // Places the dialog one sixth of the way into the parent's bounds, e.g. a parent at x
            // 100 with width 600 gives x 200.
            thisBnds.x = parentShellBnds.x+parentShellBnds.width/6;
            thisBnds.y = parentShellBnds.y+parentShellBnds.height/6;
            parent.setBounds(thisBnds);
            
            // listen to the re-size dialog event
            final Point minimumSize = minSize;
            parent.addControlListener(new ControlAdapter()
            {
                /*
                 * (non-Javadoc)
                 * 
                 * @see org.eclipse.swt.events.ControlAdapter#controlResized(org.eclipse.swt.events.ControlEvent)
                 */
                public void controlResized(ControlEvent e)
                {
                    Point currentSize = parent.getSize();
                    // Either dimension under the minimum snaps both back to the saved size,
                    // undoing the whole resize.
                    if(currentSize.x<minimumSize.x || currentSize.y<minimumSize.y) {
                    	parent.setSize(minimumSize);
                    }
                }

            });
            
            return parent;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(Composite)
         */
        protected void createButtonsForButtonBar(Composite parent)
        {

            okButton = createButton(parent, IDialogConstants.OK_ID, SWT.getMessage("SWT_OK"), //$NON-NLS-1$
                    true);
            okButton.setFont(parent.getFont());

            GridData buttonLD = new GridData();
            buttonLD.horizontalAlignment = GridData.CENTER;
            // Twice the natural width of the OK button, e.g. a 40 pixel button is given an 80
            // pixel hint.
            buttonLD.widthHint = okButton.computeSize(SWT.DEFAULT,SWT.DEFAULT,true).x*2;
            okButton.setLayoutData(buttonLD);
           
        }

        /**
         * Handle a button press event.
         * 
         * @param buttonId
         */
        protected void buttonPressed(int buttonId)
        {
            // result stays false when the dialog is closed any other way, so isOK distinguishes OK
            // from dismissal.
            if (buttonId == IDialogConstants.OK_ID)
            {
                result = true;
            }

            // Always close this dialog
            close();
        }
        
        public boolean isOK() {
        	return this.result;
        }
    }
