/*
 * Shows a status-bar button whose icon reflects the signature and encryption state held in a
 * NotesStatusData, and posts a command request when the button is clicked. The constructor loads
 * four icons into the plugin's shared image registry and keeps references to them. fill builds the
 * composite, toolbar and button. setStatus accepts only SIG_ENCRYPT_STATUS updates, stores them,
 * and repaints through getImage, which picks the icon from the status value and message. A click
 * sends an ExecuteCommandRequest as XML to the dispatcher service.
 */
package com.ibm.workplace.noteswc.statusbar;

import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.workplace.notes.ipc.common.requests.ExecuteCommandRequest;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

class SigEncryptStatusBarItem extends ContributionItem {
	private Composite m_parent = null;
	private SToolBar m_toolbar = null;
	private SToolItem m_item = null;
	private DropDownSelectionListener m_SelectionListener = null;
	/**
	 * The starting status has value 0 and a null message, so getImage picks the grayed icon until
	 * the first matching setStatus arrives.
	 */
	private NotesStatusData m_status = new NotesStatusData(NotesStatusBarManager.SIG_ENCRYPT_STATUS,0,null,0);

	private static final String ENCRYPT_IMAGE_FILE_NAME = "status_se_encrypted.png"; //$NON-NLS-1$
	private static final String ENCRYPT_IMAGE_FILE_NAME_ONEUI = "status_se_encrypted_oneui.png"; //$NON-NLS-1$
	private Image ENCRYPT_IMAGE = null;
	private static final String SIGNED_IMAGE_FILE_NAME = "status_se_signed.png"; //$NON-NLS-1$
	private static final String SIGNED_IMAGE_FILE_NAME_ONEUI = "status_se_signed_oneui.png"; //$NON-NLS-1$
	private Image SIGNED_IMAGE = null;
	private static final String BOTH_IMAGE_FILE_NAME = "status_se_both.png"; //$NON-NLS-1$
	private static final String BOTH_IMAGE_FILE_NAME_ONEUI = "status_se_both_oneui.png"; //$NON-NLS-1$
	private Image BOTH_IMAGE = null;
	private static final String GRAYED_IMAGE_FILE_NAME = "status_se_grayedout.png"; //$NON-NLS-1$
	private static final String GRAYED_IMAGE_FILE_NAME_ONEUI = "status_se_grayedout_oneui.png"; //$NON-NLS-1$
	private Image GRAYED_IMAGE = null;
	private Image m_image = null;

	/**
	 * Resolved once, when the class loads, and shared by every instance.
	 */
	private static final String TOOLTIP = NotesWcLogger.getResourceString("str.notes.statusbar.signatureorencryption"); //$NON-NLS-1$

	public SigEncryptStatusBarItem(){
		super("Sig_Encrypt_Status"); //$NON-NLS-1$
		loadImages();
		// fill recomputes the image from m_status anyway, so this only gives m_image a value
		// before fill runs.
		m_image = GRAYED_IMAGE;
	}
	private void loadImages()
	{
		ImageRegistry imageRegistry = NoteswcPlugin.getDefault().getImageRegistry();
		// The BOTH key acts as a marker that all four icons are already registered. After the
		// first instance registers them, later instances reuse whichever icon set was chosen then,
		// without checking the theme again.
		if( imageRegistry.get(BOTH_IMAGE_FILE_NAME)==null){
			// OneUI icons are used only when the theme flag is set and the display is not in
			// high-contrast mode.
			boolean useOneUIIcon = NoteswcPlugin.getCurrentTheme().getBoolean("com.ibm.notes.OneUIStatusbarIcons") && ! org.eclipse.swt.widgets.Display.getDefault().getHighContrast();//$NON-NLS-1$
			if (useOneUIIcon) {
				ImageDescriptor imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(BOTH_IMAGE_FILE_NAME_ONEUI);
				// Each descriptor is scaled to a square of iconSize before it is registered. In
				// this branch it is stored under the plain file-name key, so the lookups below
				// work whichever icon set was chosen.
				imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
				imageRegistry.put(BOTH_IMAGE_FILE_NAME, imageDesc);
				imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(ENCRYPT_IMAGE_FILE_NAME_ONEUI);
				imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
				imageRegistry.put(ENCRYPT_IMAGE_FILE_NAME, imageDesc);
				imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(SIGNED_IMAGE_FILE_NAME_ONEUI);
				imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
				imageRegistry.put(SIGNED_IMAGE_FILE_NAME, imageDesc);
				imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(GRAYED_IMAGE_FILE_NAME_ONEUI);
				imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
				imageRegistry.put(GRAYED_IMAGE_FILE_NAME, imageDesc);
			} else {
				ImageDescriptor imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(BOTH_IMAGE_FILE_NAME);
				imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
				imageRegistry.put(BOTH_IMAGE_FILE_NAME, imageDesc);
				imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(ENCRYPT_IMAGE_FILE_NAME);
				imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
				imageRegistry.put(ENCRYPT_IMAGE_FILE_NAME, imageDesc);
				imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(SIGNED_IMAGE_FILE_NAME);
				imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
				imageRegistry.put(SIGNED_IMAGE_FILE_NAME, imageDesc);
				imageDesc = NoteswcPlugin.getDefault().getImageDescriptor(GRAYED_IMAGE_FILE_NAME);
				imageDesc = SActionContributionItem.scale(imageDesc, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
				imageRegistry.put(GRAYED_IMAGE_FILE_NAME, imageDesc);
			}
		}
		// The registry owns these images. The fields only hold references to them, so this class
		// does not dispose them.
		BOTH_IMAGE = imageRegistry.get(BOTH_IMAGE_FILE_NAME);
		ENCRYPT_IMAGE = imageRegistry.get(ENCRYPT_IMAGE_FILE_NAME);
		SIGNED_IMAGE = imageRegistry.get(SIGNED_IMAGE_FILE_NAME);
		GRAYED_IMAGE = imageRegistry.get(GRAYED_IMAGE_FILE_NAME);
	}

	public void fill(Composite parent) {
		m_parent = new Composite(parent, 8388608);
		FillLayout fillLayout = new FillLayout(SWT.HORIZONTAL);
		m_parent.setLayout(fillLayout);
		m_parent.layout(true);

		m_toolbar = new SToolBar(m_parent, 0);
		m_toolbar.setData("class", "statusline"); //$NON-NLS-1$ //$NON-NLS-2$

		m_item = new SToolItem(m_toolbar, SWT.PUSH);
		// setImage does nothing until m_item exists, so this call is what first puts an icon on
		// the button.
		setImage(getImage());

		m_item.setToolTipText(TOOLTIP);
		// Visibility is read from the static flag only at fill time. Later changes to the flag do
		// not reach this toolbar through this code.
		m_toolbar.setVisible(NotesStatusBarManager.s_showNotesStatusBarItems);

		m_SelectionListener = new DropDownSelectionListener(m_parent);
		m_item.addSelectionListener(m_SelectionListener);
	}

	public NotesStatusData getStatus(){
		return m_status;
	}
	public void setStatus(NotesStatusData s){
		// Updates meant for other status controls are ignored, so m_status and the icon stay
		// unchanged.
		if( s.getControlType() != NotesStatusBarManager.SIG_ENCRYPT_STATUS){
			// Discard messages that don't match the type of SigEncryptStatusBarItem
			return;
		}
		m_status = s;
		setImage( getImage() );
	}
	private void setImage(Image image){
		// Before fill, or after the widget is disposed, only m_status and m_image change. The
		// stored status is still used the next time fill runs.
		if( m_item!=null && !m_item.isDisposed()){
			m_item.setImage(image);
			// The same image is set for the normal, disabled and hover states, so the icon never
			// changes on hover or when the button is disabled.
			m_item.setDisabledImage(image);
			m_item.setHotImage(image);
		}
	}
	private Image getImage(){
		// Any nonzero value counts as encrypted. Example: value 1 with message "x" gives BOTH;
		// value 1 with a null message gives ENCRYPT; value 0 with "x" gives SIGNED; value 0 with
		// "" gives GRAYED.
		boolean bEncrypt = m_status.getValue()!=0;
		String sSig = m_status.getMessage();
		if( bEncrypt && sSig!=null && sSig.length()!=0){
			m_image = BOTH_IMAGE;
		} else if( bEncrypt ){
			m_image = ENCRYPT_IMAGE;
		} else if( sSig!=null && sSig.length()!=0){
			m_image = SIGNED_IMAGE;
		} else {
			m_image = GRAYED_IMAGE;
		}
		return m_image;
	}
	private static class DropDownSelectionListener extends SelectionAdapter {

		public DropDownSelectionListener(final Composite dropParent) {
		}

		@Override
		public void widgetSelected(final SelectionEvent event) {
			// The request uses command id 0 and carries the single parameter
			// show_signencr_dlg=true. It is serialized to XML and handed to the dispatcher
			// singleton's postMessage.
			int cmd = 0;
			ExecuteCommandRequest exCmd = new ExecuteCommandRequest(cmd);
			exCmd.addParameter("show_signencr_dlg", "true");
			String request = exCmd.toXmlString();

			//Send message to execute command
			com.ibm.workplace.noteswc.ipc.NotesDispatcherService.getInstance().postMessage(request);
		}
	}
}
