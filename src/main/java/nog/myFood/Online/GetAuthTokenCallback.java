/*
 * Declares an empty public class with no fields or methods.
 */
package nog.myFood.Online;

public class GetAuthTokenCallback {
}
