// Stand-in for the Bukkit API (org.bukkit.configuration.InvalidConfigurationException).
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidConfigurationException(Throwable cause) {
	super(cause);
    }
}
