/*
 * Client-side entry point for RequestFactory calls. Each method hands out a new RequestContext for
 * one server service, and the Requests queued on it go to the server together when that context is
 * fired. Three contexts are nested here, and the rest come from the shared package.
 */
package com.dalrator.client;

import com.google.web.bindery.requestfactory.shared.InstanceRequest;
import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.shared.RequestContext;
import com.google.web.bindery.requestfactory.shared.RequestFactory;
import com.google.web.bindery.requestfactory.shared.ServiceName;
import com.dalrator.shared.BarcodeRequest;
import com.dalrator.shared.MessageProxy;
import com.dalrator.shared.OnlineListRequest;
import com.dalrator.shared.RecipeRequest;
import com.dalrator.shared.RegistrationInfoProxy;
import com.dalrator.shared.ShoppingListRequest;

/**
 * The RequestFactory runtime supplies the instance, which must be initialized before any context
 * method is called.
 */
public interface MyRequestFactory extends RequestFactory {
    // Provide a context for our RPC service
    public HelloWorldRequest helloWorldRequest();

	OnlineListRequest onlineListRequest();
	ShoppingListRequest shoppingListRequest();
	BarcodeRequest barcodeRequest();

	RecipeRequest recipeRequest();

	public MessageRequest messageRequest();
	public RegistrationInfoRequest registrationInfoRequest();

	/**
	 * The server class is named by string, so the client needs only this interface and not the
	 * server type.
	 */
	@ServiceName(value = "com.dalrator.server.HelloWorldService")
    public interface HelloWorldRequest extends RequestContext {
        // Returns a String asynchronously
        Request<String> getMessage();
    }
	
	@ServiceName("com.dalrator.server.Message")
	public interface MessageRequest extends RequestContext {
		/**
		 * An InstanceRequest runs the server method on the object this proxy maps to. The proxy is
		 * bound through using(...) rather than passed as an argument, and the String is the reply.
		 */
		InstanceRequest<MessageProxy, String> send();
	}

	@ServiceName("com.dalrator.server.RegistrationInfo")
	public interface RegistrationInfoRequest extends RequestContext {
		/**
		 * Both calls return Void, so success shows only as the request finishing without a
		 * failure.
		 */
		InstanceRequest<RegistrationInfoProxy, Void> register();
		InstanceRequest<RegistrationInfoProxy, Void> unregister();
	}
}
