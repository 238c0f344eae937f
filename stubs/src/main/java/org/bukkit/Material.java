// Stand-in for the Bukkit API; own code written from the plug-in's calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
  AIR, STONE, DIRT, GRASS_BLOCK, COBBLESTONE, OAK_PLANKS, OAK_LOG, SAND, GLASS, TNT, COAL, IRON_INGOT, GOLD_INGOT,
  DIAMOND, EMERALD, REDSTONE, NETHER_STAR, DIAMOND_BLOCK, APPLE, GOLDEN_APPLE, BREAD, CAKE, PAPER, BOOK, NAME_TAG,
  COMPASS, CLOCK, MAP, BARRIER, CHEST, ENDER_CHEST, HOPPER, OAK_SIGN, ARROW, BOW, SHIELD, IRON_SWORD, DIAMOND_SWORD,
  DIAMOND_PICKAXE, ENDER_PEARL, PLAYER_HEAD, GLASS_PANE, WHITE_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE,
  LIGHT_GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE,
  GREEN_STAINED_GLASS_PANE, BLUE_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE;

  /**
   * Only the constants listed above can match, so many names Bukkit knows give null in this stub.
   */
  public static Material matchMaterial(String name) {
    String k = name.trim().toUpperCase(Locale.ROOT);
    if (k.startsWith("MINECRAFT:")) k = k.substring(10);
    try { return valueOf(k.replaceAll("\\s+", "_").replaceAll("\\W", "")); } catch (IllegalArgumentException e) { return null; }
  }

  public boolean isAir() { return this == AIR; }
}
