/*
 * Handles clicks, drags and closes on inventories held by a MenuHolder, choosing one of three
 * modes per player in a fixed order: a pending action-queue selection, an editor session on the
 * same menu, or normal use. In normal use, a click on a menu slot goes through close scheduling, a
 * permission check, a cancellable ButtonClickEvent, a cooldown check and a Vault charge, and only
 * then sets the cooldown and starts the button's actions. The actions are placeholder-parsed on an
 * async task, and each is queued back to the main thread to be dispatched by its [TAG]. Closing
 * any inventory cancels a pending selection; otherwise closing the edited menu writes its top
 * inventory back into the menu and saves it.
 */
package gg.solmevan.menus.listeners

import gg.solmevan.menus.BiteMenus
import gg.solmevan.menus.api.event.ButtonClickEvent
import gg.solmevan.menus.managers.ActionQueueManager
import gg.solmevan.menus.managers.ApiManager
import gg.solmevan.menus.managers.ConfigManager
import gg.solmevan.menus.managers.CooldownManager
import gg.solmevan.menus.managers.EditorManager
import gg.solmevan.menus.managers.FormatManager
import gg.solmevan.menus.managers.MenuManager
import gg.solmevan.menus.managers.PapiManager
import gg.solmevan.menus.managers.VaultManager
import gg.solmevan.menus.models.Button
import gg.solmevan.menus.models.MenuHolder
import gg.solmevan.menus.models.MenuViewImpl
import gg.solmevan.menus.models.toApi
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.event.inventory.InventoryType
import java.util.concurrent.TimeUnit

class MenuListener : Listener {

    @EventHandler
    fun onClick(event: InventoryClickEvent) {
        // Any throwable from the holder lookup becomes null, which fails the MenuHolder check
        // below, so the event is ignored.
        val holder = try { event.inventory.holder } catch (t: Throwable) { null }
        if (holder !is MenuHolder) return
        
        // Clicks by a non-player are left uncancelled.
        val player = event.whoClicked as? Player ?: return
        
        // Action Queue Logic
        if (ActionQueueManager.hasPendingAction(player)) {
            // While a selection is pending, every click in a menu is cancelled. Only a slot in the
            // top inventory is passed on, and then the menu closes on the next tick, as an
            // inventory may not be closed inside its click event.
            event.isCancelled = true
            val clickedInv = event.clickedInventory ?: return
            // A click in the player's own inventory is cancelled but not passed on, so the
            // selection stays pending.
            if (clickedInv.type == InventoryType.PLAYER) return // Ignore player inv clicks

            ActionQueueManager.executeAction(player, event.slot)
            Bukkit.getScheduler().runTask(BiteMenus.INSTANCE, Runnable { player.closeInventory() })
            return
        }

        val menu = holder.menu
        
        // Edit Mode Check
        if (EditorManager.isEditing(player)) {
            val editingMenu = EditorManager.getEditingMenu(player)
            // Editing a different menu, or a null editing menu, falls through to normal handling
            // with the click cancelled.
            if (editingMenu?.name == menu.name) {
                 // Allow interaction via default (we don't cancel)
                 // Listener (onClose) handles saving changes.
                 return
            }
        }

        // The click is cancelled before the clicked inventory is checked, so clicks in the player
        // inventory below the menu are blocked too.
        event.isCancelled = true
        
        // clickedInventory is null for clicks outside the window, which end here.
        val clickedInv = event.clickedInventory ?: return
        
        // If clicked player inventory
        if (clickedInv.type == InventoryType.PLAYER) {
            return
        }

        // Clicked Menu Inventory
        val slot = event.slot
        // Buttons are keyed by slot, so a click on an empty slot does nothing.
        val button = menu.buttons[slot] ?: return

        // Closing is scheduled for the next tick, as an inventory may not be closed inside its click
        // event, and before the permission, cooldown and cost checks, so the menu closes even when
        // the click is then rejected.
        if (button.closeOnClick) {
            Bukkit.getScheduler().runTask(BiteMenus.INSTANCE, Runnable { player.closeInventory() })
        }
        
        // Permission Check
        if (button.permission != null && !player.hasPermission(button.permission!!)) {
            // A missing permission returns silently, with no message, no charge and no cooldown.
            return
        }
        
        val clickType = event.click
        
        // Fire ButtonClickEvent
        val apiView = MenuViewImpl(menu.name)
        val apiButton = button.toApi()
        val clickEvent = ButtonClickEvent(player, apiView, slot, apiButton, clickType)
        Bukkit.getPluginManager().callEvent(clickEvent)
        
        if (clickEvent.isCancelled) {
            return
        }

        // Cooldown Check
        val cooldownKey = "btn_${menu.name}_$slot"
        // A cooldown of zero or less skips both this check and the later setCooldown.
        if (button.cooldown > 0 && CooldownManager.isOnCooldown(player, cooldownKey)) {
            val time = CooldownManager.getRemainingFormatted(player, cooldownKey)
            val msg = ConfigManager.getMessage("errors.cooldown", "<#F7567C>Please wait <#4ECDC4><time> <#F7567C>before doing that.").replace("<time>", time)
            
            FormatManager.error(player, msg)
            return
        }

        // Vault Check
        if (button.cost > 0) {
            val economy = VaultManager.getEconomy()
            if (economy == null) {
                val msg = ConfigManager.getMessage("errors.vault-unavailable", "<#F7567C>Vault economy is not available! Contact an administrator.")
                FormatManager.error(player, msg)
                return
            }
            
            // The result of the withdrawal is still checked after has(). A failed transaction
            // returns before the cooldown is set and before any action runs.
            if (!economy.has(player, button.cost)) {
                val msg = ConfigManager.getMessage("errors.insufficient-funds", "<#F7567C>You don't have enough money.")
                FormatManager.error(player, msg)
                return
            }
            
            val withdraw = economy.withdrawPlayer(player, button.cost)
            if (withdraw.transactionSuccess()) {
               val formattedCost = economy.format(button.cost)
               val message = ConfigManager.getMessage("messages.transaction-success", "<#4ECDC4>Purchased for <cost>.")
               val msg = message.replace("<cost>", formattedCost)
               FormatManager.send(player, msg)
            } else {
                val msg = ConfigManager.getMessage("errors.transaction-failed", "<#F7567C>Transaction failed.")
                FormatManager.error(player, msg)
                return
            }
        }

        // Set Cooldown
        if (button.cooldown > 0) {
             // The cooldown is set only after every check has passed and any payment has gone
             // through. Its value is taken as seconds.
             CooldownManager.setCooldown(player, cooldownKey, button.cooldown, TimeUnit.SECONDS)
        }
        
        // Async Action Processing
        val actions = button.actions
        // For "[console] say hi" the tag group is "console" and the payload is "say hi".
        // DOT_MATCHES_ALL lets the payload span newlines. A string with no leading bracketed tag
        // gives no match.
        val actionTagRegex = Regex("^\\[([A-Za-z0-9_\\-]+)]\\s*(.*)$", RegexOption.DOT_MATCHES_ALL)
        // The action list is captured once. Placeholder parsing runs off the main thread, and each
        // result is queued as its own main-thread task in list order.
        Bukkit.getScheduler().runTaskAsynchronously(BiteMenus.INSTANCE, Runnable {
            for (action in actions) {
                // Process PAPI here
                val papiParsed = PapiManager.parse(player, action)
                // "@p" is replaced case-insensitively after placeholders are parsed, so a
                // placeholder that outputs "@p" also becomes the player name.
                val actionString = papiParsed.replace("@p", player.name, ignoreCase = true)

                Bukkit.getScheduler().runTask(BiteMenus.INSTANCE, Runnable {
                    // Regex for [TAG] Payload
                    val match = actionTagRegex.find(actionString)
                    // Uppercasing makes tag matching case-insensitive. The core tags below return
                    // early.
                    val tag = match?.groupValues?.get(1)?.uppercase()
                    // An unknown tag is offered to ApiManager.runAction. If it returns false, or
                    // there was no tag, the whole action string, including any bracketed tag, is
                    // run as a console command.
                    val payload = match?.groupValues?.get(2)?.trim().orEmpty()

                    // Check Core Actions First
                    when (tag) {
                        "PLAYER" -> { player.performCommand(payload); return@Runnable }
                        "MENU" -> {
                            // MENU looks the payload up as a menu name. An unknown name sends an
                            // error instead.
                            val targetMenu = MenuManager.getMenu(payload)
                            if (targetMenu != null) {
                                targetMenu.open(player)
                            } else {
                                val msg = ConfigManager.getMessage("errors.menu-not-found", "<#F7567C>Menu not found.")
                                FormatManager.error(player, msg)
                            }
                            return@Runnable
                        }
                        "MESSAGE" -> { FormatManager.send(player, payload, false); return@Runnable }
                        "CONSOLE" -> { Bukkit.dispatchCommand(Bukkit.getConsoleSender(), payload); return@Runnable }
                        "CLOSE" -> { player.closeInventory(); return@Runnable }
                    }

                    // If not a core action, try ApiManager
                    if (tag == null || !ApiManager.runAction(tag, player, menu, slot, clickType, payload)) {
                        // Fallback to console command
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), actionString)
                    }
                })
            }
        })
    }

    @EventHandler
    fun onDrag(event: InventoryDragEvent) {
        val holder = try { event.inventory.holder } catch (t: Throwable) { null }
        if (holder !is MenuHolder) return

        val player = event.whoClicked as? Player ?: return

        // A pending selection blocks drags. An editor may drag only in the menu being edited, and
        // all other drags on menus are cancelled.
        if (ActionQueueManager.hasPendingAction(player)) {
            event.isCancelled = true
            return
        }

        if (EditorManager.isEditing(player)) {
            val editingMenu = EditorManager.getEditingMenu(player)
            if (editingMenu?.name == holder.menu.name) {
                return // Allow drag
            }
        }

        event.isCancelled = true
    }

    @EventHandler
    fun onClose(event: InventoryCloseEvent) {
        val player = event.player as? Player ?: return
        
        // This runs on closing any inventory, not only menus, and the editor save below is skipped
        // for that close.
        if (ActionQueueManager.hasPendingAction(player)) {
            ActionQueueManager.cancelAction(player)
            val msg = ConfigManager.getMessage("messages.selection-cancelled", "<#F7567C>Cancelled selection.")
            FormatManager.send(player, msg)
            return
        }

        if (EditorManager.isEditing(player)) {
            val menu = EditorManager.getEditingMenu(player)
            val holder = try { event.inventory.holder } catch (t: Throwable) { null }
            
            // Closing some other inventory leaves the editor session open.
            if (holder is MenuHolder && menu != null && holder.menu.name == menu.name) {
                // Save changes
                val topInv = event.view.topInventory
                // Only slots 0 until menu.size of the top inventory are read back.
                for (i in 0 until menu.size) {
                    val item = topInv.getItem(i)
                    if (item != null && item.type != Material.AIR) {
                        val button = menu.buttons[i]
                        val storedIcon = button?.icon
                        // A slot is rewritten if it has no stored icon, if its amount differs, or
                        // if the item is not similar to the stored icon as rendered. An icon left
                        // untouched therefore keeps its stored form rather than its rendered copy.
                        val shouldReplace = storedIcon == null || item.amount != storedIcon.amount || !menu.renderItem(player, storedIcon, true).isSimilar(item)
                        if (shouldReplace) {
                            // An existing button keeps its actions and settings and only its icon
                            // is swapped. An empty slot gets a new Button built from the item.
                            val targetButton = menu.buttons.getOrPut(i) { Button(item) }
                            targetButton.icon = item
                        }
                    } else {
                        // Emptying a slot deletes its button along with the button's actions.
                        menu.buttons.remove(i)
                    }
                }
                // The menu is saved before editing stops, and the confirmation message is sent
                // only after both.
                MenuManager.saveMenu(menu)
                EditorManager.stopEditing(player)
                val msg = ConfigManager.getMessage("messages.edit-mode-saved", "<#4ECDC4>Saved and exited Edit Mode for <menu>.").replace("<menu>", menu.name)
                FormatManager.send(player, msg)
            }
        }
    }
}
