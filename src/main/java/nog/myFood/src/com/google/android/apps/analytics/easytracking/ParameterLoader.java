package nog.myFood.src.com.google.android.apps.analytics.easytracking;

/**
 * Interface for a preference/metadata loader.
 *
 */
interface ParameterLoader {
  String getString(String key);

  boolean getBoolean(String key);

  /**
   * Only getInt takes a fallback; getString and getBoolean take none.
   */
  int getInt(String key, int defaultValue);
}
