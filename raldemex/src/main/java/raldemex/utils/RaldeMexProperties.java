/*
 * Names the raldemex configuration keys and reads them from JVM system properties, returning the
 * caller's default when a key is unset.
 */
package raldemex.utils;

public class RaldeMexProperties {

	// Native resource path
	public static final String PROPERTY_NATIVE_PATH = "raldemex.native.path";

	// Native binary resource
	public static final String PROPERTY_NATIVE_RESOURCE = "raldemex.native.resource";

	// Debug Property
	public static final String PROPERTY_DEBUG = "raldemex.debug";

	// Debug Property (standard output)
	public static final String PROPERTY_DEBUG_STDOUT = "raldemex.debug.stdout";

	public static boolean getBooleanConfigProperty(String property,
			boolean defaultValue) {
		String ret = System.getProperty(property);
		if(ret != null){
			// Only the exact strings "true" or "1" count as true, so a set value like "TRUE" or
			// "yes" gives false rather than the default.
			if ("true".equals(ret) || "1".equals(ret)) {
				return true;
			} else {
				return false;
			}
		}
		
		
		return defaultValue;
	}

	public static String getConfigProperty(String property, String defaultValue) {
		String ret = System.getProperty(property);
		// An empty value is treated like an unset one, so "" returns defaultValue.
		if (ret == null || ret.length() == 0) {
			ret = defaultValue;
		}
		return ret;
	}

}
