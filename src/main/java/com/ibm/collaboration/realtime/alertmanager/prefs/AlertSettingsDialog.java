/*
 * Shows one alert's settings by hosting an AlertManagerPreferencePage built for the given
 * NotifyWindowPreference, and on OK copies that page's control values into the AlertSettingsData.
 * setAlertSettingsData must be called before the dialog is opened, because createDialogArea reads
 * the data's label and hands the data to the page. configureShell adds a title only when data with
 * a label is present. okPressed reads the page's widgets directly, so they must still exist when
 * OK is pressed.
 */
package com.ibm.collaboration.realtime.alertmanager.prefs;

import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AlertSettingsDialog extends Dialog {
    private AlertSettingsData alertSettings;
    private final AlertManagerPreferencePage pp;

    public AlertSettingsDialog(Shell parent, NotifyWindowPreference npw) {
        super(parent);

        // Replaces the inherited shell style with plain dialog trim.
        setShellStyle(SWT.DIALOG_TRIM);

        pp = new AlertManagerPreferencePage(npw);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        if (alertSettings != null && alertSettings.getLabel() != null) {
            newShell.setText(NLS.bind(Messages.alert_settings_title, alertSettings.getLabel()));
        }
    }

    protected Control createDialogArea(Composite parent) {
        // The label becomes the page's scope; a null alertSettings here throws
        // NullPointerException.
        pp.setScope(alertSettings.getLabel());

        pp.setAlertSettingsData(alertSettings);

        Control control = pp.createContents(parent);

        return control;
    }

    public void setAlertSettingsData(AlertSettingsData alertSettings) {
        this.alertSettings = alertSettings;
    }

    public AlertSettingsData getAlertSettingsData() {
        return alertSettings;
    }

    @Override
    protected void okPressed() {
        // get values from dialog controls and set in the AlertSettingsData
        if (pp.closeAlerts.getSelection()) {
            // The delay is read only when auto-close is checked. Empty text keeps the current
            // duration, and non-integer text makes parseInt throw NumberFormatException before any
            // setter runs.
            if (!"".equals(pp.alertDelay.getText())) {
                alertSettings.setAlertDuration(Integer.parseInt(pp.alertDelay.getText()));
            }
        }

        alertSettings.setAlertWidth(pp.cornerPicker.getWidth());
        alertSettings.setAlertHeight(pp.cornerPicker.getHeight());
        alertSettings.setAlertEdgePadding(pp.cornerPicker.getEdgePadding());
        alertSettings.setAlertCorner(pp.cornerPicker.getCorner());
        alertSettings.setAlertTransitionEffect(pp.getTransition());
        // Index 0 stores "standard"; any other index stores "lessObtrusive".
        alertSettings.setAlertWindowType(pp.windowType.getSelectionIndex() == 0 ? "standard" : "lessObtrusive");

        alertSettings.setBringToFront(pp.bringWindowToFront.getSelection());
        alertSettings.setFlashWindow(pp.flashTaskbar.getSelection());
        alertSettings.setCloseAlerts(pp.closeAlerts.getSelection());

        // The base method closes the dialog with the OK return code, so every setter above has run
        // by then.
        super.okPressed();
    }

}
