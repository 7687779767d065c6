/*
 * Builds a five-word en-US dictionary in a temporary directory, points the spell checker at it
 * through system properties and an in-memory preference store, and registers the spell checker
 * with the annotation framework. A StyledText is then annotated, with waitForAnnotations pumping
 * SWT events until the expected marks appear. The same manager is re-run after each change (adding
 * a word to the user dictionary, ignoring a word, changing the text, disabling the provider) to
 * check the marks follow, and a read-only text is checked never to be marked.
 */
package com.ibm.collaboration.realtime.spellchecker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.collaboration.realtime.annotate.AnnotationManager;
import com.ibm.collaboration.realtime.annotate.AnnotationProviderManager;
import com.ibm.collaboration.realtime.annotate.IAnnotationProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * A misspelt word of a text is marked, suggestions are offered, and a word added to the user
 * dictionary is no longer marked.
 */
public class SpellingAnnotationTest {

	@Test
	public void misspeltWordMarkedWithSuggestions() throws Exception {
		File dir = Files.createTempDirectory("spell").toFile();
		// Only these five words are known; "Hello" in the text is accepted, so matching is not
		// case-sensitive, and "42" is never marked.
		Files.write(new File(dir, "en-US.dic").toPath(), Arrays.asList("hello", "world", "the", "word", "send"));
		System.setProperty("com.ibm.rcp.textanalyzer.dictionaries", dir.getPath());
		// The user dictionary is written under this directory, in a per-language subfolder, as
		// checked at the end.
		System.setProperty("com.ibm.rcp.textanalyzer.userdictionaries", new File(dir, "user").getPath());
		final PreferenceStore prefs = new PreferenceStore();
		prefs.setValue(SpellcheckerPlugin.PREF_CHECK_SPELLING, true);
		prefs.setValue(SpellcheckerPlugin.PREF_DICTIONARY, "en-US");
		// The instance is not kept, so it is made for the effect of construction, with
		// getPreferenceStore returning the store above (spell checking on, dictionary en-US).
		new SpellcheckerPlugin() {
			public IPreferenceStore getPreferenceStore() {
				return prefs;
			}
		};
		AnnotationProviderManager.getInstance().addLifecycleManager(new SpellCheckerManager());

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			StyledText text = new StyledText(shell, SWT.MULTI);
			text.setText("Hello wrold, sned 42 the");
			AnnotationManager manager = AnnotationManager.getAnnotationManager(text);
			// Annotation may complete only after events are dispatched, so this waits for the two
			// expected marks instead of reading them at once.
			List<IAnnotationProperties> found = waitForAnnotations(display, manager, 2);
			assertEquals(2, found.size());
			IAnnotationProperties first = found.get(0);
			assertEquals("wrold", first.getModifiedAnnotatedText());
			// "Hello " is 6 characters, so "wrold" spans begin index 6 up to end index 11, with
			// the end exclusive.
			assertEquals(6, first.getModifiedBeginIndex());
			assertEquals(11, first.getModifiedEndIndex());
			SpellingAnnotationProvider.SpellingProperties props =
					(SpellingAnnotationProvider.SpellingProperties) first.getAnnotationProviderProperties();
			assertArrayEquals(new String[] { "world" }, props.getSuggestions("wrold"));
			assertArrayEquals(new String[] { "send" }, ((SpellingAnnotationProvider.SpellingProperties) found.get(1)
					.getAnnotationProviderProperties()).getSuggestions("sned"));

			props.addToDictionary("wrold");
			// Existing marks are removed before re-annotating so the count below reflects only the
			// new result.
			AnnotationManager.removeAllAnnotationsLike(first);
			manager.annotate();
			// "wrold" is now in the user dictionary, leaving only "sned".
			assertEquals(1, manager.getAnnotations().size());
			assertEquals("sned", manager.getAnnotations().get(0).getModifiedAnnotatedText());
			assertTrue(new String(Files.readAllBytes(new File(dir, "user/en-US/user_dictionary.txt").toPath())).contains("wrold"));

			// "Ignore all" clears the word for the session; a read-only text is never marked
			((SpellingAnnotationProvider.SpellingProperties) manager.getAnnotations().get(0).getAnnotationProviderProperties())
					.ignoreAll("sned");
			// "sned" was ignored for the session, so nothing is marked.
			manager.annotate();
			assertTrue(manager.getAnnotations().isEmpty());
			StyledText readOnly = new StyledText(shell, SWT.READ_ONLY);
			readOnly.setText("wrold sned teh");
			AnnotationManager other = AnnotationManager.getAnnotationManager(readOnly);
			other.annotate();
			assertTrue(other.getAnnotations().isEmpty());

			// Only "teh" is marked; "wrold" is still in the user dictionary.
			text.setText("teh wrold");
			manager.annotate();
			assertEquals(1, manager.getAnnotations().size());
			AnnotationProviderManager.getInstance().disableAnnotationProvider(SpellingAnnotationProvider.class);
			manager.annotate();
			// With the provider disabled, annotating the same text leaves no marks.
			assertTrue(manager.getAnnotations().isEmpty());
		} finally {
			// Disposing the shell in finally releases the widgets even when an assertion fails.
			shell.dispose();
		}
	}

	private static List<IAnnotationProperties> waitForAnnotations(Display display, AnnotationManager manager, int n)
			throws InterruptedException {
		// Deadline of 10 s; whatever has been found by then is returned, even fewer than n, and
		// the caller's size assertion reports the shortfall.
		long end = System.currentTimeMillis() + 10000;
		while (manager.getAnnotations().size() < n && System.currentTimeMillis() < end) {
			// Drains every pending SWT event before sleeping, so work queued on the display thread
			// can run.
			while (display.readAndDispatch()) {
			}
			Thread.sleep(20);
			// Re-annotates each round, since one pass may not yet find every mark.
			manager.annotate();
		}
		return manager.getAnnotations();
	}
}
