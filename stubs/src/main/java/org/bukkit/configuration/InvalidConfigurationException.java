// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
  public InvalidConfigurationException(String msg) { super(msg); }
  public InvalidConfigurationException(Throwable cause) { super(cause); }
}
