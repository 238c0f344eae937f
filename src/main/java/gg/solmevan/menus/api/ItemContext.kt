package gg.solmevan.menus.api

import org.bukkit.entity.Player

/**
 * What an [ItemProvider] gets when a button naming it is shown to a player.
 */
class ItemContext(
    val player: Player,
    val menu: MenuView,
    val slot: Int,
    val button: MenuButton
)
