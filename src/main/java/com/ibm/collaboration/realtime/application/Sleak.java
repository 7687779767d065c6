package com.ibm.collaboration.realtime.application;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * A window that counts the graphics resources the display holds, by kind, to find leaks (the
 * display must be made with tracking on). "Snap" keeps the counts; later counts show the change.
 */
public class Sleak {

	/**
	 * Counts at the last Snap, keyed by simple class name; empty until then, so the first Refresh
	 * shows every count as a rise.
	 */
	private Map<String, Integer> snapshot = new TreeMap<String, Integer>();

	public void open() {
		// Must run on a display thread; elsewhere getCurrent returns null.
		final Display display = Display.getCurrent();
		Shell shell = new Shell(display);
		shell.setText("Sleak"); //$NON-NLS-1$
		shell.setLayout(new GridLayout(2, false));
		final List list = new List(shell, SWT.BORDER | SWT.V_SCROLL);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		Button refresh = new Button(shell, SWT.PUSH);
		refresh.setText("Refresh"); //$NON-NLS-1$
		// Refresh compares with the snapshot and leaves it unchanged.
		refresh.addListener(SWT.Selection, e -> show(list, count(display.getDeviceData())));
		Button snap = new Button(shell, SWT.PUSH);
		snap.setText("Snap"); //$NON-NLS-1$
		snap.addListener(SWT.Selection, e -> {
			// Right after a Snap every change is zero, so no changes are shown.
			snapshot = count(display.getDeviceData());
			show(list, snapshot);
		});
		shell.setSize(400, 400);
		shell.open();
	}

	private static Map<String, Integer> count(DeviceData data) {
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		// Null when the display was made without tracking; the list is then empty.
		if (data.objects != null) {
			for (Object o : data.objects) {
				counts.merge(o.getClass().getSimpleName(), 1, Integer::sum);
			}
		}
		return counts;
	}

	private void show(List list, Map<String, Integer> counts) {
		list.removeAll();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			Integer before = snapshot.get(e.getKey());
			// E.g. 12 images now and 9 at the snapshot show "Image: 12 (+3)"; a fall shows as
			// "(-2)". Kinds gone since the snapshot are not listed.
			int change = e.getValue() - (before == null ? 0 : before);
			list.add(e.getKey() + ": " + e.getValue() + (change != 0 ? " (" + (change > 0 ? "+" : "") + change + ")" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		}
	}
}
