// Stand-in for the Bukkit API (org.bukkit.permissions.ServerOperator): operator status.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();

    void setOp(boolean value);
}
