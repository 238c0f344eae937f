// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.command;

import java.util.List;

public interface CommandMap {
  boolean register(String fallbackPrefix, Command command);
  Command getCommand(String name);
  boolean dispatch(CommandSender sender, String commandLine);
  List<String> tabComplete(CommandSender sender, String cmdLine);
}
