package com.Quarilor.CMI.Modules.CustomText;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom text: its pages of lines, and whether showing it needs cmi.command.ctext.[name].
 */
public class CText {

    private final String name;
    private boolean requirePermission = false;
    private final List<List<String>> pages = new ArrayList<>();

    public CText(String name) {
	this.name = name;
    }

    public String getName() {
	return name;
    }

    public boolean isRequirePermission() {
	return requirePermission;
    }

    public void setRequirePermission(boolean requirePermission) {
	this.requirePermission = requirePermission;
    }

    public List<List<String>> getPages() {
	return pages;
    }
}
