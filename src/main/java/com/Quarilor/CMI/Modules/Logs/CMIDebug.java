/*
 * Builds debug lines and hands them to the log manager's print method. d joins its arguments with
 * single spaces, and it() reports the calling class and line through d. Lines from d always carry
 * a null type.
 */
package com.Quarilor.CMI.Modules.Logs;

import com.Quarilor.CMI.CMI;

/**
 * A debug line, printed to the console through the log manager.
 */
public class CMIDebug {

    private final CMILogType type;
    private final String msg;

    public CMIDebug(CMILogType type, String msg) {
	this.type = type;
	this.msg = msg;
    }

    public CMILogType getType() {
	return type;
    }

    public String getMsg() {
	return msg;
    }

    /**
     * Prints the values separated by spaces.
     */
    public static void d(Object... message) {
	StringBuilder sb = new StringBuilder();
	for (Object one : message) {
	    // The space goes before every value but the first, so d("a", 1) gives "a 1", and a null
	    // value appends as "null".
	    if (sb.length() > 0)
		sb.append(' ');
	    sb.append(one);
	}
	CMI.getInstance().getLogManager().print(new CMIDebug(null, sb.toString()));
    }

    /**
     * Prints where it was called from.
     */
    public static void it() {
	// Index 0 of a fresh stack trace is it() itself, so index 1 is the method that called it.
	StackTraceElement caller = new Throwable().getStackTrace()[1];
	d("it", caller.getClassName() + ":" + caller.getLineNumber());
    }
}
