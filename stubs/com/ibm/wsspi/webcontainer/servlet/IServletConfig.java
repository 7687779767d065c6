/*
 * Stand-in for the web container's deployment descriptor model: a servlet's configuration as the container's
 * extensions see it.
 */
package com.ibm.wsspi.webcontainer.servlet;

import java.util.List;

public interface IServletConfig extends javax.servlet.ServletConfig {

    String getServletName();

    String getClassName();

    /** The servlet's url-pattern mappings (ServletMapping objects). */
    List getMappings();
}
