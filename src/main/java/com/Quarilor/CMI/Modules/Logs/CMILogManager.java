/*
 * Routes debug messages to the console, dropping any whose log type is set but not in the enabled
 * set; untyped messages always print.
 */
package com.Quarilor.CMI.Modules.Logs;

import com.Quarilor.CMI.CMI;

import java.util.HashSet;
import java.util.Set;

public class CMILogManager {

    Set<CMILogType> enabledLogs = new HashSet<>();

    boolean enabledDebug = false;

    public CMILogManager() {

	enabledDebug = CMI.getInstance().getCommandManager().isTestServer();

    }

    public void print(CMIDebug debug) {

	if (debug.getType() != null && !enabledLogs.contains(debug.getType()))
	    return;

	CMI.getInstance().consoleMessage(debug.getMsg());

    }

}
