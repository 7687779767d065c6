/*
 * Dialog that asks for a palette profile name, either to name a new profile or to rename an
 * existing one. The constructor loads the existing profile names from the workspace, and each edit
 * in the text box calls validateDialog, which disables OK for an empty name and shows an error for
 * characters other than letters, digits and spaces or for a name already in use. On OK the typed
 * text is kept for getName, and in rename mode the profile is renamed through PaletteProfileUtils.
 */
package com.ibm.designer.domino.xsp.palette;

import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.controls.custom.CustomLabel;
import com.ibm.commons.swt.controls.custom.CustomText;
import com.ibm.commons.swt.data.dialog.SimpleDialog;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class PaletteProfileNameDialog extends SimpleDialog
{		
	private		static final String	RENAME_TITLE;
	private		static final String	NAME_TITLE;
	private		static final String	RENAME_MESSAGE;
	private		static final String	NAME_MESSAGE;
	private		static final String	SPECIAL_CHAR_MESSAGE;
	private		static final String	PROFILE_EXISTS_MESSAGE;
	
	private		CustomText _nameText;

	private		String	_profileName;
	private		String	_newName;
	private		boolean	_isNewProfileDialog;
	private		boolean _isRenameProfileDialog;
	private		String[] _currentProfiles;
	private		String	_currentMessage;

	static
	{
		RENAME_TITLE		= ResourceHandler.getString("PaletteProfileNameDialog.Rename");//$NON-NLS-1$		
		NAME_TITLE			= ResourceHandler.getString("PaletteProfileNameDialog.NewProfile");//$NON-NLS-1$
		RENAME_MESSAGE		= ResourceHandler.getString("PaletteProfileNameDialog.Renametheselectedpaletteprofile");//$NON-NLS-1$
		NAME_MESSAGE		= ResourceHandler.getString("PaletteProfileNameDialog.Specifyanameforthisprofile");//$NON-NLS-1$
		SPECIAL_CHAR_MESSAGE = ResourceHandler.getString("PaletteProfileNameDialog.Namescanonlycontainlettersdigitsa");//$NON-NLS-1$
		PROFILE_EXISTS_MESSAGE = ResourceHandler.getString("PaletteProfileNameDialog.Aprofilewiththisnamealreadyexists");//$NON-NLS-1$
	}
	
	public			PaletteProfileNameDialog(Shell shell, String profileName, boolean isNewProfileDialog, boolean isRenameProfileDialog)
	{
		super(shell);
		setShellStyle(getShellStyle() & ~SWT.RESIZE); // dialog is not resizable
		_profileName = profileName;
		_isNewProfileDialog = isNewProfileDialog;
		_isRenameProfileDialog = isRenameProfileDialog;
		// The name list is read once here, so profiles created after the dialog opens are not
		// checked against.
		_currentProfiles = PaletteProfileUtils.getProfilesNamesArrayFromWorkspace();
	}

	protected void	fillClientArea(Composite parent)
	{
		createNameField(parent);
		// If neither flag is set, no message is set here.
		if( _isNewProfileDialog )
			setMessage(NAME_MESSAGE);
		else if( _isRenameProfileDialog )
			setMessage(RENAME_MESSAGE);
		validateDialog();
	}
	
	protected boolean useScrollableContents()
	{
		return false;
	}
	
	protected void	createNameField(Composite parent)
	{
		CustomLabel label = new CustomLabel(parent, SWT.WRAP, "name.label"); //$NON-NLS-1$
		label.setText(ResourceHandler.getString("PaletteProfileNameDialog.Profilename"));//$NON-NLS-1$
		
		_nameText = new CustomText(parent, SWT.BORDER, "name.editbox"); //$NON-NLS-1$
		GridData gd = SWTLayoutUtils.createGDFillHorizontal();
		gd.widthHint = 300;
		_nameText.setLayoutData(gd);
		if( _isRenameProfileDialog )
		{
			// Pre-filling and selecting the old name lets the first keystroke replace it.
			_nameText.setText(StringUtil.getNonNullString(_profileName));
			_nameText.selectAll();
		}
		_nameText.addModifyListener(new ModifyListener() 
		{
			public void modifyText(ModifyEvent e) 
			{
				validateDialog();
			}
		});
	}
	
	protected boolean performDialogOperation(IProgressMonitor monitor) 
	{
    	// Stored in both modes, so a caller naming a new profile reads the result through getName
    	// after OK.
    	_newName = StringUtil.getNonNullString(_nameText.getText());
		if( _isRenameProfileDialog )
			PaletteProfileUtils.renameProfile(_profileName, _newName);
		
		return true;
	}

	protected void	 validateDialog()
	{
		if( !isDirty() )
			return;
		
		// An empty name only disables OK, with no error message, and the return skips the field
		// checks.
		if( StringUtil.isEmpty( StringUtil.getNonNullString(_nameText.getText())) )
		{
			getButton(Dialog.OK).setEnabled(false);
			return;
		}
		String error = validateFields();
		if( error == null )
		{
			super.validateDialog();
		}
		else
		{
			super.invalidateDialog(error);
		}
	}

	protected String validateFields()
	{
		String newName = StringUtil.getNonNullString(_nameText.getText());
		for( int i=0; i<newName.length(); i++)
		{
			char c = newName.charAt(i);
			// For example "Profile 2" passes, while "my-profile" fails at the '-'.
			if( !Character.isLetterOrDigit(c) && !Character.isSpaceChar(c) )
				return SPECIAL_CHAR_MESSAGE;
		}
		// In new-profile mode, reusing the name given to the constructor is rejected, because the
		// list loop below is skipped when the names match.
		if( StringUtil.equals(_profileName, newName)	&& _isNewProfileDialog)
			return PROFILE_EXISTS_MESSAGE;
		// In rename mode, keeping the original name is allowed; otherwise the loop would find it
		// in the workspace list and reject it.
		if( !StringUtil.equals(_profileName, newName) )
		{
			for( int i=0; i<_currentProfiles.length; i++ )
				if( StringUtil.equals(_currentProfiles[i], newName) )
					return PROFILE_EXISTS_MESSAGE;
		}		
		return null;
	}
	
	/**
	 * Stays null until performDialogOperation has run.
	 */
	public	 String	getName()
	{
		return _newName;
	}
	
	protected boolean needsProgressMonitor()
	{
		return false;
	}
	
	public	String	getDefaultMessage()
	{
		// Any dialog that is not a new-profile dialog gets the rename message.
		return _isNewProfileDialog ? NAME_MESSAGE : RENAME_MESSAGE;
	}
	protected	String	getDialogTitle()
	{
		return _isNewProfileDialog ? NAME_TITLE : RENAME_TITLE;		
	}
	
	 protected Point getInitialSize() 
	 { 
		 // The preferred size is also set as the minimum, so the shell cannot shrink below its
		 // content.
		 Point s= getShell().computeSize( SWT.DEFAULT, SWT.DEFAULT); 
		 getShell().setMinimumSize(s); 
		 return s; 
	 } 

	public void setMessage(String messages, int type) 
	{  
		// Validation runs on each keystroke, so an unchanged message returns early and the title
		// area is not refreshed again.
		if( StringUtil.equals(messages, _currentMessage) )
			return;
		super.setMessage(messages, type);  
		refreshTitleArea();
		_currentMessage = messages; 
	} 
}
