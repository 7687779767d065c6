/*
 * Abstract base for HTTP credentials kept in one static Hashtable shared by all subclasses. Keys
 * join a type character, host, port and optionally realm, so server auth for host h, port 80,
 * realm r is stored as "sh:80:r". The lookup methods build keys the same way as cacheKey. A URL
 * with no explicit port yields port -1 in its key. Subclasses supply the header name and value and
 * say whether the scheme is preemptive, and setHeaders hands that pair to the connection.
 */
package COM.ibm.JEmpower.applet.http;

import java.net.URL;
import java.util.Hashtable;

import sun.net.www.HeaderParser;

abstract class AuthenticationInfo
{
   // type definitions
   static final char SERVER_AUTHENTICATION = 's' ;
   static final char PROXY_AUTHENTICATION  = 'p' ;

   // cache
   static private Hashtable cache = new Hashtable() ;

   char type ;
   String host ;
   int port ;
   String realm ;

   AuthenticationInfo (char type, String host, int port, String realm) {
      this.type = type ;
      this.host = host ;
      this.port = port ;
      this.realm = realm ;
   }

   /**
    * Realm-less keys are written only for preemptive schemes, so this lookup finds nothing for
    * other schemes.
    */
   static AuthenticationInfo getServerAuth (URL url) {
      String key = SERVER_AUTHENTICATION + url.getHost() + ":" + url.getPort();
      AuthenticationInfo result = (AuthenticationInfo) cache.get (key) ;

      return result ;
   }

   static AuthenticationInfo getServerAuth (URL url, String realm) {
      String key = SERVER_AUTHENTICATION + url.getHost() + ":" + url.getPort() + ":" + realm ;
      AuthenticationInfo result = (AuthenticationInfo) cache.get (key) ;

      return result ;
   }

   /**
    * Same key layout as the server lookups, but with the proxy type prefix and the host and port
    * given directly.
    */
   static AuthenticationInfo getProxyAuth (String host, int port) {
      String key = PROXY_AUTHENTICATION + host + ":" + port;
      AuthenticationInfo result = (AuthenticationInfo) cache.get (key) ;

      return result ;
   }

   static AuthenticationInfo getProxyAuth (String host, int port, String realm) {
      String key = PROXY_AUTHENTICATION + host + ":" + port + ":" + realm;
      AuthenticationInfo result = (AuthenticationInfo) cache.get (key) ;

      return result ;
   }

   void addToCache() {
      cache.put (cacheKey (false), this);
      // Preemptive schemes are also stored under the key without a realm so that both lookup
      // styles find them; other schemes are stored only under the realm key.
      if (supportsPreemptiveAuthorization()) {
        cache.put(cacheKey(true), this);
      }
   }

   /**
    * Mirrors addToCache and removes the same one or two keys it wrote.
    */
   void removeFromCache () {
      cache.remove (cacheKey (false));
      if (supportsPreemptiveAuthorization()) {
         cache.remove (cacheKey (true));
      }
   }

   abstract boolean supportsPreemptiveAuthorization() ;
   abstract String getHeaderName() ;
   abstract String getHeaderValue() ;

   /**
    * Always returns true; the parser argument is not consulted here.
    */
   boolean setHeaders (HttpURLConnection conn, HeaderParser p) {
      conn.setAuthenticationProperty (getHeaderName(), getHeaderValue());
      return true ;
   }

   /**
    * With withoutRealm false, type 'p', host h, port 8080 and realm r give "ph:8080:r"; with it
    * true they give "ph:8080".
    */
   String cacheKey(boolean withoutRealm) {
      if (withoutRealm)
         return (type+host+":"+port);
      else
         return (type+host+":"+port+":"+realm) ;
   }
}
