/*
 * STAND-IN for the app's App Engine backend (com.dalrator.server, not in the tree): a small
 * server on localhost:8888 that keeps everything in memory. /gwtRequest answers the client's
 * RequestFactory calls through requestfactory-server's SimpleRequestProcessor; /_ah/login is a
 * plain sign-in that gives a session cookie. Requests are signed in by that cookie or by the dev
 * server's dev_appserver_login cookie (the app's debug mode); others get 401.
 * Alone: main(); tests call BackendServer.start().
 */
package com.dalrator.server;

import com.dalrator.client.MyRequestFactory;
import com.dalrator.shared.BarcodeProxy;
import com.dalrator.shared.ListItemProxy;
import com.dalrator.shared.RecipeItemProxy;
import com.dalrator.shared.RecipeProxy;
import com.dalrator.shared.RecipeStepProxy;
import com.dalrator.shared.RegistrationInfoProxy;
import com.dalrator.shared.ShoppingListProxy;
import com.google.gwt.dev.asm.Type;
import com.google.web.bindery.requestfactory.server.ServiceLayer;
import com.google.web.bindery.requestfactory.server.ServiceLayerDecorator;
import com.google.web.bindery.requestfactory.server.SimpleRequestProcessor;
import com.google.web.bindery.requestfactory.shared.BaseProxy;
import com.google.web.bindery.requestfactory.shared.Locator;
import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.RequestContext;
import com.google.web.bindery.requestfactory.vm.impl.OperationKey;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BackendServer {
	public static final int PORT = 8888;
	private static final Class<?>[] PROXIES = { BarcodeProxy.class, ListItemProxy.class, RecipeProxy.class,
			RecipeItemProxy.class, RecipeStepProxy.class, RegistrationInfoProxy.class, ShoppingListProxy.class };
	private static final Map<String, Method> OPERATIONS = new HashMap<String, Method>();
	private static final Map<String, String> SESSIONS = new HashMap<String, String>();
	private static final Map<Class<?>, Object> SERVICES = new HashMap<Class<?>, Object>();
	private static final ThreadLocal<String> USER = new ThreadLocal<String>();
	private static final AtomicLong IDS = new AtomicLong();
	/** Quiet about the bean validator it does without. */
	private static final Logger RF_LOG = Logger.getLogger(ServiceLayer.class.getName());
	private static HttpServer server;
	private static SimpleRequestProcessor processor;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Backend stand-in listening on http://localhost:" + PORT);
	}

	/**
	 * Starts the server on localhost:8888 unless it already runs; safe to call from every test.
	 * If another class loader (another Robolectric sandbox) or process already holds the port,
	 * that server is left to answer (and what it holds is not in this class loader's classes).
	 */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		// Operation tokens as the client computes them, for each request of each context.
		for (Method factoryMethod : MyRequestFactory.class.getMethods()) {
			Class<?> context = factoryMethod.getReturnType();
			if (RequestContext.class.isAssignableFrom(context)) {
				for (Method m : context.getDeclaredMethods()) {
					OPERATIONS.put(new OperationKey(context.getName(), m.getName(), Type.getMethodDescriptor(m)).get(), m);
				}
			}
		}
		RF_LOG.setLevel(Level.WARNING);
		processor = new SimpleRequestProcessor(ServiceLayer.create(new Resolver()));
		try {
			server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		} catch (BindException e) {
			System.err.println("Backend stand-in: port " + PORT + " is already served");
			return;
		}
		server.createContext("/gwtRequest", BackendServer::gwtRequest);
		server.createContext("/_ah/login", BackendServer::login);
		server.start();
	}

	/** The signed-in user of the request being served. */
	static String currentUser() {
		return USER.get();
	}

	static long nextId() {
		return IDS.incrementAndGet();
	}

	private static void gwtRequest(HttpExchange exchange) throws IOException {
		String user = signedInUser(exchange.getRequestHeaders().getFirst("Cookie"));
		if (user == null) {
			answer(exchange, 401, "Not signed in");
			return;
		}
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			payload.write(buffer, 0, n);
		}
		USER.set(user);
		try {
			answer(exchange, 200, processor.process(payload.toString("UTF-8")));
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer(exchange, 500, e.toString());
		} finally {
			USER.remove();
		}
	}

	/** Plain sign-in: there is no Google here to check the token, so the token names the account. */
	private static void login(HttpExchange exchange) throws IOException {
		String continueUrl = "/";
		String account = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
			if (kv[0].equals("auth")) {
				account = value;
			} else if (kv[0].equals("continue")) {
				continueUrl = value;
			}
		}
		if (account == null || account.isEmpty()) {
			answer(exchange, 403, "No auth token");
			return;
		}
		String session = UUID.randomUUID().toString();
		synchronized (SESSIONS) {
			SESSIONS.put(session, account);
		}
		exchange.getResponseHeaders().add("Set-Cookie", "SACSID=" + session + "; Path=/");
		exchange.getResponseHeaders().add("Location", continueUrl);
		answer(exchange, 302, "");
	}

	private static String signedInUser(String cookies) {
		for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
			String[] kv = cookie.trim().split("=", 2);
			if (kv.length < 2) {
				continue;
			}
			if (kv[0].equals("dev_appserver_login") && kv[1].indexOf(':') > 0) {
				return kv[1].substring(0, kv[1].indexOf(':'));
			}
			if (kv[0].equals("SACSID")) {
				synchronized (SESSIONS) {
					return SESSIONS.get(kv[1]);
				}
			}
		}
		return null;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * The app's deobfuscator names its proxy types but holds no operations and no domain mapping:
	 * this layer maps operations to the client's methods, the methods to the services' methods of
	 * the same name, and domain classes back to proxies by @ProxyForName. Value proxies need no
	 * Locator; each service is one instance.
	 */
	static class Resolver extends ServiceLayerDecorator {
		@Override
		public ClassLoader getDomainClassLoader() {
			return BackendServer.class.getClassLoader();
		}

		@Override
		public Method resolveRequestContextMethod(String operation) {
			Method method = OPERATIONS.get(operation);
			return method != null ? method : this.<Method> report("Unknown operation %s", operation);
		}

		@Override
		public Class<? extends RequestContext> resolveRequestContext(String operation) {
			return getTop().resolveRequestContextMethod(operation).getDeclaringClass().asSubclass(RequestContext.class);
		}

		@Override
		public Method resolveDomainMethod(String operation) {
			Method method = getTop().resolveRequestContextMethod(operation);
			Class<?>[] types = method.getParameterTypes();
			for (int i = 0; i < types.length; i++) {
				if (BaseProxy.class.isAssignableFrom(types[i])) {
					types[i] = getTop().resolveDomainClass(types[i]);
				}
			}
			try {
				return getTop().resolveServiceClass(getTop().resolveRequestContext(operation)).getMethod(method.getName(), types);
			} catch (NoSuchMethodException e) {
				return die(e, "No service method for %s", method);
			}
		}

		@Override
		public <T> Class<? extends T> resolveClientType(Class<?> domainClass, Class<T> clientType, boolean required) {
			for (Class<?> proxy : PROXIES) {
				if (proxy.getAnnotation(ProxyForName.class).value().equals(domainClass.getName())
						&& clientType.isAssignableFrom(proxy)) {
					return proxy.asSubclass(clientType);
				}
			}
			return super.resolveClientType(domainClass, clientType, required);
		}

		@Override
		public Class<? extends Locator<?, ?>> resolveLocator(Class<?> domainType) {
			return null;
		}

		@Override
		public Object createServiceInstance(Class<? extends RequestContext> requestContext) {
			Class<?> service = getTop().resolveServiceClass(requestContext);
			synchronized (SERVICES) {
				if (!SERVICES.containsKey(service)) {
					try {
						SERVICES.put(service, service.newInstance());
					} catch (Exception e) {
						return die(e, "Cannot make %s", service);
					}
				}
				return SERVICES.get(service);
			}
		}
	}
}
