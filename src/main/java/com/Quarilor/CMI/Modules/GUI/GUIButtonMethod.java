/*
 * Finds the named public static no-argument method by reflection at each run and calls it; any
 * failure, including a missing method, is printed instead of thrown.
 */
package com.Quarilor.CMI.Modules.GUI;

import java.lang.reflect.Method;

/**
 * A static method without arguments, named on a class, that a GUI runs (for example when it
 * closes).
 */
public class GUIButtonMethod {

    private final Class<?> clazz;
    private final String method;

    public GUIButtonMethod(Class<?> clazz, String method) {
	this.clazz = clazz;
	this.method = method;
    }

    public void run() {
	try {
	    Method m = clazz.getMethod(method);
	    m.invoke(null);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
