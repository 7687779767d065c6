/*
 * Base for renderers that wrap another renderer. Every Renderer call shown here is forwarded
 * unchanged to the delegate given at construction, so subclasses override only the calls they need
 * to change. getWrapped exposes the delegate through the FacesWrapper contract.
 */
package com.ibm.xsp.renderkit;

import java.io.IOException;

import javax.faces.FacesWrapper;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;
import javax.faces.render.Renderer;

public abstract class DelegateRenderer extends Renderer implements FacesWrapper<Renderer> {

    /**
     * Set once in the constructor and never reassigned; a null delegate makes every forwarding
     * call throw NullPointerException.
     */
    private Renderer _delegate;
    
    public DelegateRenderer(Renderer delegate){
        this._delegate = delegate;
    }

    public Renderer getWrapped(){
        return _delegate;
    }
    
    public String convertClientId(FacesContext context,String clientId){
        return _delegate.convertClientId(context,clientId);
    }
    
    public void decode(FacesContext context,UIComponent component){
        _delegate.decode(context, component);
    }
    
    public void encodeBegin(FacesContext context,UIComponent component) throws IOException {
        _delegate.encodeBegin(context, component);
    }
    
    public void encodeChildren(FacesContext context,UIComponent component) throws IOException {
        _delegate.encodeChildren(context, component);
    }
    
    public void encodeEnd(FacesContext context,UIComponent component) throws IOException {
        _delegate.encodeEnd(context, component);
    }
    
    public Object getConvertedValue(FacesContext context,UIComponent component,Object submittedValue) throws ConverterException {
        return _delegate.getConvertedValue(context, component, submittedValue);
    }
    
    public boolean getRendersChildren(){
        return _delegate.getRendersChildren();
    }
}
