// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.plugin;

import java.util.List;

public final class PluginDescriptionFile {
  private final String name, version, main;
  private final List<String> softDepend;

  /**
   * Unlike Bukkit's, holds four given fields instead of reading plugin.yml.
   */
  public PluginDescriptionFile(String name, String version, String main, List<String> softDepend) {
    this.name = name;
    this.version = version;
    this.main = main;
    this.softDepend = List.copyOf(softDepend);
  }

  public String getName() { return name; }
  public String getVersion() { return version; }
  public String getMain() { return main; }
  public List<String> getSoftDepend() { return softDepend; }
}
