// Stand-in for a Bukkit server; own code written from the plug-in's calls.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.*;

record StandInView(Inventory getTopInventory, Inventory getBottomInventory, HumanEntity getPlayer, String getTitle) implements InventoryView {}
