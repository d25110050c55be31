// Stand-in for the Bukkit API (org.bukkit.permissions.PermissibleBase): permissions from attachments; operators have every permission not set false.
package org.bukkit.permissions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.plugin.Plugin;

public class PermissibleBase implements Permissible {
    private final ServerOperator opable;
    private final Permissible parent;
    private final List<PermissionAttachment> attachments = new ArrayList<>();

    public PermissibleBase(ServerOperator opable) {
	this.opable = opable;
	this.parent = opable instanceof Permissible ? (Permissible) opable : this;
    }

    @Override
    public boolean isOp() {
	return opable != null && opable.isOp();
    }

    @Override
    public void setOp(boolean value) {
	opable.setOp(value);
    }

    private Boolean lookup(String name) {
	String n = name.toLowerCase();
	Boolean found = null;
	for (PermissionAttachment a : attachments) {
	    Boolean v = a.getPermissions().get(n);
	    if (v != null)
		found = v;
	}
	return found;
    }

    @Override
    public boolean isPermissionSet(String name) {
	return lookup(name) != null;
    }

    @Override
    public boolean hasPermission(String name) {
	Boolean v = lookup(name);
	// An unset name falls back to operator status; Bukkit applies the registered permission's
	// default and expands child permissions.
	return v != null ? v : isOp();
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
	PermissionAttachment a = addAttachment(plugin);
	a.setPermission(name, value);
	return a;
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
	PermissionAttachment a = new PermissionAttachment(plugin, parent);
	attachments.add(a);
	return a;
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
	attachments.remove(attachment);
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
	Set<PermissionAttachmentInfo> set = new LinkedHashSet<>();
	for (PermissionAttachment a : attachments)
	    for (Map.Entry<String, Boolean> e : a.getPermissions().entrySet())
		set.add(new PermissionAttachmentInfo(parent, e.getKey(), a, e.getValue()));
	return set;
    }

    /**
     * Does nothing in this stub, since lookups read the attachments on each call; Bukkit rebuilds
     * its cached permissions here.
     */
    @Override
    public void recalculatePermissions() {
    }
}
