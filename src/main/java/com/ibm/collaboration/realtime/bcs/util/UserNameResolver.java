/*
 * Adds no members; exposes the inherited user name resolver under this package.
 */
package com.ibm.collaboration.realtime.bcs.util;

public class UserNameResolver extends com.ibm.rtc.web.utils.UserNameResolver  {

}
