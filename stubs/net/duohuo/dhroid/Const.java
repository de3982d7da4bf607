/*
 * Small working replacement for dhroid's Const: the switches the app reads or sets.
 */
package net.duohuo.dhroid;

public class Const {
    /** When true, BaseActivity injects annotated fields as soon as the content view is set. */
    public static boolean auto_inject = true;
    /** Version of the app's local database schema. */
    public static int DATABASE_VERSION = 1;
}
