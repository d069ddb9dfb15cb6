/*
 * Declares an empty class with no fields, methods or behavior.
 */
package info.syvara.calliplus.network;

public class ParsePushReceiver {}
