package com.ibm.xsp.registry.parse;

import com.ibm.xsp.core.CoreLogger;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Contains some utility methods for working with elements. Most methods are assuming one of two things about how the
 * supplied Element is structured: either that the Element contains a named sub-element, from which values can be pulled;
 * or that it contains a bunch of sub-elements, some or all of which might contain values themselves. This class has two
 * private inner iterator classes, ChildIterator and ExtensionElementsIterator.
 */
public class ElementUtil {
    /**
     * Iterates over the child elements of a parent, optionally restricted to a tag name, starting from its first child.
     */
    private static class ChildIterator implements Iterator<Element> {
        /**
         * parent stays non-null until the first next(). After that, iteration moves through
         * current's later siblings.
         */
        private Element parent;
        private String name;
        
        private Element current;
        
        public ChildIterator(Element parent, String name) {
            this.parent = parent;
            this.name = name;
        }
        
        public boolean hasNext() {
            // Peeks without advancing, so each call walks the siblings again from the current
            // position.
            return computeNext(false) != null;
        }

        public Element next() {
            Element e = computeNext(true);
            if(e==null) {
                throw new NoSuchElementException();
            }
            return e;
        }
        /**
         * With advance false nothing changes, so hasNext can be called any number of times.
         */
        private Element computeNext(boolean advance) {
            Element next = null;
            if(parent!=null) {
                if(name==null) {
                    next = ElementUtil.getFirstChildElement(parent);
                } else {
                    next = ElementUtil.getFirstChildElement(parent, name);
                }
                if(advance) {
                    // Clearing parent switches to sibling mode for every later call.
                    parent = null;
                    current = next;
                }
            } else if(current!=null) {
                if(name==null) {
                    next = ElementUtil.getNextElement(current);
                } else {
                    next = ElementUtil.getNextElement(current, name);
                }
                // Once current is null, iteration stays finished.
                if(advance) {
                    current = next;
                }
            }
            return next;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
    
    /**
     * An Iterator over elements, with nextElement as a typed alias of next.
     */
    public static interface ElementIterator extends Iterator<Element> {
        Element nextElement();
    }
   
    
    /**
     * Calculates sub-extension nodes by "flattening out" the list of extension nodes.
     * 
     * 
     */
    private static class  ExtensionElementsIterator implements ElementIterator {

        private final String _extensionName;
        private Element _currentExt;
        private Element _extChild;
        
        public ExtensionElementsIterator(Element element, String extensionName) {
            _extensionName = extensionName;
            // Positions on the first value in advance, so hasNext is only a null check.
            _currentExt = getFirstChildElement(element, extensionName);
            if( _currentExt != null) {
                toFirstExtensionChildElement();
            }
        }
        
        private void toFirstExtensionChildElement() {
            _extChild = getFirstChildElement(_currentExt);
            if(_extChild == null) {
                toNextExtensionWithChild();
            }
        }
        
        private void toNextExtensionChildElement() {
            _extChild = getNextElement(_extChild);
            if(null == _extChild) {
                toNextExtensionWithChild();
            }
        }
        
        private void toNextExtensionWithChild() {
            // Skips extension elements that have no child element, until one does or none remain.
            do {
                _currentExt = getNextElement(_currentExt, _extensionName);
                if(_currentExt == null) {// done
                    break;
                }
                _extChild = getFirstChildElement(_currentExt);
            } while(_extChild == null);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext() {
            return _extChild != null ? true : false;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.util.Iterator#next()
         */
        public Element next() {
            return nextElement();
        }
        
        public Element nextElement() {
            Element retVal = _extChild;
            if (retVal == null) {
                throw new NoSuchElementException();
            }
            // Advances before returning, so _extChild always holds the next value or null at the
            // end.
            toNextExtensionChildElement();
            return retVal;
        }
   

        /*
         * (non-Javadoc)
         * @see java.util.Iterator#remove()
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }
    
    /**
     * Gets the faces-config-extension child <code>extension-name</code> element for the specified
     * faces-config <code>element</code> 
     * @param element the parent Faces-config <code>Element</code>
     * @return Iterator over the subelements of every extension named <code>extension-name</code>.
     */
    public static ElementIterator getExtension( final Element element, final String extensionName) {
        return new ExtensionElementsIterator(element, extensionName);
    }
    
    /**
     * Gets an <code>Iterable</code> which will iterate over elements as described by
     * {@link #getExtension(Element, String)}.
     * 
     * @param elem
     * @param extensionName
     * @return
     */
    public static Iterable<Element> getExtensions(final Element elem, final String extensionName) {
        return new Iterable<Element>() {
            public Iterator<Element> iterator() {
                return getExtension(elem, extensionName);
            }
        };
    }
    
    /**
     * Gets the first child element with the tag name supplied below the parent.
     * 
     * @param pel
     *            An element that contains named child elements.
     * @param name
     *            The tag name of the wanted child element.
     * @return The first sub-element found with a tag name matching the given
     *         string, or null if not found.
     */
    public static Element getFirstChildElement(Element pel, String name) {
        // name must be non-null. Only direct children are searched.
        final Element firstChild = ElementUtil.getFirstChildElement(pel);
        if ((firstChild!=null) && !name.equals(firstChild.getTagName())) {
            return getNextElement(firstChild, name);
        }
        return firstChild;
    }
    /**
     * Consumes the iterator up to and including the match, or exhausts it.
     */
    public static Element getFirstChildElement(ElementIterator it, String name) {
        while(it.hasNext()) {
            Element e = it.nextElement();
            if(e.getTagName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    public static Iterable<Element> getChildren(final Element parent, final String name) {
        // A new iterator per call, so the Iterable can be looped more than once.
        return new Iterable<Element>() {
            public Iterator<Element> iterator() {
                return new ChildIterator(parent,name);
            }
        };
    }

    /**
     * Moves from the sibling node supplied to the next one that's an Element
     * that has a tag name equal to the String specified. Will ignore all nodes
     * that are before the node supplied.
     * 
     * @param node
     *            A node that's a sibling of the nodes to search.
     * @param name
     *            The tag name of the element we want to move to.
     * @return The next sibling node with a name equal the supplied name, or
     *         null if there is no such node.
     */
    public static Element getNextElement(Element node, String name) {
        // The search starts after node; node itself is never matched. node must be non-null.
        while ((node=getNextElement(node))!=null) {
            if (name.equals(node.getTagName())) {
                return node;
            }
        }
        return null;
    }

    /**
     * Gets the first node that's an Element from the children of the parent
     * supplied.
     * 
     * @param parent
     *            The parent of the element wanted.
     * @return The first sub-element found, or null if not found.
     */
    public static Element getFirstChildElement(Element parent) {
        // Leading text, comment or other non-element children are skipped.
        Node child = parent.getFirstChild();
        if (child instanceof Element) {
            return (Element)child;
        }
        if (child==null) {
            return null;
        }
        return getNextElement(child);
    }

    public static Iterable<Element> getChildren(final Element parent) {
        return new Iterable<Element>() {
            public Iterator<Element> iterator() {
                return new ChildIterator(parent,null);
            }
        };
    }
    
    /**
     * Moves from the sibling node supplied to the next one that's an Element.
     * 
     * @param node
     *            A node that's a sibling of the nodes to search.
     * @return The next sibling node that's an Element, or null if there is no
     *         such node.
     */
    public static Element getNextElement(Node node) {
        // node must be non-null. Only later siblings are examined.
        while ((node=node.getNextSibling())!=null) {
            if (node instanceof Element) {
                return (Element)node;
            }
        }
        return null;
    }

    
    /**
     * Gets the value of the Text node that is the first child returned when
     * calling Node.getFirstChild. If that node isn't a Text node, then a null
     * is returned.
     * 
     * @param element
     *            Typically an Element whose first child contains a Text node we
     *            wish to get the data from.
     * @return The trimmed string from the Text node, or null if the first child
     *         does not exist, or is not a Text node.
     */
    static public String getValue(Element element) {
        if (element==null) {
            return null;
        }
        // Only the first child is read. An element whose first child is a comment or a child
        // element gives null. "<a> x </a>" gives "x", and whitespace-only text gives "". A CDATA
        // section is a DOM Text node, so it is accepted.
        Node child = element.getFirstChild();
        if (child==null) { 
            return null;
        }
        if (child instanceof org.w3c.dom.Text) {
            return ((Text)child).getData().trim();
        } else {
            if (CoreLogger.get().isTraceDebugEnabled()) {
                String methodName = "getValue"; //$NON-NLS-1$
                StringBuilder bldr = new StringBuilder();
                bldr.append("An element with name ").append(element.getTagName());
                bldr.append(" does not contain a Text node as its ");
                bldr.append("first child, so it will be ");
                bldr.append("ignored. Its first child is the ");
                bldr.append(child.getClass().getName());
                bldr.append(" ").append(child).append(".");
                CoreLogger.get().traceDebugp(ElementUtil.class, methodName,
                        bldr.toString(), new Object[0]);
            }
            return null;
        }
    }
    
    /**
     * Extracts two values as delineated by the names given.
     * @param elements
     * @param name1
     * @param name2
     * @param result
     * @return
     */
    static public String[] extractTwoValues(ElementIterator elements, String name1, String name2, String[] result) {
        // An array passed with length 2 or more is used as it is, keeping any values already in
        // it.
        if (result == null || result.length < 2) {
            result = new String[2];
        } 
        while (elements.hasNext()) {
            Element element = elements.nextElement();
            String tn = element.getTagName();
            // The scan stops once both slots are non-null. A match with no text leaves its slot
            // null, so scanning continues.
            if ( tn.equals(name1)) {
                result[0] = getValue(element);
                if (result[1] != null) {
                    break;
                }
            }
            // Not an else-if: when name1 equals name2, one element fills both slots.
            if (tn.equals(name2)) {
                result[1] = getValue(element);
                if (result[0] != null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Extracts two values as delineated by the names given.
     * @param properties
     * @param name1
     * @param name2
     * @return
     */
    static public String[] extractTwoValues(Element properties, String name1, String name2) {
        // Delegates to the four-argument Element overload, which allocates a new array for a null
        // result.
        return extractTwoValues(properties, name1, name2, null);
    }

    /**
     * This function scans the children of the element provided and returns the
     * contents of two sub-elements whose tag names match either of two values
     * supplied below.
     * 
     * @param properties
     *            The element whose children we have to examine.
     * @param name1
     *            One of the desired tag names.
     * @param name2
     *            The other desired tag name.
     * @return Anobject that can contain both of the wanted values.
     */
    static public String[] extractTwoValues(Element properties, String name1, String name2, String[] result) {
        if (result != null && result.length >= 2) {
            // Clears only the first two slots of a reused array.
            Arrays.fill(result, 0, 2, null);
        } else {
            result = new String[2];
        }
        for (Element property= ElementUtil.getFirstChildElement(properties);
                null!=property;
                property = ElementUtil.getNextElement(property)) {
            String tn = property.getTagName();
            if ( tn.equals(name1)) {
                result[0] = getValue(property);
                if (result[1] != null) {
                    break;
                }
            }
            if (tn.equals(name2)) {
                result[1] = getValue(property);
                if (result[0] != null) {
                    break;
                }
            }
        }
        return result;
    }

    static public String extractValue(Element parent, String name) {
        Element child = getFirstChildElement(parent,name);
        if (child==null) {
            return null;
        }
        return getValue(child);
    }
    
    /**
     * This function scans the children of the element for three tag names and
     * returns the values of the matching sub-elements, stopping after three matches.
     * @param properties
     * @param name1
     * @param name2
     * @param name3
     * @param result
     */
    static public String[] extractThreeValues(Element properties, String name1, String name2, String name3, String[] result) {
        if (result != null && result.length >= 3) {
            Arrays.fill(result, 0, 3, null);
        } else {
            result = new String[3];
        }
        // Counts matches, not distinct names. A tag repeated three times ends the scan even if the
        // other names were never seen.
        int c = 3;
        for (Element property= ElementUtil.getFirstChildElement(properties);
                null!=property;
                property = ElementUtil.getNextElement(property)) {
            String qualifiedTagName = property.getTagName();
            if ( qualifiedTagName.equals(name1)) {
                result[0] = getValue(property);
                if (--c ==0) {
                    break;
                }
            }
            if (qualifiedTagName.equals(name2)) {
                result[1] = getValue(property);
                if (--c ==0) {
                    break;
                }
            }
            if (qualifiedTagName.equals(name3)) {
                result[2] = getValue(property);
                if (--c ==0) {
                    break;
                }
            }
        }
        return result;
    }
    static public String[] extractValues(Element parent, String[] names, String[] values) {
        // values[i] holds the value for names[i]. names must be non-null.
        int l = names.length;
        if (values != null && values.length >= l) {
            Arrays.fill(values, 0, l, null);
        } else {
            values = new String[l];
        }
        // A null or childless parent gives an all-null array of names.length.
        if (parent == null || !parent.hasChildNodes()) {
            return values;
        }
        int c = l;
        for (Element child= getFirstChildElement(parent); child!=null; child = getNextElement(child)) {
            String name = child.getTagName();
            for (int i = 0; i < names.length; i++){
                if (name.equals(names[i])) {
                    values[i] = getValue(child);
                    if (--c == 0) {
                        break;
                    }
                }
            }
        }
        return values;
    }
    static public String[] extractValues(ElementIterator elements, String[] names, String[] values) {
        int l = names.length;
        if (values != null && values.length >= l) {
            Arrays.fill(values, 0, l, null);
        } else {
            values = new String[l];
        }
        // No early stop: the whole iterator is consumed, and the last occurrence of each name
        // wins.
        if (elements == null || !elements.hasNext()) {
            return values;
        }
        while (elements.hasNext()) {
            Element element = elements.nextElement();
            String name = element.getTagName();
            for (int i = 0; i < names.length; i++){
                if (name.equals(names[i])) {
                    values[i] = getValue(element);
                }
            }
        }
        return values;
    }
    static public String extractValue(ElementIterator elements, String name) {
        // Returns the first match. The iterator is consumed up to that element.
        while (elements.hasNext()) {
            Element element = elements.nextElement();
            String tn = element.getTagName();
            if ( tn.equals(name)) {
                return getValue(element);
            }
        }
        return null;
    }

}
