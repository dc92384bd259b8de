/*
 * Holds one help entry: a title and its body text.
 */
package nog.myFood;

public class HelpAction {

	public String Title;
	public String Text;
	
	public HelpAction(String title, String text){
		this.Title=title;
		this.Text=text;
	}
}
