/*
 * An activity that can fetch every shopping list for one fixed account through a RequestFactory
 * request. onCreate only stores the context that getLists later uses to build the request factory.
 * getLists fires the request on a background thread, and onSuccess stores the result in
 * ShoppingLists. The background step returns that field, and onPostExecute logs its size when it
 * is not null.
 */
package nog.Shopping;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.web.bindery.requestfactory.shared.Receiver;
import com.google.web.bindery.requestfactory.shared.ServerFailure;
import com.dalrator.client.MyRequestFactory;
import com.dalrator.shared.ShoppingListProxy;
import com.dalrator.shared.ShoppingListRequest;

import java.util.List;

import nog.myFood.Util;

public class ShoppingList_Online extends Activity {
	Context cxt;
	String TAG = "ShoppingOnline";
	/**
	 * Set by the receiver's onSuccess; it stays null until a request succeeds.
	 */
	List<ShoppingListProxy> ShoppingLists;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		cxt = this;
	}
	
	public void getLists(){
		new AsyncTask<Void, Void, List<ShoppingListProxy>>() {
			@Override
			protected List<ShoppingListProxy> doInBackground(Void... arg0) {
				MyRequestFactory requestFactory = Util.getRequestFactory(cxt, MyRequestFactory.class);
				ShoppingListRequest request = requestFactory.shoppingListRequest();
				Log.i(TAG, "Getting shopping lists");
				request.getAllLists("user@mail.example").fire(new Receiver<List<ShoppingListProxy>>() {
					@Override
					public void onFailure(ServerFailure error) {
						Log.i(TAG, "Error : "+ error.getMessage());
					}
					@Override
					public void onSuccess(List<ShoppingListProxy> result) {
						ShoppingLists = result;
					}
				});
				// Returns whatever the field holds at this point; a failure leaves it unchanged
				// and is only logged.
				return ShoppingLists;
			}
			@Override
			protected void onPostExecute(List<ShoppingListProxy> result) {
				if (result != null)
					Log.i(TAG, "Got lists ... Total ="+result.size());
			}
	    }.execute();
	}
}
