/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.internal.mozilla;

import java.net.CookieManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's own services as callable objects: component manager/registrar, service manager,
 * observer service, cache service and cookie manager, plus the HTTP channel, window and callbacks
 * of a page load. One set per process, as in the engine.
 */
public final class EngineServices {
	private EngineServices() {
	}

	/** An engine object answering QueryInterface for nsISupports and its own interfaces. */
	static class Service extends XPCOMObject {
		private final nsID[] iids;
		int refCount = 1;

		Service(int slots, nsID... iids) {
			super(new int[slots]);
			this.iids = iids;
		}

		/**
		 * QueryInterface, AddRef and Release only keep a count: at zero this object stays
		 * registered at its address, where an XPCOM object would delete itself.
		 */
		public int method0(int[] args) {
			nsID guid = new nsID();
			XPCOM.memmove(guid, args[0], 16);
			boolean ok = guid.Equals(nsISupports.NS_ISUPPORTS_IID);
			for (nsID iid : iids)
				ok |= guid.Equals(iid);
			XPCOM.memmove(args[1], new int[] { ok ? getAddress() : 0 }, 4);
			if (!ok)
				return XPCOM.NS_ERROR_NO_INTERFACE;
			refCount++;
			return XPCOM.NS_OK;
		}

		public int method1(int[] args) {
			return ++refCount;
		}

		public int method2(int[] args) {
			return --refCount;
		}
	}

	static int addRefInto(Service s, int[] result) {
		s.refCount++;
		result[0] = s.getAddress();
		return XPCOM.NS_OK;
	}

	private static Service componentManager, serviceManager;
	private static final Map<String, Integer> factories = new HashMap<String, Integer>();
	private static final Map<String, List<Integer>> observers = new HashMap<String, List<Integer>>();
	/** Pages kept by URL for loads that may use the local cache. */
	public static final Map<String, String> cache = new LinkedHashMap<String, String>();
	/** Cookies of every page load. */
	public static final CookieManager cookies = new CookieManager();
	private static final Map<String, Service> services = new HashMap<String, Service>();

	static synchronized Service componentManager() {
		if (componentManager == null) {
			componentManager = new Service(5, nsIComponentManager.NS_ICOMPONENTMANAGER_IID, nsIComponentRegistrar.NS_ICOMPONENTREGISTRAR_IID) {
				public int method3(int[] a) { // CreateInstanceByContractID(contract, outer, iid, result)
					Integer factory = factories.get(XPCOM.strget(a[0]));
					if (factory == null)
						return XPCOM.NS_ERROR_FACTORY_NOT_REGISTERED;
					return XPCOM.VtblCall(3, factory, a[1], a[2], a[3]);
				}

				public int method4(int[] a) { // RegisterFactory(cid, name, contract, factory)
					factories.put(XPCOM.strget(a[2]), a[3]);
					return XPCOM.NS_OK;
				}
			};
		}
		return componentManager;
	}

	static synchronized Service serviceManager() {
		if (serviceManager == null) {
			services.put("@mozilla.org/observer-service;1", new Service(6, nsIObserverService.NS_IOBSERVERSERVICE_IID) {
				// The weak argument is ignored, so every observer is held strongly through AddRef;
				// the engine's observer service keeps only a weak reference when weak is set.
				public int method3(int[] a) { // AddObserver(observer, topic, weak)
					synchronized (observers) {
						observers.computeIfAbsent(XPCOM.strget(a[1]), k -> new ArrayList<Integer>()).add(a[0]);
					}
					XPCOM.VtblCall(1, a[0]);
					return XPCOM.NS_OK;
				}

				public int method4(int[] a) { // RemoveObserver(observer, topic)
					synchronized (observers) {
						List<Integer> l = observers.get(XPCOM.strget(a[1]));
						if (l == null || !l.remove(Integer.valueOf(a[0])))
							return XPCOM.NS_ERROR_FAILURE;
					}
					XPCOM.VtblCall(2, a[0]);
					return XPCOM.NS_OK;
				}

				public int method5(int[] a) { // NotifyObservers(subject, topic, data)
					List<Integer> l;
					synchronized (observers) {
						l = new ArrayList<Integer>(observers.getOrDefault(XPCOM.strget(a[1]), new ArrayList<Integer>()));
					}
					for (int o : l)
						XPCOM.VtblCall(3, o, a[0], a[1], a[2]);
					return XPCOM.NS_OK;
				}
			});
			services.put("@mozilla.org/network/cache-service;1", new Service(4, nsICacheService.NS_ICACHESERVICE_IID) {
				public int method3(int[] a) { // EvictEntries(policy): 0 any store, 1 memory, 2 offline (none kept)
					if (a[0] != 2) {
						synchronized (cache) {
							cache.clear();
						}
					}
					return XPCOM.NS_OK;
				}
			});
			services.put("@mozilla.org/cookiemanager;1", new Service(4, nsICookieManager.NS_ICOOKIEMANAGER_IID) {
				public int method3(int[] a) { // RemoveAll
					cookies.getCookieStore().removeAll();
					return XPCOM.NS_OK;
				}
			});
			serviceManager = new Service(4, nsIServiceManager.NS_ISERVICEMANAGER_IID) {
				public int method3(int[] a) { // GetServiceByContractID(contract, iid, result)
					Service s = services.get(XPCOM.strget(a[0]));
					if (s == null)
						return XPCOM.NS_ERROR_FACTORY_NOT_REGISTERED;
					return s.method0(new int[] { a[1], a[2] });
				}
			};
		}
		return serviceManager;
	}

	/** Tells the observers of topic, with subject as the subject. */
	public static void notifyObservers(int subject, String topic) {
		serviceManager();
		nsEmbedCString t = new nsEmbedCString(topic);
		Service os = services.get("@mozilla.org/observer-service;1");
		XPCOM.VtblCall(5, os.getAddress(), subject, t.getAddress(), 0);
		t.dispose();
	}

	/** A top-level content window: its parent is itself. */
	public static XPCOMObject newWindow() {
		return new Service(4, nsIDOMWindow.NS_IDOMWINDOW_IID) {
			public int method3(int[] a) { // GetParent
				XPCOM.memmove(a[0], new int[] { getAddress() }, 4);
				refCount++;
				return XPCOM.NS_OK;
			}
		};
	}

	/** The notification callbacks of a page load in window: they hand out the window. */
	public static XPCOMObject newCallbacks(final XPCOMObject window) {
		return new Service(4, nsIInterfaceRequestor.NS_IINTERFACEREQUESTOR_IID) {
			public int method3(int[] a) { // GetInterface(iid, result)
				nsID guid = new nsID();
				XPCOM.memmove(guid, a[0], 16);
				boolean ok = guid.Equals(nsIDOMWindow.NS_IDOMWINDOW_IID);
				XPCOM.memmove(a[1], new int[] { ok ? window.getAddress() : 0 }, 4);
				return ok ? XPCOM.NS_OK : XPCOM.NS_ERROR_NO_INTERFACE;
			}
		};
	}

	/** The channel of one request: its callbacks, and the headers observers set on it. */
	public static XPCOMObject newHttpChannel(final XPCOMObject callbacks, final Map<String, String> headers) {
		return new Service(6, nsIHttpChannel.NS_IHTTPCHANNEL_IID) {
			public int method3(int[] a) { // GetNotificationCallbacks
				XPCOM.memmove(a[0], new int[] { callbacks == null ? 0 : callbacks.getAddress() }, 4);
				return XPCOM.NS_OK;
			}

			public int method4(int[] a) { // GetLoadGroup: loads here have none
				XPCOM.memmove(a[0], new int[1], 4);
				return XPCOM.NS_OK;
			}

			public int method5(int[] a) { // SetRequestHeader(name, value, merge)
				String name = XPCOM.strget(a[0]), value = XPCOM.strget(a[1]);
				String old = headers.get(name);
				headers.put(name, a[2] != 0 && old != null ? old + ", " + value : value);
				return XPCOM.NS_OK;
			}
		};
	}
}
