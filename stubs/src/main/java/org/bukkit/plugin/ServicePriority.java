// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
