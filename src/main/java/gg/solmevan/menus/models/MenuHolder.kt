/*
 * Ties a created inventory to its Menu, so the holder shows which menu an inventory displays.
 */
package gg.solmevan.menus.models

import org.bukkit.Bukkit
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder

/** Marks an inventory as showing [menu]. */
class MenuHolder(val menu: Menu, size: Int, title: String) : InventoryHolder {
    private val inv: Inventory = Bukkit.createInventory(this, size, title)

    override fun getInventory(): Inventory = inv
}
