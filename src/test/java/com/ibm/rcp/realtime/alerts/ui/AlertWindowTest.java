package com.ibm.rcp.realtime.alerts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.ui.AlertController2;
import com.ibm.collaboration.realtime.ui.AlertControllerEvent;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.AlertListener;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;
import com.ibm.rcp.realtime.alerts.AlertWindow;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IRegistryProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * P1-09: an alert opens as its settings say, and its controller closes it and hears how it closed.
 */
public class AlertWindowTest {

	@Test
	public void alertWindowOpensAndControllerClosesIt() throws Exception {
		if (RegistryFactory.getRegistry() == null) {
			final IExtensionRegistry registry = RegistryFactory.createRegistry(null, this, this);
			RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
				public IExtensionRegistry getRegistry() {
					return registry;
				}
			});
		}
		if (UiPlugin.getDefault() == null) {
			new UiPlugin();
		}
		AlertSettingsData settings = new AlertSettingsData("/test/alert");
		settings.setAlertWindowType(AlertSettingsData.ALERT_WINDOW_TYPE_STANDARD);
		settings.setAlertWidth(300);
		settings.setAlertHeight(200);
		AlertInfo info = new AlertInfo();
		info.setTitle("Meeting");
		info.setMessage("Starts in 5 minutes");
		final AlertListener[] listener = new AlertListener[1];
		final AlertControllerEvent[] closed = new AlertControllerEvent[1];
		info.setAlertController(new AlertController2() {
			public void setAlertListener(AlertListener l) {
				listener[0] = l;
			}

			public void alertClosed() {
			}

			public void alertClosed(AlertControllerEvent event) {
				closed[0] = event;
			}
		});

		AlertWindow window = AlertWindowFactory.createAlertWindow(settings);
		window.setAlertData(info);
		((DefaultAlertWindow) window).setAlertController(info.getAlertController());
		window.alert();
		Display display = Display.getDefault();
		while (display.readAndDispatch()) {
		}
		Shell shell = ((DefaultAlertWindow) window).getAlertShell();
		assertTrue(shell.isVisible());
		assertEquals("Meeting", shell.getText());
		assertEquals(300, shell.getSize().x);

		listener[0].closeAlert();
		while (display.readAndDispatch()) {
		}
		assertTrue(shell.isDisposed());
		assertEquals(3, closed[0].closeType);
	}
}
