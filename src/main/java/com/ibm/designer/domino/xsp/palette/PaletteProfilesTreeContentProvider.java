/*
 * Supplies a JFace tree viewer with palette categories and their controls in a user-chosen order,
 * taking the items from a wrapped XSPControlsTreeContentProvider and re-sorting them. inputChanged
 * builds a SimpleTree of SimpleTreeParent category nodes, each holding SimpleTreeChild control
 * nodes. Each node gets a position from the active profile's ProfileTreeControlInfo map or from
 * built-in defaults, and UNKNOWN_POSITION when it has none. Sorting puts positioned nodes first by
 * ascending position and the rest after them by collated label. fixTreeIndexes then renumbers
 * every node to its sorted index, which the moveUp, moveDown and canMove methods rely on because
 * they treat a node's position as its index in its parent's list.
 */
package com.ibm.designer.domino.xsp.palette;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.internal.XSPControlPaletteControl;
import com.ibm.designer.domino.xsp.internal.XSPControlPaletteItem;
import com.ibm.designer.domino.xsp.internal.XSPControlsTreeContentProvider;
import com.ibm.icu.text.Collator;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesSharableRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Holds the state shared by all calls: the wrapped provider, the last viewer input and the ordered
 * tree, which is replaced whole on each rebuild.
 */
public class PaletteProfilesTreeContentProvider implements ITreeContentProvider {
    /**
     * Wraps one palette control together with its sort position and a back-reference to its
     * category node, so sibling lookups can index into that category's list.
     */
    private class SimpleTreeChild implements Comparable<SimpleTreeChild> {
        /**
         * Starts at -1 until a parent assigns a position; after fixTreeIndexes it equals this
         * node's index in the parent's child list.
         */
        private int                  _childPosition = -1;
        XSPControlPaletteControl     _paletteControl;
        private SimpleTreeParent     _parentNode;

        public SimpleTreeChild(XSPControlPaletteControl paletteControl) {
            _paletteControl = paletteControl;
        }

        public int getPosition() {
            return this._childPosition;
        }

        public void setPosition(int position) {
            this._childPosition = position;
        }

        public void setParent(SimpleTreeParent parent) {
            this._parentNode = parent;
        }

        /**
         * Looks up the entry at position + 1 in the parent's list, so the result is the sorted
         * neighbour only when the position matches the list index; returns null at the end of the
         * list or with no parent.
         */
        public SimpleTreeChild getNextSibling() {
            if (this._parentNode != null) {
                SimpleTreeChild sibling = this._parentNode.getChildAtIndex(this._childPosition + 1);

                if (sibling != null) {
                    return sibling;
                }
            }

            return null;
        }

        public SimpleTreeChild getPreviousSibling() {
            // Position 0 has no predecessor, so the lookup is skipped rather than asking for index
            // -1.
            if ((this._parentNode != null) && (this._childPosition > 0)) {
                SimpleTreeChild sibling = this._parentNode.getChildAtIndex(this._childPosition - 1);

                if (sibling != null) {
                    return sibling;
                }
            }

            return null;
        }

        public boolean hasNextSibling() {
            return (getNextSibling() != null) ? true : false;
        }

        public boolean hasPreviousSibling() {
            return (getPreviousSibling() != null) ? true : false;
        }

        public XSPControlPaletteControl getPaletteControl() {
            return this._paletteControl;
        }

        @Override
        public int compareTo(SimpleTreeChild object2) {
            // firstPosition holds the other node's position, not this node's.
            int firstPosition = object2.getPosition();

            // Two unpositioned nodes order by label, and an unpositioned other node sorts after
            // this positioned one; for example this at 3 and the other at UNKNOWN_POSITION gives
            // -1, so this node comes first.
            if (firstPosition == UNKNOWN_POSITION) {
                if (getPosition() == UNKNOWN_POSITION) {
                    // Get the names of each of the items and sort them in alphabetical order
                    String name1 = this._paletteControl.getLabel();
                    String name2 = object2._paletteControl.getLabel();

                    // ICU Collator.getInstance() follows the default locale's collation rules
                    // rather than raw character codes.
                    return Collator.getInstance().compare(name1, name2);
                }

                return -1;
            }

            if (getPosition() == UNKNOWN_POSITION) {
                return 1;
            }

            // Both positions known: ascending order, e.g. this at 5 against the other at 2 returns
            // 1, so the other comes first; equal positions return 0 and, since Collections.sort is
            // stable, keep their insertion order.
            if (firstPosition < getPosition()) {
                return 1;
            }

            if (firstPosition > getPosition()) {
                return -1;
            }

            return 0;
        }
    }

    /**
     * Wraps one palette category and owns its control nodes in a list whose order only matches the
     * positions once getChildNodes has sorted it.
     */
    private class SimpleTreeParent implements Comparable<SimpleTreeParent> {
        private ArrayList<SimpleTreeChild> _childNodes;
        XSPControlPaletteItem              _paletteItem;
        /**
         * Position among the top-level nodes, with the same -1 start and later renumbering as a
         * child's position.
         */
        private int                        _parentPosition = -1;
        private SimpleTree                 _parentTree;

        public SimpleTreeParent(XSPControlPaletteItem paletteItem) {
            this._childNodes = new ArrayList<SimpleTreeChild>();
            this._paletteItem = paletteItem;
        }

        public void addChildNode(SimpleTreeChild newNode) {
            // The position is the current list size, i.e. the index the node is appended at.
            newNode.setPosition(this._childNodes.size());
            this._childNodes.add(newNode);
            newNode.setParent(this);
        }

        /**
         * Appends at the end whatever the position; the given value, which may be UNKNOWN_POSITION
         * or a duplicate, only decides where the node lands once the list is sorted.
         */
        public void addChildNode(SimpleTreeChild newNode, int position) {
            newNode.setPosition(position);
            this._childNodes.add(newNode);
            newNode.setParent(this);
        }

        public SimpleTreeChild[] getChildNodes() {
            if (this._childNodes.size() > 0) {
                // Sorts the backing list in place, so the list itself is reordered; fixTreeIndexes
                // depends on this to make list indices match the sorted order. Returns null, not
                // an empty array, when there are no children.
                Collections.sort(this._childNodes);
                return this._childNodes.toArray(new SimpleTreeChild[this._childNodes.size()]);
            }

            return null;
        }

        public void setParent(SimpleTree parent) {
            this._parentTree = parent;
        }

        public int getPosition() {
            return this._parentPosition;
        }

        // so we can update indicies
        public void setPosition(int position) {
            this._parentPosition = position;
        }

        public boolean hasChildNodes() {
            if (this._childNodes.size() > 0) {
                return true;
            }

            return false;
        }

        /**
         * Returns null when the position is past the end of the list.
         */
        public SimpleTreeChild getChildAtIndex(int position) {
            if (this._childNodes.size() > position) {
                return this._childNodes.get(position);
            }

            return null;
        }

        /**
         * Swaps the node with the one before it in both the list and the stored positions. Example
         * with [A, B, C] and C at 2: B is removed from index 1 leaving [A, C], C gets position 1,
         * B is reinserted at 2 giving [A, C, B] and gets position 2.
         */
        public void moveUp(SimpleTreeChild movingNode) {
            int movingNodesPosition = movingNode.getPosition();

            // Nothing to do for the first entry or for a position past the end of the list.
            if ((movingNodesPosition == 0) || (movingNodesPosition > (this._childNodes.size() - 1))) {
                return;
            }

            SimpleTreeChild comparingNode = this._childNodes.get(movingNodesPosition);

            // Proceeds only if the list slot at the node's position holds this very node;
            // SimpleTreeChild does not override equals, so this is an identity check and a stale
            // position turns the move into a no-op.
            if (comparingNode.equals(movingNode)) {
                // update position here
                if (movingNode.hasPreviousSibling()) {
                    int newIndex = movingNodesPosition - 1;
                    // Removing the earlier entry shifts the moving node down into newIndex, so
                    // only the removed node has to be reinserted.
                    SimpleTreeChild newComparingNode = this._childNodes.remove(newIndex);
                    comparingNode.setPosition(newIndex);

                    this._childNodes.add(movingNodesPosition, newComparingNode);
                    newComparingNode.setPosition(movingNodesPosition);
                }
            }

            return;
        }

        /**
         * Swaps the node with the one after it. Example with [A, B, C] and A at 0: B's position 1
         * is remembered, A is removed leaving [B, C], B gets position 0, and A is inserted at 1
         * giving [B, A, C] with position 1.
         */
        public void moveDown(SimpleTreeChild movingNode) {
            int movingNodesPosition = movingNode.getPosition();

            // Negative positions, including UNKNOWN_POSITION, and the last entry cannot move down.
            if ((movingNodesPosition < 0) || (movingNodesPosition >= (this._childNodes.size() - 1))) {
                return;
            }

            SimpleTreeChild comparingNode = this._childNodes.get(movingNodesPosition);

            if (comparingNode.equals(movingNode)) {
                // update position here
                if (movingNode.hasNextSibling()) {
                    SimpleTreeChild replacementNode = movingNode.getNextSibling();

                    if (replacementNode != null) {
                        // newPos is position + 1 because the sibling was fetched from that index.
                        int newPos = replacementNode.getPosition();

                        // move up 1
                        this._childNodes.remove(movingNodesPosition);
                        // After the moving node is removed the sibling sits at the old index, so
                        // its position is set to match before the moving node is reinserted one
                        // slot later.
                        replacementNode.setPosition(movingNodesPosition);

                        this._childNodes.add(newPos, movingNode);
                        movingNode.setPosition(newPos);
                    }
                }
            }

            return;
        }

        /**
         * Resolves the control to its node by the control's equals; a control not in this category
         * leaves the list unchanged.
         */
        public void moveUp(XSPControlPaletteControl control) {
            SimpleTreeChild movingNode = getNodeWithPaletteControl(control);

            if (movingNode != null) {
                moveUp(movingNode);
            }
        }

        public void moveDown(XSPControlPaletteControl control) {
            SimpleTreeChild movingNode = getNodeWithPaletteControl(control);

            if (movingNode != null) {
                moveDown(movingNode);
            }
        }

        /**
         * False when the control is not in this category.
         */
        public boolean canMoveUp(XSPControlPaletteControl control) {
            boolean ret = false;
            SimpleTreeChild movingNode = getNodeWithPaletteControl(control);

            if (movingNode != null) {
                ret = canMoveUp(movingNode);
            }

            return ret;
        }

        public boolean canMoveDown(XSPControlPaletteControl control) {
            boolean ret = false;
            SimpleTreeChild movingNode = getNodeWithPaletteControl(control);

            if (movingNode != null) {
                ret = canMoveDown(movingNode);
            }

            return ret;
        }

        /**
         * Applies the same bounds and identity checks as moveUp, so a true result means moveUp
         * would actually swap.
         */
        public boolean canMoveUp(SimpleTreeChild movingNode) {
            int movingNodesPosition = movingNode.getPosition();

            if ((movingNodesPosition == 0) || (movingNodesPosition > (this._childNodes.size() - 1))) {
                return false;
            }

            SimpleTreeChild comparingNode = this._childNodes.get(movingNodesPosition);

            if (comparingNode != null) {
                if (comparingNode.equals(movingNode)) {
                    if (movingNode.hasPreviousSibling()) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Mirrors moveDown's checks, so true means moveDown would swap.
         */
        public boolean canMoveDown(SimpleTreeChild movingNode) {
            int movingNodesPosition = movingNode.getPosition();

            if ((movingNodesPosition < 0) || (movingNodesPosition >= (this._childNodes.size() - 1))) {
                return false;
            }

            SimpleTreeChild comparingNode = this._childNodes.get(movingNodesPosition);

            if (comparingNode != null) {
                if (comparingNode.equals(movingNode)) {
                    if (movingNode.hasNextSibling()) {
                        return true;
                    }
                }
            }

            return false;
        }

        private XSPControlPaletteItem getPaletteItem() {
            return this._paletteItem;
        }

        /**
         * Linear search matching by the control's equals; returns the first match, or null when
         * the argument is not an XSPControlPaletteControl or is not in this category.
         */
        public SimpleTreeChild getNodeWithPaletteControl(Object paletteControl) {
            if (!(paletteControl instanceof XSPControlPaletteControl)) {
                return null;
            }

            for (int i = 0; i < this._childNodes.size(); i++) {
                SimpleTreeChild comparingNode = this._childNodes.get(i);

                if ((comparingNode != null) && comparingNode.getPaletteControl().equals(paletteControl)) {
                    return comparingNode;
                }
            }

            return null;
        }

        public SimpleTreeParent getNextSibling() {
            if (this._parentTree != null) {
                // Uses the tree's list index position + 1, which is the sorted neighbour only
                // after renumbering.
                SimpleTreeParent sibling = this._parentTree.getChildAtIndex(this._parentPosition + 1);

                if (sibling != null) {
                    return sibling;
                }
            }

            return null;
        }

        public SimpleTreeParent getPreviousSibling() {
            if ((this._parentTree != null) && (this._parentPosition > 0)) {
                SimpleTreeParent sibling = this._parentTree.getChildAtIndex(this._parentPosition - 1);

                if (sibling != null) {
                    return sibling;
                }
            }

            return null;
        }

        public boolean hasNextSibling() {
            return (getNextSibling() != null) ? true : false;
        }

        public boolean hasPreviousSibling() {
            return (getPreviousSibling() != null) ? true : false;
        }

        @Override
        public int compareTo(SimpleTreeParent object2) {
            // Same ordering rule as SimpleTreeChild.compareTo, applied to category positions and
            // category labels.
            int firstPosition = object2.getPosition();

            if (firstPosition == UNKNOWN_POSITION) {
                if (getPosition() == UNKNOWN_POSITION) {
                    // Get the names of each of the items and sort them in alphabetical order
                    String name1 = this._paletteItem.getLabel();
                    String name2 = object2._paletteItem.getLabel();

                    return Collator.getInstance().compare(name1, name2);
                }

                return -1;
            }

            if (getPosition() == UNKNOWN_POSITION) {
                return 1;
            }

            if (firstPosition < getPosition()) {
                return 1;
            }

            if (firstPosition > getPosition()) {
                return -1;
            }

            return 0;
        }
    }

    /**
     * Root holding the category nodes; its move and canMove methods repeat the child-level
     * algorithms one level up.
     */
    private class SimpleTree {
        private ArrayList<SimpleTreeParent> _topLevelNodes;

        public SimpleTree() {
            this._topLevelNodes = new ArrayList<SimpleTreeParent>();
        }

        /**
         * Appends whatever idx is; idx only takes effect when getParentNodes sorts the list.
         */
        public void addParentNode(SimpleTreeParent newNode, int idx) {
            newNode.setPosition(idx);
            newNode.setParent(this);
            this._topLevelNodes.add(newNode);
        }

        public SimpleTreeParent[] getParentNodes() {
            if (this._topLevelNodes.size() > 0) {
                // In-place sort, as in getChildNodes; returns null when there are no categories.
                Collections.sort(this._topLevelNodes);
                return this._topLevelNodes.toArray(new SimpleTreeParent[this._topLevelNodes.size()]);
            }

            return null;
        }

        /**
         * Swaps a category with the previous one, e.g. [X, Y] with Y at 1 becomes [Y, X] with
         * positions 0 and 1.
         */
        public void moveUp(SimpleTreeParent movingNode) {
            int movingNodesPosition = movingNode.getPosition();

            if ((movingNodesPosition == 0) || (movingNodesPosition > (this._topLevelNodes.size() - 1))) {
                return;
            }

            SimpleTreeParent comparingNode = this._topLevelNodes.get(movingNodesPosition);

            // Identity check, since SimpleTreeParent does not override equals; a stale position
            // makes the move a no-op.
            if (comparingNode.equals(movingNode)) {
                // update position here
                if (movingNode.hasPreviousSibling()) {
                    int newIndex = movingNodesPosition - 1;
                    SimpleTreeParent newComparingNode = this._topLevelNodes.remove(newIndex);
                    comparingNode.setPosition(newIndex);

                    this._topLevelNodes.add(movingNodesPosition, newComparingNode);
                    newComparingNode.setPosition(movingNodesPosition);
                }
            }

            return;
        }

        /**
         * Swaps a category with the next one; the sibling is given the vacated index before the
         * moving node is inserted at the sibling's old index.
         */
        public void moveDown(SimpleTreeParent movingNode) {
            int movingNodesPosition = movingNode.getPosition();

            if ((movingNodesPosition < 0) || (movingNodesPosition >= (this._topLevelNodes.size() - 1))) {
                return;
            }

            SimpleTreeParent comparingNode = this._topLevelNodes.get(movingNodesPosition);

            if (comparingNode.equals(movingNode)) {
                // update position here
                if (movingNode.hasNextSibling()) {
                    SimpleTreeParent replacementNode = movingNode.getNextSibling();

                    if (replacementNode != null) {
                        int newIndex = replacementNode.getPosition();

                        // move up 1
                        this._topLevelNodes.remove(movingNodesPosition);
                        replacementNode.setPosition(movingNodesPosition);

                        this._topLevelNodes.add(newIndex, movingNode);
                        movingNode.setPosition(newIndex);
                    }
                }
            }

            return;
        }

        /**
         * True exactly when moveUp would swap, using the same bounds, identity and sibling checks.
         */
        public boolean canMoveUp(SimpleTreeParent movingNode) {
            int movingNodesPosition = movingNode.getPosition();

            if ((movingNodesPosition == 0) || (movingNodesPosition > (this._topLevelNodes.size() - 1))) {
                return false;
            }

            SimpleTreeParent comparingNode = this._topLevelNodes.get(movingNodesPosition);

            if (comparingNode != null) {
                if (comparingNode.equals(movingNode)) {
                    if (movingNode.hasPreviousSibling()) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * True exactly when moveDown would swap, using the same checks.
         */
        public boolean canMoveDown(SimpleTreeParent movingNode) {
            int movingNodesPosition = movingNode.getPosition();

            if ((movingNodesPosition < 0) || (movingNodesPosition >= (this._topLevelNodes.size() - 1))) {
                return false;
            }

            SimpleTreeParent comparingNode = this._topLevelNodes.get(movingNodesPosition);

            if (comparingNode != null) {
                if (comparingNode.equals(movingNode)) {
                    if (movingNode.hasNextSibling()) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Linear search by the palette item's equals; non-item arguments and absent items give
         * null.
         */
        public SimpleTreeParent getNodeWithPaletteItem(Object paletteItem) {
            if (!(paletteItem instanceof XSPControlPaletteItem)) {
                return null;
            }

            for (int i = 0; i < this._topLevelNodes.size(); i++) {
                SimpleTreeParent comparingNode = this._topLevelNodes.get(i);

                if ((comparingNode != null) && comparingNode.getPaletteItem().equals(paletteItem)) {
                    return comparingNode;
                }
            }

            return null;
        }

        public SimpleTreeParent getChildAtIndex(int position) {
            if (this._topLevelNodes.size() > position) {
                return this._topLevelNodes.get(position);
            }

            return null;
        }
    }

    /**
     * Marks a node with no known place: compareTo orders such nodes after every node with another
     * position and among themselves by label.
     */
    private final int UNKNOWN_POSITION = -100;

    /**
     * Replaced with a fresh tree on each rebuild, so moves made before then are discarded.
     */
    private PaletteProfilesTreeContentProvider.SimpleTree _paletteTree = null;

    /**
     * Source of the unsorted categories and controls; it is built with a null second argument and
     * is given every input change.
     */
    private XSPControlsTreeContentProvider                _provider;

    /**
     * Last input from inputChanged; the profile rebuild and fixTreeIndexes pass it to getElements.
     */
    private Object                                        _input;

    /**
     * Starts with an empty tree, so the tree methods return empty results until inputChanged
     * builds one.
     */
    public PaletteProfilesTreeContentProvider(FacesSharableRegistry registry) {
        this._provider = new XSPControlsTreeContentProvider(registry, null);

        this._paletteTree = new SimpleTree();
    }

    /**
     * Rebuilds the tree from the wrapped provider's current items, taking each category's and
     * control's position from the entry stored under its preference key. Items with no entry, or
     * with a negative stored position, get UNKNOWN_POSITION and sort by label after the positioned
     * ones. Example: stored positions 2 and 0 plus one item without an entry give the order 0, 2,
     * then that item.
     */
    public void updateContentProviderWithProfile(HashMap<String, ProfileTreeControlInfo> controls) {
        this._paletteTree = new SimpleTree();

        Object[] nodes = this._provider.getElements(this._input);
        int controlIndex = 0;
        Object element;
        Object childElement;

        // A null map leaves this set empty, so every contains check below fails and controls.get
        // is never called on null.
        Set<String> nodeKeys = new HashSet<String>();

        if (controls != null) {
            nodeKeys = controls.keySet();
        }

        for (int i = 0; i < nodes.length; i++) {
            element = nodes[i];

            if (element instanceof XSPControlPaletteItem) {
                XSPControlPaletteItem parentNode = (XSPControlPaletteItem) element;

                SimpleTreeParent simpleParentNode = new SimpleTreeParent(parentNode);

                ProfileTreeControlInfo info = null;

                String key = PaletteProfileUtils.getPreferenceKey(parentNode);

                if (nodeKeys.contains(key)) {
                    info = controls.get(key);
                    controlIndex = info.get_controlPosition();

                    // A stored position of 0 or more is kept; any negative value is treated as
                    // unknown.
                    if (controlIndex > -1) {
                        this._paletteTree.addParentNode(simpleParentNode, controlIndex);
                    } else {
                        this._paletteTree.addParentNode(simpleParentNode, UNKNOWN_POSITION);
                    }
                } else {
                    this._paletteTree.addParentNode(simpleParentNode, UNKNOWN_POSITION);
                }

                // Children are read before hasChildren is consulted; the loop runs only when the
                // wrapped provider reports children.
                Object[] children = this._provider.getChildren(element);

                if (this._provider.hasChildren(parentNode)) {
                    for (int j = 0; j < children.length; j++) {
                        info = null;

                        childElement = children[j];

                        if (childElement instanceof XSPControlPaletteControl) {
                            XSPControlPaletteControl childNode = (XSPControlPaletteControl) childElement;

                            SimpleTreeChild simpleChildNode = new SimpleTreeChild(childNode);

                            key = PaletteProfileUtils.getPreferenceKey(childNode);

                            if (nodeKeys.contains(key)) {
                                info = controls.get(key);
                                controlIndex = info.get_controlPosition();

                                if (controlIndex > -1) {
                                    simpleParentNode.addChildNode(simpleChildNode, controlIndex);
                                } else {
                                    simpleParentNode.addChildNode(simpleChildNode, UNKNOWN_POSITION);
                                }
                            } else {
                                simpleParentNode.addChildNode(simpleChildNode, UNKNOWN_POSITION);
                            }
                        }
                    }
                }
            }
        }

        // Without this renumbering the positions keep the raw stored values, which need not be
        // contiguous, while sibling lookups and moves use them as list indices.
        fixTreeIndexes();
    }

    /**
     * Sorts the tree through getElements and getChildren, both of which sort the node lists in
     * place, then sets each node's position to its index in that sorted order. Example: categories
     * stored at 4, 7 and UNKNOWN_POSITION come back in that order and are renumbered 0, 1 and 2,
     * so position and list index agree afterwards.
     */
    private void fixTreeIndexes() {
        Object[] nodes = getElements(this._input);

        for (int i = 0; i < nodes.length; i++) {
            Object element = nodes[i];

            if (element instanceof XSPControlPaletteItem) {
                XSPControlPaletteItem parentNode = (XSPControlPaletteItem) element;

                // Maps the returned item back to its node; getChildren below sorts that node's
                // children before they are numbered.
                PaletteProfilesTreeContentProvider.SimpleTreeParent simpleParentNode = this._paletteTree.getNodeWithPaletteItem(parentNode);

                if (simpleParentNode != null) {
                    simpleParentNode.setPosition(i);

                    Object[] children = getChildren(parentNode);

                    for (int j = 0; j < children.length; j++) {
                        Object childElement = children[j];

                        if (childElement instanceof XSPControlPaletteControl) {
                            XSPControlPaletteControl childNode = (XSPControlPaletteControl) childElement;

                            PaletteProfilesTreeContentProvider.SimpleTreeChild simpleChildNode = simpleParentNode.getNodeWithPaletteControl(childNode);

                            if (simpleChildNode != null) {
                                simpleChildNode.setPosition(j);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (this._paletteTree == null) {
            return new Object[0];
        }

        SimpleTreeParent simpleParentNode = this._paletteTree.getNodeWithPaletteItem(parentElement);

        if ((simpleParentNode != null) && simpleParentNode.hasChildNodes()) {
            // hasChildNodes is checked first because getChildNodes returns null for an empty list.
            SimpleTreeChild[] children = simpleParentNode.getChildNodes();
            XSPControlPaletteControl[] childControls = new XSPControlPaletteControl[children.length];

            for (int i = 0; i < children.length; i++) {
                childControls[i] = children[i].getPaletteControl();
            }

            return childControls;
        }

        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        // Only categories report a parent, taken from the item itself; controls return null.
        if (element instanceof XSPControlPaletteItem) {
            return ((XSPControlPaletteItem) element).getParent();
        }

        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        if (this._paletteTree != null) {
            SimpleTreeParent simpleParentNode = this._paletteTree.getNodeWithPaletteItem(element);

            if (simpleParentNode != null) {
                return simpleParentNode.hasChildNodes();
            }
        }

        return false;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        if (this._paletteTree != null) {
            SimpleTreeParent[] topNodes = this._paletteTree.getParentNodes();

            if ((topNodes != null) && (topNodes.length > 0)) {
                XSPControlPaletteItem[] paletteItems = new XSPControlPaletteItem[topNodes.length];

                for (int i = 0; i < topNodes.length; i++) {
                    paletteItems[i] = topNodes[i].getPaletteItem();
                }

                return paletteItems;
            }
        }

        return new Object[0];
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Stored first because updateContentProviderWithProfile reads _input rather than taking a
        // parameter.
        this._input = newInput;

        // The wrapped provider has to see the new input before its elements are requested below.
        this._provider.inputChanged(viewer, oldInput, newInput);

        String activeProfileName = PaletteProfileUtils.getActiveProfile();

        if (StringUtil.isNotEmpty(activeProfileName)) {
            HashMap<String, ProfileTreeControlInfo> controls = PaletteProfileUtils.getProfileControlList(activeProfileName);

            if ((controls != null) && (controls.size() > 0)) {
                updateContentProviderWithProfile(controls);
                return;
            }
            // When the viewer is not a checkbox viewer, control falls through to the default build
            // below.
            if (viewer instanceof CheckboxTreeViewer) {
                // No controls stored for the profile. Use the default profile.
                CheckboxTreeViewer checkboxViewer = (CheckboxTreeViewer) viewer;
                String defaultName = PaletteProfileUtils.getDefaultProfileName();
                PaletteProfileUtils.updateTreeViewerWithSelectedProfile(checkboxViewer, defaultName);
                return;
            }
        }

        this._paletteTree = new SimpleTree();
        Object[] nodes = this._provider.getElements(newInput);
        int controlIndex = 0;
        Object element;
        Object childElement;
        for (int i = 0; i < nodes.length; i++) {
            element = nodes[i];
            if (element instanceof XSPControlPaletteItem) {
                XSPControlPaletteItem parentNode = (XSPControlPaletteItem) element;

                PaletteProfilesTreeContentProvider.SimpleTreeParent simpleParentNode = new PaletteProfilesTreeContentProvider.SimpleTreeParent(
                        parentNode);
                // Set Parent's control index to
                // UNKNOWN_POSITION
                controlIndex = UNKNOWN_POSITION;

                // Put the category "CORE" first and the containers second in the parent list
                if (StringUtil.equals(parentNode.getId(), "com.ibm.workplace.designer.xfaces.core")) { //$NON-NLS-1$
                    controlIndex = 0;
                }
                if (StringUtil.equals(parentNode.getId(), "com.ibm.workplace.designer.xfaces.containers")) { //$NON-NLS-1$
                    controlIndex = 1;
                }

                // Add Parent Node
                this._paletteTree.addParentNode(simpleParentNode, controlIndex);

                Object[] children = this._provider.getChildren(element);

                if (this._provider.hasChildren(parentNode)) {
                    for (int j = 0; j < children.length; j++) {
                        childElement = children[j];

                        if (childElement instanceof XSPControlPaletteControl) {
                            XSPControlPaletteControl childNode = (XSPControlPaletteControl) childElement;

                            PaletteProfilesTreeContentProvider.SimpleTreeChild simpleChildNode = new PaletteProfilesTreeContentProvider.SimpleTreeChild(
                                    childNode);
                            // Controls from the core namespace keep their
                            // index in the parent
                            int seqInParent = UNKNOWN_POSITION;
                            FacesDefinition fd = childNode.getDefinition();
                            // Core namespace controls keep their original index. All others get
                            // UNKNOWN_POSITION and sort by label after them.
                            if ((fd != null) && (StringUtil.equals(fd.getNamespaceUri(), "http://www.ibm.com/xsp/core"))) //$NON-NLS-1$ 
                            {
                                // j is the index in the wrapped provider's child list, so core
                                // controls keep that relative order; e.g. core controls at 0 and 3
                                // with a non-core one at 1 sort as 0, 3, then the non-core one.
                                seqInParent = j;
                            }

                            simpleParentNode.addChildNode(simpleChildNode, seqInParent);
                        }
                    }
                }
            }
        }

        // Turns the sparse default indices into contiguous positions so later moves index the
        // lists correctly.
        fixTreeIndexes();
    }

    /**
     * Moves the selected control within its category when selectedControl is set, otherwise moves
     * the category itself; an unknown category changes nothing. The checked elements are read
     * before the move and set again after the refresh.
     */
    public void moveUp(CheckboxTreeViewer checkboxViewer, XSPControlPaletteItem selectedItem, XSPControlPaletteControl selectedControl) {
        PaletteProfilesTreeContentProvider.SimpleTreeParent simpleParentNode = this._paletteTree.getNodeWithPaletteItem(selectedItem);

        Object[] checkedElements = checkboxViewer.getCheckedElements();

        if ((simpleParentNode != null) && (selectedControl != null)) {
            simpleParentNode.moveUp(selectedControl);
            checkboxViewer.refresh();
        } else if ((simpleParentNode != null) && (selectedControl == null)) {
            this._paletteTree.moveUp(simpleParentNode);
            checkboxViewer.refresh();
        }

        checkboxViewer.setCheckedElements(checkedElements);
    }

    /**
     * Counterpart of moveUp, moving one slot towards the end with the same handling of checked
     * elements.
     */
    public void moveDown(CheckboxTreeViewer checkboxViewer, XSPControlPaletteItem selectedItem, XSPControlPaletteControl selectedControl) {
        PaletteProfilesTreeContentProvider.SimpleTreeParent simpleParentNode = this._paletteTree.getNodeWithPaletteItem(selectedItem);

        Object[] checkedElements = checkboxViewer.getCheckedElements();

        if ((simpleParentNode != null) && (selectedControl != null)) {
            simpleParentNode.moveDown(selectedControl);
            checkboxViewer.refresh();
        } else if ((simpleParentNode != null) && (selectedControl == null)) {
            this._paletteTree.moveDown(simpleParentNode);
            checkboxViewer.refresh();
        }

        checkboxViewer.setCheckedElements(checkedElements);
    }

    /**
     * Starts from true, so an item not found in the tree reports that it can move; otherwise
     * delegates to the category check or the tree check.
     */
    public boolean canMoveUp(CheckboxTreeViewer checkboxViewer, XSPControlPaletteItem selectedItem, XSPControlPaletteControl selectedControl) {
        boolean ret = true;
        PaletteProfilesTreeContentProvider.SimpleTreeParent simpleParentNode = this._paletteTree.getNodeWithPaletteItem(selectedItem);

        if ((simpleParentNode != null) && (selectedControl != null)) {
            ret = simpleParentNode.canMoveUp(selectedControl);
        } else if ((simpleParentNode != null) && (selectedControl == null)) {
            ret = this._paletteTree.canMoveUp(simpleParentNode);
        }

        return ret;
    }

    /**
     * Same shape as canMoveUp, also returning true for an item not found in the tree.
     */
    public boolean canMoveDown(CheckboxTreeViewer checkboxViewer, XSPControlPaletteItem selectedItem, XSPControlPaletteControl selectedControl) {
        boolean ret = true;
        PaletteProfilesTreeContentProvider.SimpleTreeParent simpleParentNode = this._paletteTree.getNodeWithPaletteItem(selectedItem);

        if ((simpleParentNode != null) && (selectedControl != null)) {
            ret = simpleParentNode.canMoveDown(selectedControl);
        } else if ((simpleParentNode != null) && (selectedControl == null)) {
            ret = this._paletteTree.canMoveDown(simpleParentNode);
        }

        return ret;
    }

    /**
     * Returns the control's or category's current position, which equals its display index once
     * fixTreeIndexes has run, or -1 when the item or control is not found.
     */
    public int getPosition(XSPControlPaletteItem selectedItem, XSPControlPaletteControl selectedControl) {
        SimpleTreeParent simpleParentNode = this._paletteTree.getNodeWithPaletteItem(selectedItem);

        if ((simpleParentNode != null) && (selectedControl != null)) {
            PaletteProfilesTreeContentProvider.SimpleTreeChild simpleChildNode = simpleParentNode.getNodeWithPaletteControl(selectedControl);

            if (simpleChildNode != null) {
                return simpleChildNode.getPosition();
            }
        } else if ((simpleParentNode != null) && (selectedControl == null)) {
            return simpleParentNode.getPosition();
        }

        return -1;
    }
}
