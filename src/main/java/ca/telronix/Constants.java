/*
 * Fixes the build variant the app runs as, here the free one.
 */
package ca.telronix;

public class Constants {
    public enum Type{
        FREE,
        PAID,
        AMAZON_FREE,
        AMAZON_PAID
    }
    public static final Type type = Type.FREE;
}
