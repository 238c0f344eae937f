// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {}
