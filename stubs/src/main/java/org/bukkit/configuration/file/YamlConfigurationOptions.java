// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions extends FileConfigurationOptions {
  YamlConfigurationOptions() {}

  public YamlConfigurationOptions header(String value) { super.header(value); return this; }
  public YamlConfigurationOptions copyDefaults(boolean value) { super.copyDefaults(value); return this; }
}
