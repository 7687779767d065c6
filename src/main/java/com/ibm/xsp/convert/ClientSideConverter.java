/*
 * Contract for converters that render a JavaScript expression creating their browser-side
 * counterpart.
 */
package com.ibm.xsp.convert;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public interface ClientSideConverter {

	String generateClientSideConverter(FacesContext context, UIComponent component) throws IOException;

}
