package nog.myFood;

/**
 * A stored message: its name (title) and text.
 */
public class Message {
	public String name;
	public String message;

	public Message(String name, String message) {
		this.name = name;
		this.message = message;
	}
}
