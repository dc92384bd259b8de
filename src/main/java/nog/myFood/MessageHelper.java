/*
 * Shows the app's stored messages. Constructing it with an Activity context loads the stored
 * messages and inserts each default message whose name is not yet stored. It then reloads the full
 * list and starts HelpDialog from that context, with one entry per message.
 */
package nog.myFood;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class MessageHelper extends Activity {
	private DB db;
	private Context cxt;
	ArrayList<Message> messages;
	private ArrayList<Message> defaultmessages;

	/**
	 * The context must be an Activity, because doMessages casts it to start the dialog.
	 */
	public MessageHelper(Context c){
		db=new DB(c);
		cxt=c;
		doMessages();
	}
	
	private void addDefault(){
		defaultmessages=new ArrayList<Message>();
		Message welcome=new Message("Welcome to My Food","Thank you for downloading my Food. This app is still under development so you may receive updates frequently, this give you a chance to get the features you want, simply hit menu then feedback all feedback will be read and your suggestions can make a big difference in the app. In my Food you can find help on each page by hitting menu then help!");
		checkMessage(welcome);
		Message newsettings=new Message("New Settings","We've recently added some new settings, check them out on the settings menu, ");
		checkMessage(newsettings);
	}
	/**
	 * Matches by name only, against the list loaded before the defaults were added.
	 */
	private void checkMessage(Message mess){
		boolean add=true;
		for (Message m:messages){
			if (m.name.toString().equals(mess.name.toString())){
				add=false;
				break;
			}
		}
		if (add){
			db.AddMessage(mess.name, mess.message);
		}
	}
	private void doMessages(){
		
		// Must load before addDefault because checkMessage iterates messages; the list is reloaded
		// afterwards so newly inserted defaults appear.
		messages=db.getMessages();
		
		addDefault();
		messages=db.getMessages();
		Intent i = new Intent(cxt,HelpDialog.class);
		HelpActionList actions=new HelpActionList();
		for (Message m:messages){
			actions.add(new HelpAction(m.name,m.message));
		}
		
		

		Bundle b=new Bundle();
		b.putParcelable("actions", actions);
		i.putExtras(b);
		((Activity) cxt).startActivityForResult(i,10);
		((Activity) cxt).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		
	}
}
