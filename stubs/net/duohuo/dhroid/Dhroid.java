/*
 * Small working replacement for dhroid's Dhroid: keeps the application the library was set up with.
 */
package net.duohuo.dhroid;

import android.app.Application;

public class Dhroid {
    public static Application app;

    public static void init(Application application) {
        app = application;
    }
}
