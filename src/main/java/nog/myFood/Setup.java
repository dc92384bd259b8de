/*
 * Static constants: a sender id and a production URL built from the app name.
 */
package nog.myFood;

public class Setup {
  public static final String SENDER_ID = "sender@mail.example";
  private static final String APP_NAME = "nogmyfood";
  public static final String PROD_URL = "https://" + APP_NAME + ".example";
}
