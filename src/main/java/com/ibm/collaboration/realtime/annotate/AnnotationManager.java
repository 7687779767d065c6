/*
 * Keeps one manager per StyledText, found through the widget's data under the class name and
 * listed statically so that provider changes can reach every text. A single listener routes
 * modify, paint, hover, menu-detect and dispose events. Edits only schedule a pass, and several
 * edits made before it runs share one pass on the display thread. Each pass rebuilds the
 * annotation list by offering every white-space-delimited token to the active providers in order;
 * the first provider that registers on a token takes it. Painting, tool tips and the context menu
 * then look up that list by character offset.
 */
package com.ibm.collaboration.realtime.annotate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Annotates one styled text: splits its text into tokens at white space, asks each active provider
 * about each token, draws the annotations under their text, shows a provider's tool tip on hover and
 * hands the context menu over an annotation to its provider's activation listener. Tokens are
 * checked again when the text changes.
 */
public class AnnotationManager {

	private static final String KEY = AnnotationManager.class.getName();

	/**
	 * Every manager not yet disposed, guarded by the class lock; static callers walk a copy, so
	 * they never hold that lock while touching widgets.
	 */
	private static final List<AnnotationManager> managers = new ArrayList<AnnotationManager>();

	private final StyledText text;

	/**
	 * Rebuilt from scratch by each annotate pass and holds only tokens that a provider registered
	 * on.
	 */
	private final List<Annotation> annotations = new ArrayList<Annotation>();

	/**
	 * True from the moment a pass is scheduled until it starts, so a burst of modify events queues
	 * a single asyncExec.
	 */
	private boolean pending;

	/**
	 * @return the manager of the text, made and attached on first call
	 */
	public static synchronized AnnotationManager getAnnotationManager(StyledText text) {
		// The class lock keeps two callers from attaching two managers to the same text.
		AnnotationManager m = (AnnotationManager) text.getData(KEY);
		if (m == null) {
			m = new AnnotationManager(text);
			text.setData(KEY, m);
			managers.add(m);
		}
		return m;
	}

	/**
	 * Removes, in every text, the annotations of the same provider over the same text as anno.
	 */
	public static void removeAllAnnotationsLike(IAnnotationProperties anno) {
		// anno must be an annotation made by a manager; any other implementation fails this cast.
		Annotation like = (Annotation) anno;
		for (AnnotationManager m : copy()) {
			for (Iterator<Annotation> it = m.annotations.iterator(); it.hasNext();) {
				Annotation a = it.next();
				// Matches on provider identity and on the trimmed text as each widget shows it
				// now, so the same word is removed from every text.
				if (a.provider == like.provider && a.getModifiedAnnotatedText().equals(like.getModifiedAnnotatedText())) {
					it.remove();
				}
			}
			m.text.redraw();
		}
	}

	static void refreshAll() {
		for (AnnotationManager m : copy()) {
			// Schedules rather than annotates, so each pass runs later on its own text's display
			// thread.
			m.scheduleAnnotate();
		}
	}

	private static synchronized List<AnnotationManager> copy() {
		return new ArrayList<AnnotationManager>(managers);
	}

	private AnnotationManager(StyledText text) {
		this.text = text;
		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Modify:
					scheduleAnnotate();
					break;
				case SWT.Paint:
					paint(e);
					break;
				case SWT.MouseHover:
					hover(e);
					break;
				case SWT.MenuDetect:
					activate(e);
					break;
				case SWT.Dispose:
					synchronized (AnnotationManager.class) {
						managers.remove(AnnotationManager.this);
					}
					break;
				}
			}
		};
		for (int type : new int[] { SWT.Modify, SWT.Paint, SWT.MouseHover, SWT.MenuDetect, SWT.Dispose }) {
			text.addListener(type, listener);
		}
		// The first pass covers text already in the widget when the manager is made.
		scheduleAnnotate();
	}

	public List<IAnnotationProperties> getAnnotations() {
		// A new list over the same annotation objects, so callers cannot change the manager's own
		// list.
		return new ArrayList<IAnnotationProperties>(annotations);
	}

	private void scheduleAnnotate() {
		if (pending || text.isDisposed()) {
			return;
		}
		pending = true;
		text.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// Cleared before annotating, so an edit made during the pass schedules another
				// one.
				pending = false;
				// The widget may have been disposed between scheduling and running.
				if (!text.isDisposed()) {
					annotate();
				}
			}
		});
	}

	/**
	 * Checks every token of the text with the active providers.
	 */
	public void annotate() {
		annotations.clear();
		List<AnnotationProvider> providers = AnnotationProviderManager.getInstance().getActiveProviders();
		String s = text.getText();
		int i = 0;
		// Tokens are maximal runs of non-white-space with an exclusive end; for "ab  cd" they are
		// [0,2) and [4,6).
		while (i < s.length()) {
			if (Character.isWhitespace(s.charAt(i))) {
				i++;
				continue;
			}
			int begin = i;
			while (i < s.length() && !Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			for (AnnotationProvider p : providers) {
				// A fresh annotation for each provider, so settings left by a provider that
				// declines do not carry over to the next one.
				Annotation a = new Annotation(begin, i);
				// A token counts only when the provider both accepts it and registered on it; the
				// first such provider wins and later providers are not asked.
				if (p.isAnnotatable(a) && a.provider != null) {
					annotations.add(a);
					break;
				}
			}
		}
		text.redraw();
	}

	private Annotation annotationAt(int offset) {
		for (Annotation a : annotations) {
			// Linear search. The end is exclusive, so the offset just after a token misses it.
			if (offset >= a.getModifiedBeginIndex() && offset < a.getModifiedEndIndex()) {
				return a;
			}
		}
		return null;
	}

	private void paint(Event e) {
		long now = System.currentTimeMillis();
		for (Annotation a : annotations) {
			// Skips annotations without a drawer, those not yet due, those reaching past the
			// current text (it may have shrunk since the pass) and those trimmed to nothing; one
			// not yet due waits for a later paint.
			if (a.drawer == null || a.displayAfter > now || a.getModifiedEndIndex() > text.getCharCount()
					|| a.getModifiedBeginIndex() >= a.getModifiedEndIndex()) {
				continue;
			}
			// getTextBounds takes an inclusive end offset, hence the minus one.
			Rectangle r = text.getTextBounds(a.getModifiedBeginIndex(), a.getModifiedEndIndex() - 1);
			// A 3-pixel strip starting 2 pixels above the bottom of the text: bounds with y 10 and
			// height 16 give rows 24 to 26.
			a.drawer.drawAnnotation(a, e.gc, new Rectangle(r.x, r.y + r.height - 2, r.width, 3));
		}
	}

	private void hover(Event e) {
		int offset = text.getOffsetAtPoint(new Point(e.x, e.y));
		// A negative offset means no character lies under the pointer.
		Annotation a = offset < 0 ? null : annotationAt(offset);
		// Null clears any earlier tool tip.
		text.setToolTipText(a == null ? null : a.provider.getToolTip(a));
	}

	private void activate(Event e) {
		Annotation a = annotationAt(text.getCaretOffset());
		// With the caret placed at a token's end, it sits just after the last character; for a
		// token [4,6) and caret 6, offset 5 finds it.
		if (a == null && text.getCaretOffset() > 0) {
			a = annotationAt(text.getCaretOffset() - 1);
		}
		if (a != null && a.provider.getActivationListener() != null) {
			// Cancelling the event keeps the widget's own menu from opening when the provider
			// takes over.
			e.doit = false;
			a.provider.getActivationListener().activated(new ActivationEvent(a, new Point(e.x, e.y)));
		}
	}

	private class Annotation implements IAnnotationProperties {
		private final int begin;
		private final int end;
		/**
		 * Begin moves right by beginModifier and end moves left by endModifier: token [4,10) with
		 * modifiers 1 and 1 covers [5,9).
		 */
		private int beginModifier;
		private int endModifier;
		private long displayAfter;
		private AnnotationProvider provider;
		private IAnnotationDrawer drawer;
		private Object providerProperties;

		Annotation(int begin, int end) {
			this.begin = begin;
			this.end = end;
		}

		public StyledText getStyledText() {
			return text;
		}

		public boolean isReadOnly() {
			return !text.getEditable();
		}

		public StyleRange getStyle() {
			StyleRange[] ranges = text.getStyleRanges(begin, end - begin);
			// getStyleRanges takes a start and a length; only the first overlapping range is
			// returned.
			return ranges.length == 0 ? null : ranges[0];
		}

		public String getAnnotatedText() {
			// StyledText.getText takes an inclusive end.
			return text.getText(begin, end - 1);
		}

		public void setDisplayAfter(long time) {
			displayAfter = time;
		}

		public void setOffsetModifier(int beginModifier, int endModifier) {
			this.beginModifier = beginModifier;
			this.endModifier = endModifier;
		}

		public int getModifiedBeginIndex() {
			return begin + beginModifier;
		}

		public int getModifiedEndIndex() {
			return end - endModifier;
		}

		public String getModifiedAnnotatedText() {
			return text.getText(getModifiedBeginIndex(), getModifiedEndIndex() - 1);
		}

		public void registerAnnotationProvider(AnnotationProvider provider, IAnnotationDrawer drawer, Object providerProperties) {
			this.provider = provider;
			this.drawer = drawer;
			this.providerProperties = providerProperties;
		}

		public Object getAnnotationProviderProperties() {
			return providerProperties;
		}
	}
}
