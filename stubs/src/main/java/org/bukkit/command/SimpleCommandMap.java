// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.command;

import java.util.*;

public class SimpleCommandMap implements CommandMap {
  protected final Map<String, Command> knownCommands = new HashMap<>();

  public boolean register(String fallbackPrefix, Command command) {
    String p = low(fallbackPrefix), l = low(command.getName());
    boolean ok = put(l, command);
    knownCommands.put(p + ":" + l, command);
    for (String a : command.getAliases()) {
      put(low(a), command);
      knownCommands.put(p + ":" + low(a), command);
    }
    command.register(this);
    return ok;
  }

  private static String low(String s) { return s.trim().toLowerCase(Locale.ROOT); }

  private boolean put(String key, Command c) {
    Command old = knownCommands.get(key);
    if (old != null && old != c && old.isRegistered()) return false;
    knownCommands.put(key, c);
    return true;
  }

  public Command getCommand(String name) { return knownCommands.get(name.toLowerCase(Locale.ROOT)); }

  public boolean dispatch(CommandSender sender, String commandLine) {
    String[] a = commandLine.split(" ");
    Command c = a.length == 0 ? null : getCommand(a[0]);
    if (c == null) return false;
    // An exception from execute leaves dispatch unchanged here, unlike Bukkit, which wraps it in a
    // CommandException.
    c.execute(sender, a[0], Arrays.copyOfRange(a, 1, a.length));
    return true;
  }

  public List<String> tabComplete(CommandSender sender, String cmdLine) {
    int sp = cmdLine.indexOf(' ');
    if (sp < 0) {
      List<String> r = new ArrayList<>();
      for (String k : knownCommands.keySet()) if (k.startsWith(cmdLine.toLowerCase(Locale.ROOT))) r.add(k);
      Collections.sort(r);
      return r;
    }
    Command c = getCommand(cmdLine.substring(0, sp));
    return c == null ? null : c.tabComplete(sender, cmdLine.substring(0, sp), cmdLine.substring(sp + 1).split(" ", -1));
  }
}
