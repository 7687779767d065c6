/*
 * Mirrors a DOM element and its child elements as a tree of ElementModel nodes, and keeps DOM
 * inserts, moves and deletes in step with each child list. Only the root, marked through
 * setIsRoot, owns the node adapter, the listener list and the live notification flag; those
 * methods throw IllegalStateException on other nodes. Adapters are attached to each model's
 * element, and for the root also to its parent element. A DOM change schedules a delayed
 * RefreshJob that rebuilds the children through initializeModel and informs
 * IElementModelListeners. Structural edits are wrapped in checkNotify and finishNotify, which
 * suspend the adapters during the edit and then resume them and notify once.
 */
package com.ibm.designer.domino.xsp.internal.model.util;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.ListUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ElementModel {

	private Element _element;
	private List<ElementModel> _elements;
	/**
	 * Null at the root; getRoot follows these links upward.
	 */
	private ElementModel _parent;
	private boolean _isRoot;
	private int count = 0;
	private boolean lastCall = false;
	/**
	 * When true, adds, removes and notifications are printed, count tracks net adds, and lastCall
	 * flags two adds with no remove between them.
	 */
	private boolean debug = false;
	/**
	 * Notifiers that carry the root's adapter for this model, so removeListener detaches exactly
	 * those.
	 */
	private List<INodeNotifier> _listeningTo;
	/**
	 * Created on the first change seen by this model's adapter and reused, so a new change
	 * reschedules the pending run.
	 */
	private RefreshJob _refreshJob = null;
	/**
	 * Created only by setIsRoot; null on other models.
	 */
	private ListenerList _listeners;
	private static final String NON_ROOT_ERROR = "Root method called on non-root object";

	/**
	 * setElement runs while _notifications is still false, so no adapter is attached and the
	 * not-yet-created _listeningTo is never touched.
	 */
	public ElementModel(Element e) {
		setElement(e);
		_elements = new ArrayList<ElementModel>();

		//    The default is that every object is child object, unless explicitly sets
		//    the root flag to true, through setIsRoot.
		//    The root object is the form element we are modeling
		_isRoot = false;
		_listeningTo = new ArrayList<INodeNotifier>();
	}

	public boolean isComputed() {
		return false;
	}

	/**
	 * Cancels any pending refresh, detaches adapters across the whole tree from the root down,
	 * then disposes children recursively.
	 */
	public void dispose() {
		if (_refreshJob != null) {
			_refreshJob.cancel();
		}
		getRoot().removeListeners();
		disposeChildren();
	}

	private void disposeChildren() {
		if (hasChildren()) {
			for (ElementModel em : getElements()) {
				em.dispose();
			}
		}

		_elements.clear();
	}

	/**
	 * Turns notifications on and creates the listener list, but attaches no adapters; addListeners
	 * or resumeNotifications must do that.
	 */
	protected void setIsRoot(boolean isRoot) {
		this._isRoot = isRoot;
		this._notifications = true;
		this._listeners = new ListenerList();
	}

	public boolean isRoot() {
		return _isRoot;
	}

	/**
	 * Depth-first search of this subtree by equals; null when no model holds the element.
	 */
	public ElementModel getElementModel(Element e) {
		if (getElement() != null && getElement().equals(e)) {
			return this;
		}

		for (ElementModel em : getElements()) {
			ElementModel em2;
			if ((em2 = em.getElementModel(e)) != null) {
				return em2;
			}
		}
		return null;
	}

	/**
	 * For the root, the top is its parent when that parent is an Element; otherwise, and for every
	 * non-root, it is the model's own element. For a non-root the ancestor walk in addListener
	 * therefore adds nothing.
	 */
	protected Element getTopLevelElement() {
		Element element = getElement();
		Element top = null;
		if (isRoot()) {
			Node parent = element.getParentNode();
			if (parent instanceof Element) {
				element = (Element)parent;
				top = element;
			}
		}
		return top == null ? getElement() : top;
	}

	protected void addListeners() {
		addListener();
		for (ElementModel em : getElements()) {
			em.addListeners();
		}
	}

	protected void removeListeners() {
		removeListener();
		for (ElementModel em : getElements()) {
			em.removeListeners();
		}
	}

	private void removeListener() {
		if (getElement() instanceof INodeNotifier) {
			for (INodeNotifier iNodeNotifier : _listeningTo) {
				iNodeNotifier.removeAdapter(getRoot().getNodeListener());
			}
			_listeningTo.clear();
			lastCall = false;
			if (debug) {
				System.out.println();
				System.out.println("This:" + this);
				System.out.println("Remove listener from :" + getElement());
				System.out.println();
				count--;
			}
		}
	}

	private void addListener(Element element) {
		if (element instanceof INodeNotifier) {
			((INodeNotifier)element).addAdapter(getRoot().getNodeListener());
			_listeningTo.add((INodeNotifier)element);
		}
	}

	/**
	 * Removing first keeps repeated calls from registering the adapter twice.
	 */
	private void addListener() {
		//remove current listeners
		removeListener();

		Element topElement = getTopLevelElement();
		if (topElement instanceof INodeNotifier) {
			Element temp = getElement();
			Element top = topElement;
			// Walks up from the element and attaches to each Element ancestor until the top is
			// reached, stopping at a document node or a non-Element parent.
			while (temp != null && !StringUtil.equals(temp, top)) {
				if (temp.getNodeType() == Node.DOCUMENT_NODE) {
					break;
				}

				final Node node = temp.getParentNode();

				if (node instanceof Element) {
					temp = (Element)node;
					addListener(temp);
				} else {
					temp = null;
				}
			}

			addListener(getElement());

			if (debug) {
				//Verify the count, only one addition at a time
				if (lastCall) {
					System.out.println("DUPLICATE ADD DETECTED");
				}
				lastCall = true;
				System.out.println();
				System.out.println("This:" + this);
				System.out.println("Adding listener to :" + getElement());
				System.out.println();
				count++;
			}
		}
	}

	public ElementModel getRoot() {
		ElementModel root = this;
		ElementModel parent = getParent();
		while (parent != null) {
			root = parent;
			parent = root.getParent();
		}
		return root;
	}

	public ElementModel getParent() {
		return _parent;
	}

	public void setParent(ElementModel em) {
		_parent = em;
	}

	public boolean hasChildren() {
		if (_elements != null && _elements.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A child found at index i is replaced at the same index; if old is not a child nothing
	 * changes, and a null old appends. The nested calls see notifications already suspended, so
	 * listeners hear once.
	 */
	public void replaceElement(ElementModel old, ElementModel newModel) {
		boolean notifying = checkNotify();

		if (old != null) {
			int index = getElements().indexOf(old);
			if (index != -1) {
				delete(old);
				addElement(index, newModel);
			}
		} else {
			addElement(newModel);
		}

		finishNotify(notifying, newModel);
	}

	/**
	 * Returns true only when this call did the suspending; nested calls get false and leave the
	 * resume and the single notification to the outermost caller.
	 */
	protected boolean checkNotify() {
		//check notify
		ElementModel root = getRoot();

		boolean notifying = false;
		if (root.isRoot() && root.isNotifying()) {
			root.suspendNotifications();
			notifying = true;
		}
		return notifying;
	}

	protected void finishNotify(boolean isNotifying, ElementModel newModel) {
		if (isNotifying) {
			ElementModel root = getRoot();
			root.resumeNotifications();
			root.notifyListenersModelUpdated(newModel);
		}
	}

	/**
	 * Valid indices run from 0 to size; size appends.
	 */
	public void addElement(int index, ElementModel e) {
		if (index < 0 || index > getElements().size()) {
			throw new IndexOutOfBoundsException(Integer.toString(index));
		}

		boolean notifying = checkNotify();

		ElementModel position = null;

		// The model now at the index is taken before the insert so the new DOM node can go in
		// front of it.
		if (index < getElements().size()) {
			position = getElements().get(index);
		}

		_elements.add(index, e);

		e.setParent(this);

		Element ne = e.getElement();

		Node parent = ne.getParentNode();

		// The DOM is touched only when the element is not already a child of this element, so
		// models built over existing markup just update the list.
		if (parent == null || !parent.equals(getElement())) {
			if (position != null && index < getElements().size()) {
				getElement().insertBefore(ne, position.getElement());
				FormModelUtil.formatNode(getElement(), null);
			} else {
				getElement().appendChild(ne);
				FormModelUtil.formatNode(getElement(), null);
			}
		}

		finishNotify(notifying, e);
	}

	public void addElement(ElementModel e) {
		addElement(_elements.size(), e);
	}

	public List<ElementModel> getElements() {
		return _elements;
	}

	/**
	 * Children are rebuilt with no notification here; RefreshJob notifies listeners after calling
	 * this.
	 */
	public void refresh() {
		boolean notifying = checkNotify();

		disposeChildren();
		initializeModel();

		if (notifying) {
			getRoot().resumeNotifications();
		}
	}

	/**
	 * Subclasses override this to fill _elements from the DOM.
	 */
	protected void initializeModel() {
		//Default to do nothing
	}

	/**
	 * The DOM element moves only when ListUtil reports that the list entry moved.
	 */
	public void moveDown(ElementModel em) {
		if (ListUtil.moveDown(_elements, em)) {
			boolean notifying = checkNotify();
			em.moveDown();
			finishNotify(notifying, em);
		}
	}

	public boolean canMoveDown(ElementModel em) {
		return ListUtil.canMoveDown(_elements, em);
	}

	public boolean canMoveUp(ElementModel em) {
		return ListUtil.canMoveUp(_elements, em);
	}

	public void moveUp(ElementModel em) {
		if (ListUtil.moveUp(_elements, em)) {
			boolean notifying = checkNotify();
			em.moveUp();
			finishNotify(notifying, em);
		}
	}

	public void deleteAllChildren() {
		if (hasChildren()) {
			boolean notifying = checkNotify();
			// A snapshot array is used because delete removes entries from _elements during the
			// loop.
			Object[] obj = getElements().toArray();
			for (int i = 0; i < obj.length; i++) {
				delete((ElementModel)obj[i]);
			}
			finishNotify(notifying, null);
		}
	}

	/**
	 * Returns the former index, or -1 with no DOM change when the model is not a child.
	 */
	public int delete(ElementModel em) {
		int index = _elements.indexOf(em);

		if (_elements.remove(em)) {
			boolean notifying = checkNotify();

			em.delete();

			finishNotify(notifying, em);
		}
		return index;
	}

	/**
	 * Inserts before the sibling after next: in [A,B,C], moving A gives [B,A,C]; moving B finds no
	 * sibling after C, and insertBefore with null appends, giving [A,C,B].
	 */
	private void moveDown() {
		Node e = FormModelUtil.getNextSibling(_element);
		if (e != null) {
			Node after = FormModelUtil.getNextSibling(e);
			_element.getParentNode().insertBefore(_element, after);
		}
	}

	private void moveUp() {
		Node e = FormModelUtil.getPreviousSibling(_element);
		if (e != null) {
			_element.getParentNode().insertBefore(_element, e);
		}
	}

	/**
	 * Detaches the element from its DOM parent and reformats that parent; nothing happens when it
	 * has no parent.
	 */
	protected void delete() {
		//default to remove element from parent
		Node parent = _element.getParentNode();
		if (parent != null) {
			parent.removeChild(_element);
			FormModelUtil.formatNode(parent, null);
		}
	}

	public Element getElement() {
		return _element;
	}

	/**
	 * Adapters come off the old element before the switch; the new one gets adapters only while
	 * _notifications is true, which on non-root models it never is.
	 */
	public void setElement(Element element) {
		if (_element != null) {
			removeListener();
		}
		_element = element;

		if (_element != null) {
			if (_notifications) {
				addListener();
			}
		}
	}

	private INodeAdapter _listener = new INodeAdapter() {

		public boolean isAdapterForType(Object type) {
			return false;

		}

		public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {

			if (debug) {
				System.out.println();
				System.out.println("******************** ******************");
				System.out.println("Notification :" + ElementModel.this);
				System.out.println("Listener count: " + count);
				System.out.println("Element: " + getElement());
				System.out.println("Notified by: " + notifier);
				System.out.println("Listening? :" + _notifications + " Root?: " + isRoot());
				System.out.println("******************** ******************");
				System.out.println();
			}
			if (_notifications) {
				boolean refreshModel = false;
				//Only check if the modification is in a child attribute.
				if (StringUtil.equals(notifier, getElement().getParentNode())) {
					if (StringUtil.equals(newValue, getElement()) || StringUtil.equals(oldValue, getElement()) || StringUtil.equals(
							changedFeature, getElement())) {
						refreshModel = true;
					}
				} else {
					refreshModel = true;
				}
				if (refreshModel) {
					// Debounces bursts: each change cancels the pending run, records its notifier
					// and reschedules 500 ms later, so one refresh covers them all.
					if (_refreshJob == null) {
						_refreshJob = new RefreshJob(Display.getDefault(), "Resfreshing Model");
						_refreshJob.setSystem(true);
					}
					_refreshJob.cancel();
					_refreshJob.addNotifier(notifier);
					_refreshJob.schedule(500);
				}
			}
		}
	};

	/**
	 * Meaningful only on the root; false until setIsRoot.
	 */
	private boolean _notifications;

	/**
	 * UI-thread job that refreshes the model once, then notifies per distinct notifier.
	 */
	private class RefreshJob extends UIJob {
		private final ArrayList<INodeNotifier> _notifierList = new ArrayList<INodeNotifier>();

		/**
		 * @param name
		 *            the name of the job.
		 */
		public RefreshJob(Display display, String name) {
			super(display, name);
		}

		public void addNotifier(INodeNotifier notifier) {
			// Guards the notifier list, which notifyChanged fills while runInUIThread drains it.
			synchronized (this) {
				if (!_notifierList.contains(notifier)) {
					_notifierList.add(notifier);
				}
			}
		}

		public IStatus runInUIThread(IProgressMonitor monitor) {
			ArrayList<INodeNotifier> notifierList;
			synchronized (this) {
				//clear list
				notifierList = new ArrayList<INodeNotifier>(_notifierList);
				_notifierList.clear();
			}
			try {
				refresh();

				// Each notifier yields the model for its element, or null when it is not an
				// Element or has no model in the tree.
				for (INodeNotifier notifier : notifierList) {
					ElementModel em = null;
					if (notifier instanceof Element) {
						em = getElementModel((Element)notifier);
					}
					notifyListenersModelUpdated(em);
				}
			} catch (Exception e) {
				// Failures are only logged as warnings; the job still returns OK.
				if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
					String msg = ResourceHandler.getLoggingString("warn.ElementModel.Problemrefreshingelementmodel");
					DesignerLoggerAdapter.XPAGES_LOG.warnp(this, "RefreshJob.runInUIThread", //$NON-NLS-1$
							e, msg);
				}
			}

			return Status.OK_STATUS;
		}
	}

	protected INodeAdapter getNodeListener() {
		if (isRoot()) {
			return _listener;
		} else {
			throw new IllegalStateException(NON_ROOT_ERROR);
		}
	}

	public void addElementModelListener(IElementModelListener listener) {
		if (isRoot()) {
			_listeners.add(listener);
		} else {
			throw new IllegalStateException(NON_ROOT_ERROR);
		}
	}

	public void removeElementModelListener(IElementModelListener listener) {
		if (isRoot()) {
			_listeners.remove(listener);
		} else {
			throw new IllegalStateException(NON_ROOT_ERROR);
		}
	}

	public void notifyListenersModelUpdated(ElementModel em) {
		if (isRoot()) {
			// Nothing is sent while notifications are suspended.
			if (_notifications) {
				Object[] list = _listeners.getListeners();
				for (int i = 0; i < list.length; i++) {
					((IElementModelListener)list[i]).notifyModelUpdated(em);
				}
			}
		} else {
			throw new IllegalStateException(NON_ROOT_ERROR);
		}
	}

	protected boolean isNotifying() {
		if (isRoot()) {
			return _notifications;
		} else {
			throw new IllegalStateException(NON_ROOT_ERROR);
		}
	}

	/**
	 * Acts only on the change from on to off, removing adapters across the tree so the model's own
	 * DOM edits trigger no refresh.
	 */
	public void suspendNotifications() {
		if (isRoot()) {
			if (_notifications) {
				_notifications = false;
				removeListeners();
			}
		} else {
			throw new IllegalStateException(NON_ROOT_ERROR);
		}
	}

	/**
	 * Acts only on the change from off to on, reattaching adapters across the tree.
	 */
	public void resumeNotifications() {
		if (isRoot()) {
			if (!_notifications) {
				_notifications = true;
				addListeners();
			}
		} else {
			throw new IllegalStateException(NON_ROOT_ERROR);
		}
	}

}
