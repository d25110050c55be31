// Stand-in for CraftBukkit's permission handling shared by the console and players: checks go to a PermissibleBase.
package org.bukkit.craftbukkit.v1_15_R1;

import java.util.Set;

import org.bukkit.permissions.Permissible;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

public abstract class CraftPermissible implements Permissible {
    private final PermissibleBase perm = new PermissibleBase(this);

    @Override
    public boolean isPermissionSet(String name) {
	return perm.isPermissionSet(name);
    }

    @Override
    public boolean hasPermission(String name) {
	return perm.hasPermission(name);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
	return perm.addAttachment(plugin, name, value);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
	return perm.addAttachment(plugin);
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
	perm.removeAttachment(attachment);
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
	return perm.getEffectivePermissions();
    }

    /**
     * Does nothing here; CraftBukkit has the PermissibleBase work the permissions out again.
     */
    @Override
    public void recalculatePermissions() {
    }
}
