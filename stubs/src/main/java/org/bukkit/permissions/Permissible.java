// Stand-in for the Bukkit API (org.bukkit.permissions.Permissible): permission checks.
package org.bukkit.permissions;

import java.util.Set;

import org.bukkit.plugin.Plugin;

public interface Permissible extends ServerOperator {
    boolean isPermissionSet(String name);

    boolean hasPermission(String name);

    PermissionAttachment addAttachment(Plugin plugin, String name, boolean value);

    PermissionAttachment addAttachment(Plugin plugin);

    void removeAttachment(PermissionAttachment attachment);

    Set<PermissionAttachmentInfo> getEffectivePermissions();

    void recalculatePermissions();
}
