/*
 * Shows an error with a title, a header line and a scrollable read-only message box, with an
 * optional second message appended under a dotted divider. Fields set by the constructors are read
 * later by configureShell and createDialogArea; a null value leaves the matching text unset. Any
 * call to setShellStyle fixes the style to border, close and title and switches open to
 * non-blocking. The height of the initial size grows on Linux and Mac and with larger Windows
 * system fonts.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ErrorDialog extends Dialog{
	
	String title, header, msg, subMsg;
	/**
	 * Inserted between msg and subMsg only when subMsg is non-null.
	 */
	String divider = "\n................................................................. \n";
	
	public ErrorDialog(Shell parentShell) {
		super(parentShell);
		
	}
	
	public ErrorDialog(Shell parentShell, String title, String header, String msg){
		super(parentShell);
		this.title = title;
		this.header = header;
		this.msg = msg;	
		subMsg = null;
	}
	
	public ErrorDialog(Shell parentShell, String title, String header, String msg, String subMsg){
		super(parentShell);
		this.title = title;
		this.header = header;
		this.msg = msg;
		this.subMsg = subMsg;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setBackground(parent.getBackground());
		
		GridLayout gLayout = new GridLayout();
		gLayout.verticalSpacing = 15;		
		gLayout.numColumns = 1;
		area.setLayout(gLayout);
		area.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//create header label
		Label headerLb = new Label(area, SWT.NONE);
		if(header != null) headerLb.setText(header);
		headerLb.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//create message text to contain msg
		Text msgTxt = new Text(area, SWT.MULTI  | SWT.V_SCROLL | SWT.WRAP
				| SWT.READ_ONLY | SWT.BORDER );
		msgTxt.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		StringBuffer sBuffer = new StringBuffer();
		if(msg != null) sBuffer.append(msg);
		if(subMsg != null) {
			sBuffer.append(divider).append(subMsg);
		}
		// With both msg and subMsg null, the text box is left without text.
		if(sBuffer.length() != 0) msgTxt.setText(sBuffer.toString());
		GridData gData = new GridData(GridData.FILL_BOTH);
		gData.widthHint = 120;
		gData.heightHint = 90;
		msgTxt.setLayoutData(gData);
		
		// The area is sized and laid out at once, then the shell is redrawn and forceActive and
		// forceFocus bring it to the front with keyboard focus.
		area.pack();
		area.layout();
		
		parent.redraw();
		parent.getShell().redraw();
		parent.getShell().forceActive();
		parent.getShell().forceFocus();
		return area;		
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		
		createButton(parent, IDialogConstants.OK_ID, Messages.ok, true);
	}
	
	@Override
	protected void okPressed() {
		// OK only closes the dialog, without calling super.okPressed.
		this.close();
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setImage(ImageUtils.getImage("images/oneUI/ST9_window_title_sametime.png"));  //$NON-NLS-1$
		
		if(title != null) newShell.setText(title);		
	}
	
	@Override
	protected Point getInitialSize() {
		// High-contrast mode uses the size computed by the standard Dialog instead of the fixed
		// size below.
		if(SwtUtils.usingHighContrast()) return super.getInitialSize();
		
		// Width is fixed at 310, and height starts at 230. Linux or Mac adds 30. On Windows, a
		// system font height of 10 or more adds 11, raised to 35 for heights of 11 and 12. So a
		// Windows font of 11 gives 265, a font of 14 gives 241, and 9 or less gives 230.
		int offSet = 0;
		int fontOffSet = 0;
		
		if(OSUtils.isLinux() || OSUtils.isMac()) {
			offSet += 30;
		}
		
		if(OSUtils.isWin32())
		{
			int fontHeight = Display.getCurrent().getSystemFont().getFontData()[0].getHeight();
			
			if(fontHeight > 9)
			{
				if(fontHeight >= 10) {
					fontOffSet = 11;
				}
							
				if(fontHeight > 10) {
					if(fontHeight <= 12) {
						fontOffSet = 35;
					}
				}
			}
		}
		
		return new Point(310,230 + offSet + fontOffSet);		
	}
	
	@Override
	protected void setShellStyle(int newShellStyle) {
		// The requested style is ignored and replaced with border, close and title only, and
		// blocking on open is turned off at the same time.
		super.setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.TITLE);
		this.setBlockOnOpen(false);
	}
	
	/**
	 * Opens a sample dialog on a new display and shell, then dispatches events until that shell is
	 * disposed.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell();
		try {
			shell.setLayout(new GridLayout());
			ErrorDialog ed = new ErrorDialog(shell, 
					"error",
					"can't connect",
					"a;ldskfja;jskadkkkkkkkkkkkkkkkkkkkkkkkkkkkfljgdslfjgs;kjg;fdskjf;akdjf;sadk fc ;ljdljf;lajf ;ak ;j;ldsajfldskjflas k kkkkkkkkkkkkkkkkkk asdkfja;dskfj;af a;dkjf;sajf;jlfkdsjlfaj; fa;skdjf;askj a;dkjf;ajf;  adksj;lajfkjiwerjkfj  alkjfd;asdjfowurlkjdf ;ajf worlejf lsajfouewr", 
					"dslfjsdlfj;sadkjf;asdj;asdjf;asjf;sajfdl;jsa;jds;asjdpfaworewurljflkjwa;fjapo");
			ed.open();
			
			while(!shell.isDisposed()){
				if(!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
			
		}
	}

}
