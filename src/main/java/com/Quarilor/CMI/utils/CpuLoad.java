/*
 * Asks the platform MBean server for the operating system bean's ProcessCpuLoad attribute and
 * turns that fraction into a percent with one decimal.
 */
package com.Quarilor.CMI.utils;

import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * The CPU load of this process as the Java management beans report it.
 */
public class CpuLoad {

    /**
     * The share of the CPU this process used lately, in percent (0-100), or 0 when unknown.
     */
    public static double getProcessCpuLoad() throws Exception {
	MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
	ObjectName name = ObjectName.getInstance("java.lang:type=OperatingSystem");
	AttributeList list = mbs.getAttributes(name, new String[] { "ProcessCpuLoad" });
	if (list.isEmpty())
	    return 0D;
	Double value = (Double) ((Attribute) list.get(0)).getValue();
	// A missing or negative reading counts as 0.
	if (value == null || value < 0)
	    return 0D;
	// Fraction to percent, rounded to a tenth: 0.1234 × 1000 = 123.4, rounded to 123, divided by
	// 10 gives 12.3.
	return Math.round(value * 1000) / 10.0;
    }
}
