/*
 * Shows the media policies in effect for each logged-in community as a three-column tree. Each
 * community row shows its host, and under it a fixed set of policy rows shows the policy name and
 * the value resolved for that community. The constructor builds the widgets on the handler's
 * parent and wires a content provider (communities as roots, policy elements as children) and a
 * label provider (columns filled by row kind) into a TreeViewer, then loads the input. Values are
 * looked up from the resolver each time a cell is labelled, so the right-click Refresh item shows
 * current values.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyConstants;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyResolver;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class MediaPolicyViewer {
	/**
	 * Supplies the parent composite for the tree and, through it, the shell for the popup menu.
	 */
	private CallDiagnosticsHandler _handler;

	private Tree _tree;
	private TreeViewer _treeViewer;
	private MediaPolicyContentProvider _contentProvider;
	private MediaPolicyLabelProvider _labelProvider;


	MediaPolicyViewer(CallDiagnosticsHandler handler) {
		_handler = handler;

		// Create Composite
		Composite composite = new Composite(_handler.getParent(), SWT.NONE);
		// Display.getCurrent returns null off the UI thread, so the constructor must run on the UI
		// thread.
		Display current = Display.getCurrent();
		composite.setBackground(current.getSystemColor(SWT.COLOR_WHITE));
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);

		// Create Tree (with header)
		_tree = new Tree(composite, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		_tree.setHeaderVisible(true);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.minimumHeight = 300;
		_tree.setLayoutData(layoutData);

		// Columns are created before the viewer is attached, so the label provider's indices 0, 1
		// and 2 map to host, policy and value.
		addTreeColumns();

		// Content and Label Provider
		_contentProvider = new MediaPolicyContentProvider();
		_labelProvider = new MediaPolicyLabelProvider();

		// Create Tree Viewer
		_treeViewer = new TreeViewer(_tree);
		_treeViewer.setContentProvider(_contentProvider);
		_treeViewer.setLabelProvider(_labelProvider);

		// Create Menu
		Menu menu = createMenu();
		// An overriding createMenu may return null to leave the tree without a context menu.
		if(menu != null) {
			_tree.setMenu(menu);
		}

		refreshViewer();
	}


	/**
	 * The popup menu is parented to the parent's shell. Its single Refresh item reloads the
	 * community list and re-resolves every value through refreshViewer.
	 */
	protected Menu createMenu() {
		Menu menu = new Menu(_handler.getParent().getShell(), SWT.POP_UP);

		MenuItem refresh = new MenuItem(menu, SWT.PUSH);
		refresh.setText("Refresh");
		refresh.addSelectionListener(new SelectionAdapter() {
			// Refresh
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshViewer();
			}
		});

		return menu;
	}


	/**
	 * Rebuilds the tree from the community manager's current list of logged-in communities. Each
	 * community then becomes a root through getElements, and its policy rows come from
	 * getChildren.
	 */
	protected void refreshViewer() {

		// Content for the tree is just the collection, i.e, List of Communities
		List input = CommunityUtil.getCommunityMgr().getLoggedInCommunities();

		// Refresh input
		_treeViewer.setInput(input);

		// Auto expand to level 1 - children of root
		_treeViewer.setAutoExpandLevel(1);

		_treeViewer.refresh();
	}


	/**
	 * Builds a "name:" label plus a text box seeded with the current resolved value. Each edit is
	 * parsed according to the element's type code and stored as its pending new value. The label
	 * sits in the returned two-column composite.
	 */
	protected Composite createText(Composite composite, final MediaPolicyElement mediaPolicy) {

		Composite mComposite = new Composite(composite, SWT.NONE);
		mComposite.setLayout(new GridLayout(2, false));

		Label label = new Label (mComposite, SWT.NONE);
		label.setText(mediaPolicy.getName() + ":");

		final Text text = new Text (composite, SWT.BORDER);
		text.setText(mediaPolicy.getValue());
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// For Integer types
				if(mediaPolicy.getType() == 3) {
					try {
						mediaPolicy.setNewValue(Integer.parseInt(text.getText()));
					}
					catch(NumberFormatException nfe) {
						// Keep the last parsed value until the field holds a number again
					}
				}
				// For long types
				if(mediaPolicy.getType() == 4) {
					try {
						mediaPolicy.setNewValue(Long.parseLong(text.getText()));
					}
					catch(NumberFormatException nfe) {
						// Keep the last parsed value until the field holds a number again
					}
				}
				// For string types
				else if(mediaPolicy.getType() == 1) {
					mediaPolicy.setNewValue(text.getText());
				}
			}
		});

		return mComposite;
	}


	/**
	 * The returned items are TreeItems, which is the form getData expects.
	 */
	protected Object[] getSelection() {
		return _tree.getSelection();
	}


	/**
	 * The argument must be a TreeItem, or the cast throws. Community rows yield null, so callers
	 * must check before using the result.
	 */
	protected MediaPolicyElement getData(Object object) {
		Object obj = ((TreeItem)object).getData();
		if(obj instanceof MediaPolicyElement) {
			return (MediaPolicyElement) obj;
		}
		else {
			return null;
		}
	}


	protected void addTreeColumns() {

		// Host
		TreeColumn treeColumn = new TreeColumn(_tree, SWT.NONE);
		treeColumn.setText("Community Host");
		treeColumn.setAlignment(SWT.LEFT);
		treeColumn.setWidth(150);
		treeColumn.setResizable(true);

		// Policy
		TreeColumn treeColumn1 = new TreeColumn(_tree, SWT.NONE);
		treeColumn1.setText("Policy");
		treeColumn1.setAlignment(SWT.LEFT);
		treeColumn1.setWidth(250);
		treeColumn1.setResizable(true);

		// Value
		TreeColumn treeColumn2 = new TreeColumn(_tree, SWT.NONE);
		treeColumn2.setText("Value");
		treeColumn2.setAlignment(SWT.LEFT);
		treeColumn2.setWidth(200);
		treeColumn2.setResizable(true);
	}


	/**
	 * Supplies a two-level tree: the input List gives the community roots, and each community
	 * gives its policy elements. Policy elements are leaves and have no parent link.
	 */
	public class MediaPolicyContentProvider implements ITreeContentProvider {

		public Object[] getChildren(Object parentElement) {
			try {
				// Any failure while building children is swallowed and the community shows no
				// policy rows instead.
				if(parentElement instanceof Community) {
					return getChildren((Community)parentElement);
				}
			}
			catch(Exception e) {
			}
			return new Object[0];
		}


		public Object getParent(Object element) {
			return null;
		}


		public boolean hasChildren(Object element) {
			// Every community reports children, so it gets an expand control before its children
			// are requested.
			if (element instanceof Community) {
				return true;
			}
			else {
				return false;
			}
		}


		/**
		 * The viewer input must be a List, as set in refreshViewer; any other input type throws on
		 * the cast.
		 */
		public Object[] getElements(Object inputElement) {

			List communityList = (List) inputElement;
			return communityList.toArray();
		}

		public void dispose() {
			// Ignore
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}


		// Private method to get the media policy elements of a community.
		private Object[] getChildren(Community community) {
			try {

				// Twelve policy rows are built anew on every call, each with a type code. One key
				// is community-specific: it is derived from the community id through
				// MediaPolicyConstants, and getValue matches on that same derived key.
				MediaPolicyElement[] mediaPolicyElements =
						new MediaPolicyElement[] {
											new MediaPolicyElement(community, "av.allowAccessToTPartyFromCListAndIM", (byte) 2),
											new MediaPolicyElement(community, "av.allowChangesToPrefNumbers", (byte) 2),
											new MediaPolicyElement(community, MediaPolicyConstants.getAVCapAvailablePolicyKey(community.getId()), (byte) 3),
											new MediaPolicyElement(community, "av.allowClientSideHosting", (byte) 2),
											new MediaPolicyElement(community, "av.videoResolution", (byte) 1),
											new MediaPolicyElement(community, "av.encryption", (byte) 3),
											new MediaPolicyElement(community, "av.noOfSwitchedVideoStreams", (byte) 3),
											new MediaPolicyElement(community, "av.enableNATTraversal", (byte) 2),
											new MediaPolicyElement(community, "av.sipPRServerHost", (byte) 1),
											new MediaPolicyElement(community, "av.sipPRServerPort", (byte) 3),
											new MediaPolicyElement(community, "sut.2024", (byte) 2),
											new MediaPolicyElement(community, "sut.2025", (byte) 2),
										};
				return (Object[]) mediaPolicyElements;
			}
			catch(Exception e) {
				//ignore
			}
			return new Object[0];
		}

	}


	/**
	 * Pairs a community with one policy name and type code. It also holds a pending new value that
	 * createText stores, separately from the value resolved on demand by getValue.
	 */
	static class MediaPolicyElement {
		private Community _community;
		private String _name;
		private byte _type;
		private Object _newValue;

		MediaPolicyElement(Community community, String name, byte type) {
			_community = community;
			_name = name;
			_type = type;
		}

		public String getName() {
			return _name;
		}

		public byte getType() {
			return _type;
		}

		public Community getCommunity() {
			return _community;
		}

		public void setNewValue(Object newValue) {
			_newValue = newValue;
		}

		public Object getNewValue() {
			return _newValue;
		}

		/**
		 * Looks up the named policy for this element's community from the resolver. A missing
		 * policy gives "". The capability and encryption policies are mapped from their numeric
		 * value to text, and any other policy is shown through toString, or as "<Not Set>" when
		 * its value is null. On any exception it prints the stack trace and returns null.
		 */
		public String getValue() {
			try {
				MediaPolicyResolver resolver = MediaPolicyResolver.getInstance();
				Policy p = resolver.getMediaPolicy(_community.getId(), _name);
				if(p == null) {
					return "";
				}
				Object value = p.getAttrValue();

				if(MediaPolicyConstants.getAVCapAvailablePolicyKey(_community.getId()).equals(_name)) {
					// The attribute may arrive as a String or an Integer. For example, "1" parses
					// to 1 and yields "AUDIO ONLY". A non-numeric string or another type throws
					// and ends in the catch below.
					int opt = ((value instanceof String) ? Integer.parseInt((String)value) : (Integer)value);
					switch(opt) {
						case 0:
							return "NO AUDIO/VIDEO";
						case 1:
							return "AUDIO ONLY";
						case 2:
							return "AUDIO AND VIDEO";
						default:
							return "UNKNOWN";
					}
				}
				else if("av.encryption".equals(_name)){
					int opt = ((value instanceof String) ? Integer.parseInt((String)value) : (Integer)value);
					switch(opt) {
						case 0:
							return "ST_RC2";
						case 1:
							return "AES_CM_128_HMAC_SHA1_80";
						default:
							return "";
					}
				}
				else {
					// "<Not Set>" marks a policy that exists but has no value, distinct from the
					// "" returned for a missing policy.
					if(value == null) {
						return "<Not Set>";
					}
					return value.toString();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}


		/**
		 * Produces "name=value" using the live resolved value, so the text changes as the policy
		 * changes.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(getName())
			.append("=")
			.append(getValue());
			return sb.toString();
		}
	}


	public class MediaPolicyLabelProvider implements ITableLabelProvider,
	ITableColorProvider, ITableFontProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			// Ignore
			return null;
		}


		/**
		 * Community rows fill only the host column. Policy rows fill the name and resolved value
		 * columns. Every other cell, including column 0 of a policy row, gets null.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof Community) {
				if(columnIndex == 0) {
					return ((Community)element).getHost();
				}
			}
			else if(element instanceof MediaPolicyElement) {
				if(columnIndex == 1) {
					return ((MediaPolicyElement)element).getName();
				} else if(columnIndex == 2) {
					return ((MediaPolicyElement)element).getValue();
				}
			}

			return null;
		}


		public void addListener(ILabelProviderListener listener) {
			//Ignore
		}


		public void dispose() {
			// Ignore
		}

		public boolean isLabelProperty(Object element, String property) {
			// Ignore
			return false;
		}


		public void removeListener(ILabelProviderListener listener) {
			// Ignore
		}


		public Color getBackground(Object element, int columnIndex) {
			// Ignore
			return null;
		}


		public Color getForeground(Object element, int columnIndex) {
			// Ignore
			return null;
		}


		public Font getFont(Object element, int columnIndex) {
			// Ignore
			return null;
		}

	}


}
