// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.command;

public interface CommandSender {
  void sendMessage(String message);
  String getName();
  boolean hasPermission(String name);
  boolean isOp();
  void setOp(boolean value);
}
