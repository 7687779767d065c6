/*
 * Drives a real workbench through a screen capture started from a chat window. The JUnit entry
 * runs the nested Scenario in a JVM of its own and expects a zero result. Scenario logs alice in
 * and signs bob in as a second session, then opens a conversation with bob. It finds the chat
 * window's Screen Capture tool item, runs its action and posts mouse events that drag out a
 * region. Once the capture window appears, it checks that selecting Copy replaces the clipboard's
 * text while deselecting Copy leaves it alone. The recursive item helper finds tool items in a
 * control tree by tool tip or contribution id.
 */
package com.ibm.collaboration.realtime.chatwindow;

import static com.ibm.xsp.rcp.PackedWorkbench.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.telephony.ui.TypedNumberCallTest;
import com.ibm.xsp.rcp.PackedWorkbench;

import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import org.junit.Test;

/**
 * In the packed platform's workbench: alice's chat window with bob has the Screen Capture action; a region
 * dragged with the mouse opens in the capture window (ui.widgets.ScreenShotShell), for annotating, copying, saving.
 */
public class ScreenCaptureWorkbenchTest {

	/** The workbench makes its own display, which another test's display of this JVM forbids: a JVM of its own. */
	@Test
	public void regionCapturedFromAChatWindow() throws Exception {
		// Zero is the success result of the separate run; any other value fails this test.
		org.junit.Assert.assertEquals(0, PackedWorkbench.runInOwnJvm(Scenario.class));
	}

	public static class Scenario {
		static {
			// Set in a static block so the users file is known before any scenario code or bundle
			// reads it. The path is relative, so the run must start from the project root.
			System.setProperty("sametime.standin.users", "src/main/launch/users.properties");
		}

		@Test
		public void regionCapturedFromAChatWindow() throws Throwable {
			// Everything below runs inside the workbench callback, with a fresh temporary
			// directory as its workspace. The sign-outs at its end run only if every step before
			// them passes.
			PackedWorkbench.run(Files.createTempDirectory("capture").toFile(), wb -> {
				Object community = TypedNumberCallTest.logIn(wb.bundle("com.ibm.collaboration.realtime.application"));
				// The boolean from spinUntil is asserted, so a log-in not reached within the 10000
				// ms limit fails here rather than at a later step.
				assertTrue("logged in", wb.spinUntil(() -> (Boolean) call(community, "isLoggedIn"), 10000));
				Class<?> rt = wb.type("com.ibm.collaboration.realtime", "com.ibm.collaboration.realtime.internal.sametime.STRtcSessionFactory");
				Object factory = rt.getConstructor().newInstance();
				Object info = call(factory, "getSigninInfo");
				call(info, "setHostName", "localhost");
				call(info, "setSigninName", "bob");
				call(info, "setPassword", (Object) "bob1".toCharArray());
				// bob is a second session on the same server, so alice's conversation has a
				// signed-in peer.
				Object bob = call(factory, "createRtcSession", info);
				call(bob, "signIn");
				assertTrue("bob", wb.spinUntil(() -> (Boolean) call(bob, "isSignedIn"), 5000));
				Class<?> people = wb.type("com.ibm.collaboration.realtime", "com.ibm.collaboration.realtime.people.PeopleUtil");
				// Opening the conversation with bob brings up the chat window whose tool bar is
				// searched next. bob is looked up in alice's community by its id.
				call(call(people, "getPeopleService"), "createConversation", call(people, "getPerson", "bob", call(community, "getId")));
				Display display = Display.getDefault();
				// A one-element array lets the lambda keep the found action from one poll to the
				// next.
				Object[] capture = new Object[1];
				assertTrue("chat window's Screen Capture", wb.spinUntil(() -> {
					for (Shell shell : display.getShells()) {
						// Once an action is found, item is null and the next line keeps the
						// earlier value, so later shells never overwrite it.
						ToolItem item = capture[0] != null ? null : item(shell, "com.ibm.collaboration.realtime.chat.actions.ScreenCaptureAction");
						capture[0] = item != null ? call(item.getData(), "getAction") : capture[0];
					}
					return capture[0] != null;
				}, 10000));
				// Running the action starts the capture tool; the mouse steps below come after it
				// so the tracker is already waiting for the press.
				call(capture[0], "run");
				// the user drags a region from (100, 100) to (300, 250) (the capture tool's tracker runs while the button is down)
				display.setCursorLocation(100, 100);
				// A condition that is never true spins the event loop for a full second, so the
				// cursor move settles before the first event fires.
				wb.spinUntil(() -> false, 1000);
				// Each step is event type, x, y. The drag goes from (100,100) through (200,180) to
				// (300,250), a region 200 by 150 pixels.
				int[][] steps = { { SWT.MouseDown, 100, 100 }, { SWT.MouseMove, 200, 180 }, { SWT.MouseMove, 300, 250 }, { SWT.MouseUp, 300, 250 } };
				for (int i = 0; i < steps.length; i++) {
					final int[] step = steps[i];
					// Steps fire on the display thread at 700, 1400, 2100 and 2800 ms. Timers let
					// the tracker's loop run between them. The final local step is what the lambda
					// captures.
					display.timerExec(700 * (i + 1), () -> {
						Event e = new Event();
						e.type = step[0];
						e.button = 1;
						e.x = step[1];
						e.y = step[2];
						display.post(e);
					});
				}
				Class<?> messages = wb.type("com.ibm.collaboration.realtime.ui", "com.ibm.collaboration.realtime.ui.strings.Messages");
				// The capture window is recognised by the title text read from the Messages
				// class's field, which lives in another bundle.
				String title = (String) messages.getField("screenshotTitle").get(null);
				// The 15 second limit covers the 2.8 seconds of scheduled mouse steps plus the
				// window opening.
				assertTrue("capture window", wb.spinUntil(() -> Arrays.stream(display.getShells()).anyMatch(s -> s.isVisible() && title.equals(s.getText())), 15000));
				// Copy clicked, then another button of its radio group: the tool bar deselects Copy, which must not copy again
				Shell window = Arrays.stream(display.getShells()).filter(s -> title.equals(s.getText())).findFirst().get();
				// The Copy item is matched by its tool tip text.
				ToolItem copy = item(window, (String) messages.getField("tool_copy").get(null));
				Clipboard clipboard = new Clipboard(display);
				// First pass, selected: copying leaves no text on the clipboard, so a null result
				// proves it copied. Second pass, deselected: the preset text must survive.
				// Resetting the text before each pass keeps the two checks independent.
				for (boolean selected : new boolean[] { true, false }) {
					clipboard.setContents(new Object[] { "text" }, new Transfer[] { TextTransfer.getInstance() });
					copy.setSelection(selected);
					// Selection is fired by hand because setSelection alone sends no SWT event.
					copy.notifyListeners(SWT.Selection, new Event());
					assertEquals(selected ? "copied" : "not copied again", selected ? null : "text", clipboard.getContents(TextTransfer.getInstance()));
				}
				// The clipboard holds a native resource and is disposed before the sessions end.
				clipboard.dispose();
				call(bob, "signOut");
				call(community, "logout");
			});
		}

		/** The tool item in that control (a window) whose tool tip or contribution's id is that name, or null. */
		private static ToolItem item(Control control, String name) throws Exception {
			// A control that is not a tool bar contributes no items. Either a tool tip match or an
			// action contribution item whose id matches counts.
			for (ToolItem item : control instanceof ToolBar ? ((ToolBar) control).getItems() : new ToolItem[0]) {
				if (name.equals(item.getToolTipText()) || item.getData() != null
						&& item.getData().getClass().getSimpleName().endsWith("ActionContributionItem") && name.equals(call(item.getData(), "getId"))) {
					return item;
				}
			}
			// The search goes depth-first through composites, and the first match in child order
			// wins.
			for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
				ToolItem found = item(child, name);
				if (found != null) {
					return found;
				}
			}
			return null;
		}
	}
}
