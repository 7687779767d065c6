package com.ibm.xsp.component;

/** 
 * Input components helper.
 * <p>
 * Some input components, such as the editable comboBox, have an internal 
 * mecanism for the client-side control. This helper interface is a mean
 * to give to the renderered the necessary information. 
 * </p>
 *
 */
public interface FacesInputHelperComponent {

}
