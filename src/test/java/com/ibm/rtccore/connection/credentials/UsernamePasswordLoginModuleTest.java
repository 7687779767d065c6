/*
 * Starts a local HTTP server on a port the system picks, records the raw query and the body of the
 * request it gets, and points an HttpClient at it. The client reaches the login module through a
 * dynamic proxy of IHttpClientManager. With the reverse proxy turned on, the login has to send the
 * application user only in the query, and the proxy user with the password only in the form body.
 */
package com.ibm.rtccore.connection.credentials;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.commons.httpclient.HttpClient;
import org.junit.Test;

import com.ibm.rtccore.connection.IHttpClientManager;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.sun.net.httpserver.HttpServer;

/**
 * A log-in through a reverse proxy, to a local server that records what it is sent.
 */
public class UsernamePasswordLoginModuleTest {

	@Test
	public void reverseProxyLoginSendsPasswordInFormOnly() throws Exception {
		// The server's handler writes into this array, index 0 for the raw query and 1 for the
		// body, because a lambda cannot assign a local variable.
		String[] seen = new String[2];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seen[0] = exchange.getRequestURI().getRawQuery();
			seen[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// A length of -1 sends the 200 status with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			HttpClient client = new HttpClient();
			client.getHostConfiguration().setHost("127.0.0.1", server.getAddress().getPort());
			NotificationCenter center = NotificationCenter.getNotificationCenter("loginModuleTest");
			// The proxy answers only the methods named below; every other method returns null.
			IHttpClientManager manager = (IHttpClientManager) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { IHttpClientManager.class }, (p, m, a) -> switch (m.getName()) {
						case "getHttpClient" -> client;
						case "getNotificationCenter" -> center;
						// Both password getters return the same value, so the body check holds
						// whichever one the module reads.
						case "getMeetingServerPassword", "getDestinationPassword" -> "pw1";
						default -> null;
					});
			UsernamePasswordLoginModule module = new UsernamePasswordLoginModule();
			module.setUseReverseProxy(true);
			module.setReverseProxySuffix("/rp");
			module.setContextRoot("jazz");
			module.setLoginUrl("/j_security_check");
			module.setUserName("alice");
			module.setReverseProxyUserName("proxy");
			module.login(manager, false);
			assertEquals("j_username=alice", seen[0]);
			assertEquals("j_username=proxy&j_password=pw1", seen[1]);
		} finally {
			// Stopping with no delay frees the port even when an assertion has failed.
			server.stop(0);
		}
	}
}
