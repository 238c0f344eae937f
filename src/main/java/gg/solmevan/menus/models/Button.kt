package gg.solmevan.menus.models

import org.bukkit.inventory.ItemStack

/** A stored button of a [Menu]; the defaults are those of MenuButton.Builder. */
class Button(
    var icon: ItemStack?,
    val actions: MutableList<String> = mutableListOf(),
    var cooldown: Int = 0,
    var closeOnClick: Boolean = false,
    var permission: String? = null,
    var cost: Double = 0.0,
    var visibleNoPermission: Boolean = true,
    var provider: String? = null
)
