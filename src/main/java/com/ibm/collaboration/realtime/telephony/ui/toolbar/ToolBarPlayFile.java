/*
 * Lets the user pick a WAV file and plays it into the current call through the call's video
 * player. If playback fails, an error dialog naming the file is shown.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class ToolBarPlayFile extends CallAction 
{
    private static final Logger _logger = Logger.getLogger(ToolBarPlayFile.class.getPackage().getName());
    
    public void run() 
    {
        FileDialog fileDlg = new FileDialog(getControlShell(), SWT.OPEN);
        fileDlg.setFilterExtensions(new String[] { "*.wav" });
        
        // open returns null when the dialog is cancelled, and in that case nothing is played.
        String filePath = fileDlg.open();

        if (filePath != null) 
        {
            try 
            {    
                getCall().getVideoPlayer().play(filePath);
            } 
            catch (TelephonyServiceException e) 
            {
                // The chosen path is bound into the error message; the exception itself is only
                // logged.
                MessageDialog.openError(getControlShell(), Messages.prob_playing_file_title,
                    NLS.bind(Messages.prob_playing_file, filePath));
                        
                _logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    public boolean isVisible() 
    {
        // Always visible; enablement is inherited from CallAction.
        return true;
    }

    public String getToolTipText() 
    {
        return Messages.play_file;
    }
    
    public String getMenuText() 
    {
        return Messages.play_file;
    }
}
