package gg.solmevan.menus.api

import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType

/**
 * What an [ActionHandler] gets for one "[TAG] payload" action line of a clicked button.
 */
class ActionContext(
    val player: Player,
    val menu: MenuView,
    val slot: Int,
    val clickType: ClickType,
    val payload: String
)
