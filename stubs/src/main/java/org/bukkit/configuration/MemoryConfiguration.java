// Stand-in for the Bukkit API (org.bukkit.configuration.MemoryConfiguration): a root section kept in memory.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection implements Configuration {
    protected Configuration defaults;
    protected ConfigurationOptions options;

    public MemoryConfiguration() {
    }

    @Override
    public void setDefaults(Configuration defaults) {
	// This stub stores a null defaults argument as is, while Bukkit's MemoryConfiguration rejects
	// null.
	this.defaults = defaults;
    }

    @Override
    public Configuration getDefaults() {
	return defaults;
    }

    @Override
    public ConfigurationOptions options() {
	if (options == null)
	    options = new ConfigurationOptions(this);
	return options;
    }
}
