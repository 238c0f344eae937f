// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.command;

import java.util.*;

public abstract class Command {
  private final String name;
  private final List<String> aliases;
  private CommandMap map;

  protected Command(String name, String description, String usageMessage, List<String> aliases) {
    this.name = name;
    this.aliases = new ArrayList<>(aliases);
  }

  public String getName() { return name; }
  public List<String> getAliases() { return aliases; }
  public String getLabel() { return name; }
  public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
  /**
   * Returns an empty list in this stub, where Bukkit's default suggests matching online player
   * names.
   */
  public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException { return new ArrayList<>(); }

  public boolean register(CommandMap m) {
    if (map != null && map != m) return false;
    map = m;
    return true;
  }

  public boolean unregister(CommandMap m) {
    if (map != m) return false;
    map = null;
    return true;
  }

  public boolean isRegistered() { return map != null; }
}
