/*
 * Component definition for a composite tag whose Java class is always UIIncludeComposite and which
 * must name its composite file. After the inherited reference refresh, it warns once for each
 * property it defines that the parent component also has. Unlike its superclass, it falls back to
 * the base component's renderer type when none is set locally. isTag always reports true.
 */
package com.ibm.xsp.registry;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.UIIncludeComposite;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.parse.ParseUtil;

import java.util.Collection;

/**
 * 
 * Implementation of composite components. They can only be used as parser tags.
 */
public class CompositeComponentDefinitionImpl extends ComponentDefinitionImpl 
        implements FacesCompositeComponentDefinition {
    
    private String _compositeFile;
    
    public CompositeComponentDefinitionImpl(FacesLibraryFragment file, String uniqueName, String tagName, String compositeFile) {
        super(file, UIIncludeComposite.class, uniqueName, tagName);
        // The file is stored before the null check, but a null value ends construction with an
        // exception naming composite-file.
        _compositeFile = compositeFile;
        if(_compositeFile==null){
            throw new IllegalArgumentException(StringUtil.format(ResourceHandler.getString("CompositeComponentDefinitionImpl.The0cannotbenull"),new Object[]{"composite-file"})); //$NLX-CompositeComponentDefinitionImpl.The0cannotbenull-1$
        }
    }

    public void refreshReferences() {
        // The superclass refresh runs first so the base component reference is resolved, or
        // dropped on a loop, before the parent is looked up.
        super.refreshReferences();

        // Now, we should give a warning if the composite tag redefines a variable that
        // was previously defined.
        FacesComponentDefinition parent = RegistryUtil.getComponentParent(this);
        if(parent!=null){
            Collection<String> parentNames = parent.getPropertyNames();
            // Keeps only names present both in the parent and among the properties defined
            // directly here; each remaining name is a redefinition and gets one warning.
            parentNames.retainAll(getDefinedPropertyNames());
            for(String parentName: parentNames) {
                FacesProperty overridingProperty = getProperty(parentName);
                logRedefiningIncludeCompositeProperty(overridingProperty);
            }
        }
    }
    
    private void logRedefiningIncludeCompositeProperty(FacesProperty property) {
        if(CoreLogger.get().isWarnEnabled()) {
            // The warning's arguments are the redefined property name and this definition's tag
            // reference.
            String id = ParseUtil.getTagRef(this);
            String msg = ResourceHandler.getLoggingString("warn.CompositeComponentDefinitionImpl.ThevariablecompositeData0willnotr");   //$NON-NLS-1$
            CoreLogger.get().warnp(this,"logRedefiningIncludeCompositeProperty",msg,new Object[]{property.getName(),id}); //$NON-NLS-1$
        }
    }

    @Override
    public boolean isTag() {
        // all composite components are always tags
        return true;
    }
    
    public String getCompositeFile() {
        return _compositeFile;
    }
    
    @Override
    public String getRendererType(){
        // Uses the local renderer type if set, otherwise asks the base component, and returns null
        // when there is none.
        String rt = super.getRendererType();
        if(rt!=null){
            return rt;
        }
        FacesComponentDefinition parent = getComponentParent();
        if(parent==null) {
            return null;
        }
        return parent.getRendererType();
    }
}
