/*
 * Builds a lazily created singleton index of palette categories and their controls from the
 * component extensions of XFacesComponentsRegistry, and answers lookups against it. Construction
 * runs readUEP once, filling the category map, the ordered category list and the key-to-control
 * map. getControlDescriptor scans the categories and remembers each hit in a cache. getDisplayName
 * tries the control descriptor first and then falls back to definitions in a caller-supplied
 * FacesRegistry.
 */
package com.ibm.designer.domino.xsp.internal.api.controls;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.internal.XFacesComponentsRegistry;
import com.ibm.designer.domino.xsp.registry.ComplexDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DefinitionDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ControlsRegistry
{
  private static ControlsRegistry _controlsRegistry = null;

  /**
   * Creates the registry on the first call, which reads every component extension; later calls
   * return that same instance.
   */
  public static ControlsRegistry getInstance() {
    if (_controlsRegistry == null) {
      _controlsRegistry = new ControlsRegistry();
    }
    return _controlsRegistry;
  }

  /**
   * Maps category id to descriptor; when two categories share an id, the one read later replaces
   * the earlier one here, though both stay in _categories.
   */
  private Map<String, CategoryDescriptor> _idToCategories = new HashMap();
  /**
   * Maps each control's key and each of its alternate keys to that control; when a key repeats,
   * the control read last wins.
   */
  private Map<XPagesKey, ControlDescriptor> _keyToControl = new HashMap();

  /**
   * Categories in the order the extensions list returns them.
   */
  private List<CategoryDescriptor> _categories = new ArrayList();

  /**
   * Remembers successful getControlDescriptor lookups; misses are not stored, so a key that
   * matches nothing is rescanned on every call.
   */
  private Map<XPagesKey, ControlDescriptor> _controlCache = new HashMap();

  private ControlsRegistry()
  {
    readUEP();
  }

  public CategoryDescriptor getCategory(String id) {
    return _idToCategories.get(id);
  }

  /**
   * Returns the registry's own list, not a copy.
   */
  public List<CategoryDescriptor> getCategoryDescriptors() {
    return _categories;
  }

  /**
   * Returns the first control, in category order, whose primary key equals the argument; alternate
   * keys are not matched here. The key must be non-null, because equals is called on it.
   */
  public ControlDescriptor getControlDescriptor(XPagesKey key)
  {
    if (_controlCache.containsKey(key)) {
      return _controlCache.get(key);
    }
    for (CategoryDescriptor category : getInstance()
      .getCategoryDescriptors()) {
      for (ControlDescriptor controlDescriptor : category
        .getControlDescriptors()) {
        if (key
          .equals(controlDescriptor.getKey())) {
          _controlCache.put(key, controlDescriptor);
          return controlDescriptor;
        }
      }
    }

    return null;
  }

  /**
   * Tries three sources in order: the control descriptor's non-empty display name, then a
   * component definition, then a complex definition from the faces registry. Each definition gives
   * its designer-extension display name or, when that is empty, its tag name. Returns null when no
   * step yields a name.
   */
  public String getDisplayName(XPagesKey xPagesKey, FacesRegistry facesRegistry)
  {
    ControlDescriptor descriptor = (xPagesKey != null) ? getControlDescriptor(xPagesKey) : null;
    if (descriptor != null) {
      String string = descriptor.getDisplayName();
      if (StringUtil.isNotEmpty(string)) {
        return string;
      }
    }

    if ((facesRegistry != null) && (xPagesKey != null)) {
      FacesDefinition definition = facesRegistry.findComponent(
        xPagesKey.getNamespaceUri(), 
        xPagesKey.getTagName());
      if (definition != null) {
        DefinitionDesignerExtension definitionExtension = DesignerExtensionUtil.getDefinitionExtension(definition);
        String displayName = null;
        if (definitionExtension != null) {
          displayName = definitionExtension.getDisplayName();
        }

        if (StringUtil.isEmpty(displayName)) {
          return definition.getTagName();
        }

        return displayName;
      }

      FacesDefinition complexDefinition = facesRegistry.findComplex(
        xPagesKey.getNamespaceUri(), 
        xPagesKey.getTagName());
      // The instanceof test also rejects a null result.
      if ((complexDefinition instanceof FacesComplexDefinition)) {
        FacesComplexDefinition facesComplexDefinition = (FacesComplexDefinition)complexDefinition;
        ComplexDesignerExtension complexDefinitionExtension = DesignerExtensionUtil.getComplexExtension(facesComplexDefinition);

        String displayName = null;
        if (complexDefinitionExtension != null) {
          displayName = complexDefinitionExtension.getDisplayName();
        }

        if (StringUtil.isEmpty(displayName)) {
          return complexDefinition.getTagName();
        }

        return displayName;
      }
    }

    return null;
  }

  /**
   * Each extension is cast to CategoryDescriptor, so an element of any other type makes
   * construction throw ClassCastException.
   */
  private void readUEP() {
    List list = XFacesComponentsRegistry.getInstance().getComponentsExtensions();
    for (Iterator iterator1 = list.iterator(); iterator1.hasNext(); ) { CategoryDescriptor categoryDescriptor = (CategoryDescriptor)iterator1.next();
      String category = categoryDescriptor.getId();
      _idToCategories.put(category, categoryDescriptor);

      _categories.add(categoryDescriptor);

      for (ControlDescriptor control : categoryDescriptor.getControlDescriptors()) {
        _keyToControl.put(control.getKey(), control);
        for (XPagesKey xPagesKey : control.getAlternateTagKeys())
          _keyToControl.put(xPagesKey, control);
      }
    }
  }
}
