/*
 * Walks a parsed page tree and reports its parts to registered visitors without changing them.
 * addVisitor files each visitor under every class it targets. notify calls, in registration order,
 * the visitors filed under the exact class being reported, if the content is an instance of that
 * class. The walk is post-order: an element's children come first, then its own content, then the
 * element itself as a FacesElement. A component reports its facets, its FacesInstance tree, and
 * its renderer infos and renderer values before the component. A static helper lets visitors go
 * through the item-valued properties of one FacesInstance, including items inside collections and
 * maps.
 */
package com.ibm.designer.domino.xsp.internal.builder;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.xsp.page.parse.ComponentElement;
import com.ibm.xsp.page.parse.FacesElement;
import com.ibm.xsp.page.parse.MarkupAttribute;
import com.ibm.xsp.page.parse.MarkupTagElement;
import com.ibm.xsp.page.parse.MarkupTextElement;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.FacesValueCollection;
import com.ibm.xsp.page.parse.types.FacesValueMap;
import com.ibm.xsp.page.parse.types.PersistUtil;
import com.ibm.xsp.page.parse.types.PersistenceTreeContent;
import com.ibm.xsp.page.parse.types.RendererPropertyInfo;
import com.ibm.xsp.registry.FacesContainerProperty;
import com.ibm.xsp.registry.FacesProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Visit properties in persistence trees. Does not change any values.
 * 
 */
public class PersistenceTreeBrowser {
    /**
     * Subclasses action in visit.
     */
    public static abstract class PersistenceTreeVisitor {
        /**
         * Used as map keys as they stand. The browser reports only under FacesElement,
         * MarkupAttribute, MarkupTagElement, MarkupTextElement, RendererPropertyInfo,
         * ComponentElement and FacesInstance, so any other target class is never notified, even if
         * it is a subclass of one of these.
         */
        private final Class<?>[] _targets;

        /**
         * Subclass only wishes to visit one class of item.
         * 
         * @param target
         */
        public PersistenceTreeVisitor(Class<?> target) {
            this(new Class[] { target });
        }

        /**
         * Subclass wishes to visit multiple types of items. Does any type
         * checking to ensure the content is implemented to PersistenceTreeContent.
         * 
         * @param targets
         * @throws IllegalArgumentException
         */
        public PersistenceTreeVisitor(Class<?>[] targets) {
            // Null entries pass the check and are kept. Any other class that is not a
            // PersistenceTreeContent type stops construction with an IllegalArgumentException
            // naming that class.
            this._targets = targets;

            // Type checking.
            for (int i = 0; targets != null && i < targets.length; i++) {
                Class<?> target = targets[i];
                if (target == null) {
                    continue;
                }
                if (PersistenceTreeContent.class.isAssignableFrom(target)) {
                    continue;
                }
                String msg = StringUtil.format(ResourceHandler
                    .getString("PersistenceTreeBrowser.TheClass0doesnotimplement1"),new Object[]{target, PersistenceTreeContent.class
                    .getName()});
                throw new IllegalArgumentException(msg);
            }
        }

        public Class<?>[] getTargets() {
            return this._targets;
        }

        /**
         * Receives content already checked to be an instance of the target class it was reported
         * under.
         */
        public abstract void visit(PersistenceTreeContent value,
                MessageHandler messageHandler);

        /**
         * Lets subclasses reach the browser's private static helper for one instance's item
         * properties.
         */
        protected void forAllFacesItems(
                FacesPropertyItemVisitor itemVisitor,
                MessageHandler messageHandler, FacesInstance instance) {
            PersistenceTreeBrowser.forAllFacesItems(itemVisitor, messageHandler, instance);
        }
    }

    /**
     * A value is visited only when both predicates return true. For collections and maps,
     * isVisitItemProp is asked once with the container's item property, and isVisitItemValue once
     * for each element.
     */
    public interface FacesPropertyItemVisitor {

        public boolean isVisitItemProp(FacesProperty itemProp);

        public boolean isVisitItemValue(FacesItemInstance itemValue);

        public void visitItem(FacesInstance instance,
                MessageHandler messageHandler, FacesItemInstance itemValue,
                FacesProperty itemProp);
    }

    /**
     * A visitor with two targets sits in two lists; each list keeps the order in which visitors
     * were added.
     */
    private HashMap<Class<?>, List<PersistenceTreeVisitor>> _classToListOfVisitors = new HashMap<Class<?>, List<PersistenceTreeVisitor>>();

    /**
     * No visitors.  
     */
    public PersistenceTreeBrowser() {
        this(null);
    }

    /**
     * Adds the visitor.
     * 
     * @param propertyVisitor
     */
    public PersistenceTreeBrowser(PersistenceTreeVisitor propertyVisitor) {
        if (propertyVisitor != null) {
            this.addVisitor(propertyVisitor);
        }
    }

    /**
     * Values that are neither item, collection nor map, such as nested instances, are not visited
     * here; a null visitor makes the call do nothing.
     */
    private static void forAllFacesItems(
            FacesPropertyItemVisitor itemPropVisitor,
            MessageHandler messageHandler, FacesInstance instance) {
        if (itemPropVisitor == null)
            return;

        // The raw cast views the property names as strings.
        for (String propName : (Set<String>) (Set) instance.getAllPropertyNames()) {
            PersistenceTreeContent item = instance.getValue(propName);

            // Properties with no value or no property definition are skipped.
            if (item == null)
                continue;

            FacesProperty itemProp = instance.getFacesProperty(propName);

            if (itemProp == null)
                continue;

            // A plain item is visited with its own property definition.
            if (PersistUtil.isItemValue(item)) {
                // This instance is an item. See if we can visit it. 
                FacesItemInstance itemValue = PersistUtil.getAsItem(item);
                if (itemPropVisitor.isVisitItemProp(itemProp)
                    && itemPropVisitor.isVisitItemValue(itemValue)) {
                    itemPropVisitor.visitItem(instance, messageHandler,
                        itemValue, itemProp);
                }
                continue;
            }

            if (PersistUtil.isCollectionValue(item)) {
                // Determine if we should proceed.
                if (!(itemProp instanceof FacesContainerProperty))
                    continue;

                FacesContainerProperty facesContainerProperty = (FacesContainerProperty) itemProp;
                FacesProperty itemProp2 = facesContainerProperty
                    .getItemProperty();
                // Checked once for the whole collection; a rejected item property skips every
                // element.
                if (!itemPropVisitor.isVisitItemProp(itemProp2))
                    continue;

                FacesValueCollection collection = PersistUtil
                    .getAsCollection(item);
                int len = collection.size();
                // Elements are visited by index; each is passed with the container's item
                // property, not the container property itself.
                for (int i = 0; i < len; i++) {
                    FacesItemInstance subItemValue = collection.get(i);
                    if (itemPropVisitor.isVisitItemValue(subItemValue)) {
                        itemPropVisitor.visitItem(instance, messageHandler,
                            subItemValue, itemProp2);
                    }
                }
                continue;
            }

            // A map under a property that is not a container property falls through every branch
            // and is not visited.
            if (PersistUtil.isMapValue(item)
                && (itemProp instanceof FacesContainerProperty)) {
                FacesContainerProperty facesContainerProperty = (FacesContainerProperty) itemProp;
                FacesProperty itemProp2 = facesContainerProperty
                    .getItemProperty();
                if (!itemPropVisitor.isVisitItemProp(itemProp2))
                    continue;

                FacesValueMap map = PersistUtil.getAsMap(item);
                for (String key : (Set<String>) (Set) map.getKeys()) {
                    FacesItemInstance subItemValue = map.get(key);
                    if (itemPropVisitor.isVisitItemValue(subItemValue)) {
                        itemPropVisitor.visitItem(instance, messageHandler,
                            subItemValue, itemProp2);
                    }
                }
                continue;
            }
        }
    }

    /**
     * If adding 2 visitors, then first one added will be the first one
     * notified.   
     * @param propertyVisitor
     */
    public void addVisitor(PersistenceTreeVisitor propertyVisitor) {
        // Appends to one list per target, so a class listing the same target twice is notified
        // twice for each report.
        Class<?>[] targets = propertyVisitor.getTargets();
        for (int i = 0; i < targets.length; i++) {
            Class<?> c = targets[i];
            List<PersistenceTreeVisitor> list = this._classToListOfVisitors
                .get(c);
            if (list == null) {
                list = new ArrayList<PersistenceTreeVisitor>();
                this._classToListOfVisitors.put(c, list);
            }
            list.add(propertyVisitor);
        }
    }

    /**
     * Visit entire tree below this point. 
     * 
     * @param component
     */
    public void visitAll(ComponentElement component,
            MessageHandler messageHandler) {

        // The starting component is itself reported too, since visitElement ends by notifying for
        // it.
        visitElement(component, messageHandler);
    }

    private void notify(Class<?> clazz, PersistenceTreeContent content,
            MessageHandler messageHandler) {
        // A runtime check on the content: a ComponentElement reported under FacesElement passes,
        // while a visitor filed under a class the content is not an instance of is not called.
        if (!clazz.isAssignableFrom(content.getClass()))
            return;

        List<PersistenceTreeVisitor> list = this._classToListOfVisitors
            .get(clazz);
        if (list == null)
            return;

        for (PersistenceTreeVisitor pv : list) {
            pv.visit(content, messageHandler);
        }
    }

    private void visitElement(FacesElement element, MessageHandler messageHandler) {
        // Children first: for a component holding one text child, the order is the text's
        // MarkupTextElement and FacesElement reports, then the component's facets, instances and
        // ComponentElement report, and its FacesElement report last.
        for (FacesElement subElement : (List<FacesElement>) (List) element.getChildren()) {
            visitElement(subElement, messageHandler);
        }

        // get the item
        if (element instanceof ComponentElement)
            visitComponent((ComponentElement) element, messageHandler);
        else if (element instanceof MarkupTagElement)
            visitMarkupTag((MarkupTagElement) element, messageHandler);
        else if (element instanceof MarkupTextElement)
            visitMarkupText((MarkupTextElement) element, messageHandler);

        // Allow to be visited at very end after items are visited.
        notify(FacesElement.class, (element), messageHandler);
    }

    /**
     * 
     * @param component
     * @param messageHandler
     */
    private void visitMarkupTag(MarkupTagElement component,
            MessageHandler messageHandler) {
        // Each attribute, in index order, is reported before the tag that holds it.
        int count = component.getAttributesCount();
        for (int i = 0; i < count; i++) {
            MarkupAttribute attr = component.getAttribute(i);
            this.notify(MarkupAttribute.class, attr, messageHandler);
        }
        notify(MarkupTagElement.class, component, messageHandler);
    }

    /**
     * 
     * @param component
     * @param messageHandler
     */
    private void visitMarkupText(MarkupTextElement component,
            MessageHandler messageHandler) {
        notify(MarkupTextElement.class, component, messageHandler);
    }

    /**
     * 
     * @param component
     * @param messageHandler
     */
    private void visitComponent(ComponentElement component,
            MessageHandler messageHandler) {

        // visit facets
        for (String facetName : (Set<String>) (Set) component.getFacetNames()) {
            // Facets go through visitElement, so each facet's whole subtree is reported before the
            // component's own instance.
            visitElement(component.getFacet(facetName), messageHandler);
        }

        // visit component
        visitFacesInstance(component.getFacesInstance(), messageHandler);
        // visit renderers

        for (String tagKitId : (Set<String>) (Set) component.getRenderKitTagKitIds()) {
            // For each render kit the renderer info is reported, then that kit's renderer values
            // are walked.
            RendererPropertyInfo info = component.getRendererInfo(tagKitId);
            this.notify(RendererPropertyInfo.class, info, messageHandler);

            visitFacesInstance(component.getRendererValue(tagKitId),
                messageHandler);
        }

        // The component is reported after its facets, instance and renderers.
        this.notify(ComponentElement.class, component, messageHandler);
    }

    /*
     * Visit all persistence tree items
     * 
     * @param instance
     * @param messageHandler
     */
    private void visitFacesInstance(FacesInstance instance,
            MessageHandler messageHandler) {
        // for each property
        for (String propertyName : (Set<String>) (Set) instance.getAllPropertyNames()) {
            // Nested instances are walked depth first, so they are reported before the instance
            // that contains them.
            if (instance.isFacesInstance(propertyName)) {
                visitFacesInstance(instance.getFacesInstance(propertyName),
                    messageHandler);
            } else if (instance.isCollection(propertyName)) {
                FacesValueCollection collection = instance
                    .getCollection(propertyName);
                for (Object item : collection) {
                    // Collection entries that are not FacesInstance objects are skipped.
                    if (item instanceof FacesInstance)
                        visitFacesInstance((FacesInstance) item, messageHandler);
                }
            } else if (instance.isMap(propertyName)) {
                FacesValueMap map = instance.getMap(propertyName);
                for (String key : (Set<String>) (Set) map.getKeys()) {
                    // Map entries are walked only when the map marks that key as an instance.
                    if (map.isFacesInstance(key))
                        visitFacesInstance((FacesInstance) map.get(key),
                            messageHandler);
                }
            }
        }

        // Allow to be visited at very end.
        this.notify(FacesInstance.class, instance, messageHandler);
    }

}
