/* Stand-in for the client platform's com.ibm.rcp.security.auth.events.LoginContextEvent (outside code that cannot be had): called members only. */
package com.ibm.rcp.security.auth.events;

public class LoginContextEvent {
}
