// Stand-in for the Bukkit API (org.bukkit.configuration.ConfigurationOptions).
package org.bukkit.configuration;

public class ConfigurationOptions {
    private final Configuration configuration;
    private boolean copyDefaults = false;
    private char pathSeparator = '.';

    protected ConfigurationOptions(Configuration configuration) {
	this.configuration = configuration;
    }

    public Configuration configuration() {
	return configuration;
    }

    public char pathSeparator() {
	return pathSeparator;
    }

    public ConfigurationOptions pathSeparator(char value) {
	this.pathSeparator = value;
	return this;
    }

    public boolean copyDefaults() {
	return copyDefaults;
    }

    public ConfigurationOptions copyDefaults(boolean value) {
	this.copyDefaults = value;
	return this;
    }
}
