// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
  String header;
  boolean copyDefaults;

  FileConfigurationOptions() {}

  public FileConfigurationOptions header(String value) { header = value; return this; }
  public FileConfigurationOptions copyDefaults(boolean value) { copyDefaults = value; return this; }
}
