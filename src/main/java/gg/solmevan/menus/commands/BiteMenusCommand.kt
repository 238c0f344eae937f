/*
 * Handles the /bitemenus command and its tab completion for browsing, creating and editing chest
 * menus. execute lowercases the first argument and sends it to one branch per sub-command. Each
 * branch checks permission, argument count and that the menu exists, and for changes also
 * ensureWritable, before it changes the Menu and saves it through MenuManager.saveMenu. The button
 * and flag sub-commands check their input at once but hold back the change: they queue a slot
 * lambda with ActionQueueManager and open the menu, so the change lands only when the player
 * clicks a slot. Every reply text comes from ConfigManager.getMessage with an inline default, and
 * placeholders are filled by plain string replace.
 */
package gg.solmevan.menus.commands

import gg.solmevan.menus.api.event.MenusReloadedEvent
import gg.solmevan.menus.managers.ActionQueueManager
import gg.solmevan.menus.managers.ApiManager
import gg.solmevan.menus.managers.ConfigManager
import gg.solmevan.menus.managers.CooldownManager
import gg.solmevan.menus.managers.EditorManager
import gg.solmevan.menus.managers.FormatManager
import gg.solmevan.menus.managers.MenuManager
import gg.solmevan.menus.models.Button
import gg.solmevan.menus.models.Menu
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Every path through execute returns true, failures included; problems are reported to the sender
 * as messages.
 */
class BiteMenusCommand : BaseCommand("bitemenus", "Main command for BiteMenus", "/bm help", listOf("bm", "bmenus")) {
    /**
     * Arguments are positional and their meaning differs by branch: args[0] is always the
     * sub-command, but for button args[1] is the action and args[2] the menu, while for flag
     * args[1] is the menu and args[2] the target.
     */
    override fun execute(sender: CommandSender, label: String, args: Array<out String>): Boolean {
        // With no arguments this behaves exactly like help, including help's own permission check.
        if (args.isEmpty()) {
            return sendHelp(sender, label)
        }

        // Only the sub-command word is lowercased, so OPEN and open match; menu names, titles and
        // values keep their case.
        val subCmd = args[0].lowercase()

        when (subCmd) {
            "help" -> {
                return sendHelp(sender, label)
            }
            "open" -> {
                // Open is one of the few branches that reports a missing permission; list, info
                // and the admin branches below return without any message.
                if (!sender.hasPermission("bitemenus.use.open")) {
                    FormatManager.error(sender, ConfigManager.getMessage("errors.no-permission", "<#F7567C>No permission."))
                    return true
                }
                // A console sender passes the permission check but then returns without a message,
                // because menu.open is called with a Player.
                if (sender !is Player) return true
                if (args.size < 2) {
                    val msg = ConfigManager.getMessage("errors.usage-open", "<#F7567C>Usage: /<label> open <name>").replace("<label>", label)
                    FormatManager.error(sender, msg)
                    return true
                }
                // In the elvis-run pattern used throughout, the return inside run returns from
                // execute itself, so the not-found error is sent and nothing after it runs.
                val menu = MenuManager.getMenu(args[1]) ?: run {
                    FormatManager.error(sender, ConfigManager.getMessage("errors.menu-not-found", "<#F7567C>Menu not found."))
                    return true
                }
                menu.open(sender)
                return true
            }
            "list" -> {
                if (!sender.hasPermission("bitemenus.use.list")) return true
                // Names are joined in the order MenuManager.getMenus returns them; with no menus
                // loaded the placeholder is replaced by an empty string.
                val menus = MenuManager.getMenus().joinToString(", ") { it.name }
                val msg = ConfigManager.getMessage("messages.loaded-menus", "<#4ECDC4>Loaded menus: <#F7FFF7><menus>").replace("<menus>", menus)
                FormatManager.send(sender, msg)
                return true
            }
            "info" -> {
                if (!sender.hasPermission("bitemenus.use.info")) return true
                if (args.size < 2) {
                    val msg = ConfigManager.getMessage("errors.usage-info", "<#F7567C>Usage: /<label> info <name>").replace("<label>", label)
                    FormatManager.error(sender, msg)
                    return true
                }
                val menuName = args[1]
                val menu = MenuManager.getMenu(menuName) ?: run {
                    FormatManager.error(sender, ConfigManager.getMessage("errors.menu-not-found", "<#F7567C>Menu not found."))
                    return true
                }
                
                FormatManager.send(sender, ConfigManager.getMessage("info.header", "<#4ECDC4>--- Menu Info: <menu> ---").replace("<menu>", menu.name))
                FormatManager.send(sender, ConfigManager.getMessage("info.title", "<gray>Title: <#F7FFF7><title>").replace("<title>", menu.title))
                FormatManager.send(sender, ConfigManager.getMessage("info.size", "<gray>Size: <#F7FFF7><size>").replace("<size>", menu.size.toString()))
                FormatManager.send(sender, ConfigManager.getMessage("info.auto-refresh", "<gray>Auto Refresh: <#F7FFF7><value>").replace("<value>", menu.autoRefresh.toString()))
                // Filler item and permission are nullable and print None when unset.
                FormatManager.send(sender, ConfigManager.getMessage("info.filler-item", "<gray>Filler Item: <#F7FFF7><value>").replace("<value>", menu.fillerItem ?: "None"))
                FormatManager.send(sender, ConfigManager.getMessage("info.permission", "<gray>Permission: <#F7FFF7><value>").replace("<value>", menu.permission ?: "None"))
                
                // totalHandlers counts only buttons with at least one action. menuLinks counts
                // buttons with any action starting with [MENU], ignoring case, which is the prefix
                // the button menu action writes. With 5 such buttons, 2 of them holding a menu
                // link, displayStr is "5 (2 Menu Links)"; with no links it is just "5".
                val totalHandlers = menu.buttons.values.count { it.actions.isNotEmpty() }
                val menuLinks = menu.buttons.values.count { btn -> btn.actions.any { it.startsWith("[MENU]", ignoreCase = true) } }
                val displayStr = if (menuLinks > 0) "$totalHandlers ($menuLinks Menu Links)" else totalHandlers.toString()
                
                FormatManager.send(sender, ConfigManager.getMessage("info.total-buttons", "<gray>Total Buttons: <#F7FFF7><value>").replace("<value>", displayStr))
                
                // An unknown or malformed timezone id in config makes ZoneId.of throw, and the
                // branch falls back to UTC instead of failing the command.
                val tzStr = ConfigManager.getString("timezone", "UTC")
                val zoneId = try { ZoneId.of(tzStr) } catch (_: Exception) { ZoneId.of("UTC") }
                // menu.created is read as epoch milliseconds; the trailing z in the pattern prints
                // the zone's short name after the time.
                val zdt = Instant.ofEpochMilli(menu.created).atZone(zoneId)
                val formatStr = zdt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z"))
                
                FormatManager.send(sender, ConfigManager.getMessage("info.created-date", "<gray>Created: <#F7FFF7><date>").replace("<date>", formatStr))
                return true
            }
            "retitle" -> {
                if (!sender.hasPermission("bitemenus.admin.retitle")) return true
                if (args.size < 3) {
                    val msg = ConfigManager.getMessage("errors.usage-retitle", "<#F7567C>Usage: /<label> retitle <name> <title>").replace("<label>", label)
                    FormatManager.error(sender, msg)
                    return true
                }
                val menu = MenuManager.getMenu(args[1]) ?: run {
                    FormatManager.error(sender, ConfigManager.getMessage("errors.menu-not-found", "<#F7567C>Menu not found."))
                    return true
                }
                if (!ensureWritable(sender, menu.name)) return true
                // Everything after the menu name becomes the title, so spaces survive: "retitle
                // shop My Shop" sets the title "My Shop".
                val titleStr = args.drop(2).joinToString(" ")
                menu.title = titleStr
                MenuManager.saveMenu(menu)
                // The reply echoes the menu name as typed in args[1], not menu.name.
                val msg = ConfigManager.getMessage("messages.menu-retitled", "<#4ECDC4>Menu <menu> retitled to <title>.").replace("<menu>", args[1]).replace("<title>", titleStr)
                FormatManager.send(sender, msg)
                return true
            }
            "create" -> {
                if (!sender.hasPermission("bitemenus.admin.create")) return true
                if (sender !is Player) {
                    FormatManager.error(sender, ConfigManager.getMessage("errors.players-only", "<#F7567C>Only players can use this command."))
                    return true
                }
                if (args.size < 3) {
                    val msg = ConfigManager.getMessage("errors.usage-create", "<#F7567C>Usage: /<label> create <name> <size> [title]").replace("<label>", label)
                    FormatManager.error(sender, msg)
                    return true
                }
                val name = args[1]
                // Only letters, digits, underscore and dash are accepted, so a menu name never
                // contains spaces and always stays a single argument for the other sub-commands.
                if (!name.matches(Regex("^[a-zA-Z0-9_\\-]+$"))) {
                    FormatManager.error(sender, ConfigManager.getMessage("errors.invalid-name", "<#F7567C>Menu name can only contain alphanumeric characters, dashes, and underscores."))
                    return true
                }
                
                // A non-numeric size falls back to 27 without an error here, whereas resize
                // rejects it.
                val rawSize = args[2].toIntOrNull() ?: 27
                // The list mixes row counts (1 to 6) with slot counts (the multiples of 9 up to
                // 54).
                val validSizes = listOf(1, 2, 3, 4, 5, 6, 9, 18, 27, 36, 45, 54)
                if (rawSize !in validSizes) {
                    FormatManager.error(sender, ConfigManager.getMessage("errors.invalid-size-bounds", "<#F7567C>Size must be a multiple of 9, between 9 and 54."))
                    return true
                }
                
                // Values up to 6 are rows and become slots: 3 gives 27 and 6 gives 54. Values of 9
                // and above are already slot counts, so 9 stays a single row of 9.
                val size = if (rawSize <= 6) rawSize * 9 else rawSize

                // Without a title the menu name is used as the title.
                val title = if (args.size > 3) args.drop(3).joinToString(" ") else name
                // This runs before the existence test, so a name whose file failed to load gets
                // the unreadable-file error rather than menu-exists.
                if (!ensureWritable(sender, name)) return true
                val existingMenu = MenuManager.getMenu(name)
                if (existingMenu != null) {
                    FormatManager.error(sender, ConfigManager.getMessage("errors.menu-exists", "<#F7567C>Menu already exists."))
                    return true
                }
                
                // A new menu takes its permission, auto refresh and filler item from config
                // defaults; ConfigManager derives the default permission from the menu name.
                val menu = Menu(name, title, size)
                menu.permission = ConfigManager.getDefaultMenuPermission(menu.name)
                menu.autoRefresh = ConfigManager.getDefaultAutoRefresh()
                menu.fillerItem = ConfigManager.getDefaultFillerItem()

                // The menu is saved before edit mode starts. As in the edit branch, startEditing
                // is then called before the inventory opens.
                MenuManager.saveMenu(menu)
                val msg = ConfigManager.getMessage("messages.menu-created", "<#4ECDC4>Menu <menu> created.").replace("<menu>", name)
                FormatManager.send(sender, msg)
                
                EditorManager.startEditing(sender, menu)
                menu.open(sender)
                return true
            }
            "edit" -> {
                if (!sender.hasPermission("bitemenus.admin.edit")) return true
                if (sender !is Player) {
                    FormatManager.error(sender, ConfigManager.getMessage("errors.players-only", "<#F7567C>Only players can use this command."))
                    return true
                }
                if (args.size < 2) {
                    val msg = ConfigManager.getMessage("errors.usage-edit", "<#F7567C>Usage: /<label> edit <name>").replace("<label>", label)
                    FormatManager.error(sender, msg)
                    return true
                }
                val menu = MenuManager.getMenu(args[1]) ?: run {
                    FormatManager.error(sender, ConfigManager.getMessage("errors.menu-not-found", "<#F7567C>Menu not found."))
                    return true
                }
                if (!ensureWritable(sender, menu.name)) return true
                val msg = ConfigManager.getMessage("messages.opening-edit", "<#4ECDC4>Opening <menu> in Edit Mode.").replace("<menu>", args[1])
                FormatManager.send(sender, msg)
                EditorManager.startEditing(sender, menu)
                menu.open(sender)
                return true
            }
            "remove" -> {
                // Remove does not call ensureWritable. It only needs getMenu to find the menu; the
                // lookup result is discarded and serves only as the not-found guard.
                if (!sender.hasPermission("bitemenus.admin.remove")) return true
                if (args.size < 2) {
                    val msg = ConfigManager.getMessage("errors.usage-remove", "<#F7567C>Usage: /<label> remove <name>").replace("<label>", label)
                    FormatManager.error(sender, msg)
                    return true
                }
                MenuManager.getMenu(args[1]) ?: run {
                    FormatManager.error(sender, ConfigManager.getMessage("errors.menu-not-found", "<#F7567C>Menu not found."))
                    return true
                }
                // Removal uses the name as typed, the same string that was looked up.
                MenuManager.removeMenu(args[1])
                val msg = ConfigManager.getMessage("messages.menu-removed", "<#4ECDC4>Menu <menu> removed.").replace("<menu>", args[1])
                FormatManager.send(sender, msg)
                return true
            }
            "resize" -> {
                if (!sender.hasPermission("bitemenus.admin.resize")) return true
                if (args.size < 3) {
                    val msg = ConfigManager.getMessage("errors.usage-resize", "<#F7567C>Usage: /<label> resize <name> <size>").replace("<label>", label)
                    FormatManager.error(sender, msg)
                    return true
                }
                
                // Unlike create, a non-numeric size is an error here.
                val rawSize = args[2].toIntOrNull() ?: run {
                    FormatManager.error(sender, ConfigManager.getMessage("errors.invalid-size", "<#F7567C>Invalid size."))
                    return true
                }
                // The same row-or-slot rule as create applies: 2 becomes 18, and 18 stays 18.
                val validSizes = listOf(1, 2, 3, 4, 5, 6, 9, 18, 27, 36, 45, 54)
                if (rawSize !in validSizes) {
                    FormatManager.error(sender, ConfigManager.getMessage("errors.invalid-size-bounds", "<#F7567C>Size must be a multiple of 9, between 9 and 54."))
                    return true
                }
                
                val size = if (rawSize <= 6) rawSize * 9 else rawSize

                // Size is checked before the menu lookup, so a bad size is reported even when the
                // menu name is also wrong.
                val menu = MenuManager.getMenu(args[1]) ?: run {
                    FormatManager.error(sender, ConfigManager.getMessage("errors.menu-not-found", "<#F7567C>Menu not found."))
                    return true
                }
                if (!ensureWritable(sender, menu.name)) return true
                
                menu.size = size
                // Resize is applied and saved at once, with no slot click, unlike button and flag.
                MenuManager.saveMenu(menu)
                val msg = ConfigManager.getMessage("messages.menu-resized", "<#4ECDC4>Menu <menu> resized to <size>.").replace("<menu>", args[1]).replace("<size>", size.toString())
                FormatManager.send(sender, msg)
                return true
            }
            "button" -> {
                if (!sender.hasPermission("bitemenus.admin.button")) return true
                if (sender !is Player) {
                    FormatManager.error(sender, ConfigManager.getMessage("errors.players-only", "<#F7567C>Only players can use this command."))
                    return true
                }
                if (args.size < 3) {
                    val msg = ConfigManager.getMessage("errors.usage-button", "<#F7567C>Usage: /<label> button <command|menu|remove> <menu> [args...]").replace("<label>", label)
                    FormatManager.error(sender, msg)
                    return true
                }
                
                // For button, args[1] is the action and args[2] the menu, the reverse of flag,
                // where args[1] is the menu.
                val action = args[1].lowercase()
                val menuName = args[2]
                val menu = MenuManager.getMenu(menuName) ?: run {
                    FormatManager.error(sender, ConfigManager.getMessage("errors.menu-not-found", "<#F7567C>Menu not found."))
                    return true
                }
                // Every argument check for the chosen action below runs now and may return from
                // execute; only the lambda each branch produces is deferred to the slot click.
                if (!ensureWritable(sender, menu.name)) return true

                // Each when branch ends with a lambda literal, and that lambda becomes queueFn.
                // The else branch and any failed check return from execute before anything is
                // queued.
                val queueFn: (Int) -> Unit = when (action) {
                    "command" -> {
                        if (args.size < 5) {
                            val msg = ConfigManager.getMessage("errors.usage-button-command", "<#F7567C>Usage: /<label> button command <menu> <isPlayer> <cmd>").replace("<label>", label)
                            FormatManager.error(sender, msg)
                            return true
                        }
                        
                        // Selects the [PLAYER] or [CONSOLE] prefix stored in front of the command
                        // text.
                        val isPlayerStr = args[3].lowercase()
                        if (isPlayerStr != "true" && isPlayerStr != "false") {
                            FormatManager.error(sender, ConfigManager.getMessage("errors.invalid-boolean", "<#F7567C>Value must be true or false."))
                            return true
                        }
                        // toBooleanStrict cannot throw here, because the string was just checked
                        // to be exactly true or false.
                        val isPlayer = isPlayerStr.toBooleanStrict()
                        // The command may contain spaces, since everything from args[4] on is
                        // joined. "button command shop false say hi" stores "[CONSOLE] say hi".
                        val cmd = args.drop(4).joinToString(" ")
                        val prefix = if (isPlayer) "[PLAYER]" else "[CONSOLE]"
                        
                        { slot ->
                            val itemAtSlot = sender.openInventory.topInventory.getItem(slot)
                            // The player's open inventory is read when the slot is clicked, not
                            // when the command ran. An empty slot only triggers a warning; the
                            // assignment still goes ahead.
                            if (itemAtSlot == null || itemAtSlot.type == Material.AIR) {
                                FormatManager.send(sender, ConfigManager.getMessage("messages.blank-slot-warning", "<#4ECDC4>Warning: You assigned a button to a blank slot!"))
                            }
                            // A slot with no button gets a new one holding a STONE item. An
                            // existing button keeps its item and has the action appended, so
                            // repeated commands stack rather than replace.
                            val b = menu.buttons.getOrPut(slot) { Button(ItemStack(Material.STONE)) }
                            b.actions.add("$prefix $cmd")
                            MenuManager.saveMenu(menu)
                            FormatManager.send(sender, ConfigManager.getMessage("messages.button-command-added", "<#4ECDC4>Added command to slot <slot> in <menu>.").replace("<slot>", slot.toString()).replace("<menu>", menu.name))
                        }
                    }
                    "menu" -> {
                        if (args.size < 4) {
                            val msg = ConfigManager.getMessage("errors.usage-button-menu", "<#F7567C>Usage: /<label> button menu <menu> <target>").replace("<label>", label)
                            FormatManager.error(sender, msg)
                            return true
                        }
                        val targetMenuName = args[3]
                        // A menu cannot link to itself; the names are compared ignoring case.
                        if (targetMenuName.equals(menu.name, ignoreCase = true)) {
                            FormatManager.error(sender, ConfigManager.getMessage("errors.target-same-menu", "<#F7567C>Target menu cannot be the same as the current menu."))
                            return true
                        }
                        // The target must exist now, but it is not checked again when the slot is
                        // clicked. The semicolon after this statement ends it, so the lambda below
                        // stands as the branch's value.
                        MenuManager.getMenu(targetMenuName) ?: run {
                            FormatManager.error(sender, ConfigManager.getMessage("errors.menu-not-found", "<#F7567C>Menu not found."))
                            return true
                        };
                        
                        { slot ->
                            val yamlStr = "[MENU] $targetMenuName"
                            val itemAtSlot = sender.openInventory.topInventory.getItem(slot)
                            if (itemAtSlot == null || itemAtSlot.type == Material.AIR) {
                                FormatManager.send(sender, ConfigManager.getMessage("messages.blank-slot-warning", "<#4ECDC4>Warning: You assigned a button to a blank slot!"))
                            }
                            // The link is appended to any existing actions, so one button can hold
                            // commands and a menu link together; info then counts that button
                            // under Menu Links.
                            val b = menu.buttons.getOrPut(slot) { Button(ItemStack(Material.STONE)) }
                            b.actions.add(yamlStr)
                            MenuManager.saveMenu(menu)
                            FormatManager.send(sender, ConfigManager.getMessage("messages.button-menu-added", "<#4ECDC4>Added menu link to slot <slot> in <menu>.").replace("<slot>", slot.toString()).replace("<menu>", menu.name))
                        }
                    }
                    "remove" -> {
                        { slot ->
                            val b = menu.buttons[slot]
                            // Clearing resets the actions and every flag, with cooldown,
                            // permission, cost and provider set to the values the flag branch
                            // stores for none. The button and its item stay in the slot.
                            if (b != null) {
                                b.actions.clear()
                                b.cooldown = 0
                                b.closeOnClick = false
                                b.permission = null
                                b.cost = 0.0
                                b.visibleNoPermission = true
                                b.provider = null
                                MenuManager.saveMenu(menu)
                                FormatManager.send(sender, ConfigManager.getMessage("messages.button-removed", "<#4ECDC4>Cleared actions and flags for slot <slot> in <menu>.").replace("<slot>", slot.toString()).replace("<menu>", menu.name))
                            } else {
                                // A slot without a button only gets a message; nothing is saved.
                                FormatManager.send(sender, ConfigManager.getMessage("errors.button-not-found", "<#F7567C>No button found at slot <slot>.").replace("<slot>", slot.toString()))
                            }
                        }
                    }
                    else -> {
                        FormatManager.error(sender, ConfigManager.getMessage("errors.unknown-action", "<#F7567C>Unknown button action."))
                        return true
                    }
                }
                
                // ActionQueueManager holds the lambda for this player. The prompt and the opened
                // menu let the player pick the slot it is applied to.
                ActionQueueManager.queueAction(sender, queueFn)
                FormatManager.send(sender, ConfigManager.getMessage("messages.click-to-apply-action", "<#4ECDC4>Please click the slot you want to apply this action to!"))
                menu.open(sender)
                return true
            }
            "flag" -> {
                // Flags use their own permission node, bitemenus.admin.flags.
                if (!sender.hasPermission("bitemenus.admin.flags")) return true
                if (args.size < 2) {
                    val msg = ConfigManager.getMessage("errors.usage-flag", "<#F7567C>Usage: /<label> flag list OR /<label> flag <menu> menu/button ...").replace("<label>", label)
                    FormatManager.error(sender, msg)
                    return true
                }
                
                // flag list needs no menu and prints a fixed list. Its names match the flag names
                // accepted below and those offered in tab completion.
                if (args[1].lowercase() == "list") {
                    FormatManager.send(sender, ConfigManager.getMessage("flag-list.header", "<#4ECDC4>--- Available Flags ---"))
                    FormatManager.send(sender, ConfigManager.getMessage("flag-list.menu-header", "<#4ECDC4>Menu Flags:"))
                    FormatManager.send(sender, ConfigManager.getMessage("flag-list.menu.auto-refresh", "<gray>- auto_refresh <true/false>"))
                    FormatManager.send(sender, ConfigManager.getMessage("flag-list.menu.filler-item", "<gray>- filler_item <material/none>"))
                    FormatManager.send(sender, ConfigManager.getMessage("flag-list.menu.permission", "<gray>- permission <value/none>"))
                    
                    FormatManager.send(sender, ConfigManager.getMessage("flag-list.button-header", "<#4ECDC4>Button Flags:"))
                    FormatManager.send(sender, ConfigManager.getMessage("flag-list.button.cooldown", "<gray>- cooldown <seconds>"))
                    FormatManager.send(sender, ConfigManager.getMessage("flag-list.button.close-on-click", "<gray>- close_on_click <true/false>"))
                    FormatManager.send(sender, ConfigManager.getMessage("flag-list.button.permission", "<gray>- permission <value/none>"))
                    FormatManager.send(sender, ConfigManager.getMessage("flag-list.button.cost", "<gray>- cost <value>"))
                    FormatManager.send(sender, ConfigManager.getMessage("flag-list.button.visible", "<gray>- visible_no_permission <true/false>"))
                    FormatManager.send(sender, ConfigManager.getMessage("flag-list.button.provider", "<gray>- provider <id/none>"))
                    return true
                }

                // Four words are required even though the value may be left out: "flag shop menu
                // permission" with no value is treated as none.
                if (args.size < 4) {
                    val msg = ConfigManager.getMessage("errors.usage-flag-general", "<#F7567C>Usage: /<label> flag <menu> menu/button <flag> <value>").replace("<label>", label)
                    FormatManager.error(sender, msg)
                    return true
                }
                val menu = MenuManager.getMenu(args[1]) ?: run {
                    FormatManager.error(sender, ConfigManager.getMessage("errors.menu-not-found", "<#F7567C>Menu not found."))
                    return true
                }
                if (!ensureWritable(sender, menu.name)) return true
                
                val type = args[2].lowercase()
                if (type == "menu") {
                    // Flag names are matched in lowercase; the value keeps its case unless a
                    // branch lowercases it.
                    val flag = args[3].lowercase()
                    // A missing value becomes "none". That clears filler_item and permission, but
                    // fails the boolean check for auto_refresh.
                    val value = if (args.size > 4) args.drop(4).joinToString(" ") else "none"
                    
                    when (flag) {
                        "auto_refresh" -> {
                            if (value.lowercase() != "true" && value.lowercase() != "false") {
                                FormatManager.error(sender, ConfigManager.getMessage("errors.invalid-boolean", "<#F7567C>Value must be true or false."))
                                return true
                            }
                            menu.autoRefresh = value.lowercase() == "true"
                        }
                        "filler_item" -> {
                            // none in any case, or a blank value, clears the filler item.
                            if (value.lowercase() == "none" || value.isBlank()) {
                                menu.fillerItem = null
                            } else {
                                // matchMaterial resolves a name such as stone to a Material, and
                                // the enum name is stored, so "stone" is saved as STONE.
                                val mat = Material.matchMaterial(value)
                                if (mat == null) {
                                    FormatManager.error(sender, ConfigManager.getMessage("errors.invalid-material", "<#F7567C>Invalid Material name."))
                                    return true
                                }
                                menu.fillerItem = mat.name
                            }
                        }
                        "permission" -> {
                            if (value.lowercase() == "none" || value.isBlank()) {
                                menu.permission = null
                            } else {
                                // Permission values may contain letters, digits, underscore, dot
                                // and dash; unlike menu names, dots are allowed.
                                if (!value.matches(Regex("^[a-zA-Z0-9_.-]+$"))) {
                                    FormatManager.error(sender, ConfigManager.getMessage("errors.invalid-permission", "<#F7567C>Invalid permission format."))
                                    return true
                                }
                                menu.permission = value
                            }
                        }
                        else -> {
                            FormatManager.error(sender, ConfigManager.getMessage("errors.unknown-menu-flag", "<#F7567C>Unknown menu flag."))
                            return true
                        }
                    }
                    // Menu flags are applied and saved at once, and the reply echoes the value,
                    // including the default none.
                    MenuManager.saveMenu(menu)
                    FormatManager.send(sender, ConfigManager.getMessage("messages.flag-menu-set", "<#4ECDC4>Set menu flag <flag> to <value>.").replace("<flag>", flag).replace("<value>", value))
                    return true
                } else if (type == "button") {
                    // Button flags need a Player, because the change is applied by clicking a slot
                    // in the opened menu.
                    if (sender !is Player) {
                        FormatManager.error(sender, ConfigManager.getMessage("errors.players-only", "<#F7567C>Only players can use this command."))
                        return true
                    }
                    val flag = args[3].lowercase()
                    val value = if (args.size > 4) args.drop(4).joinToString(" ") else "none"
                    
                    // These branches only validate. Nothing changes until the queued lambda runs,
                    // and that lambda repeats the none-or-blank test and converts the value again.
                    when (flag) {
                        "cooldown" -> {
                            if (value.lowercase() != "none" && value.isNotBlank()) {
                                // The cooldown must be a whole number of zero or more: 5 passes,
                                // while -1 and 2.5 fail.
                                val cd = value.toIntOrNull()
                                if (cd == null || cd < 0) {
                                    FormatManager.error(sender, ConfigManager.getMessage("errors.invalid-number", "<#F7567C>Value must be a valid number."))
                                    return true
                                }
                            }
                        }
                        "close_on_click", "visible_no_permission" -> {
                            if (value.lowercase() != "true" && value.lowercase() != "false") {
                                FormatManager.error(sender, ConfigManager.getMessage("errors.invalid-boolean", "<#F7567C>Value must be true or false."))
                                return true
                            }
                        }
                        "permission" -> {
                            if (value.lowercase() != "none" && value.isNotBlank()) {
                                if (!value.matches(Regex("^[a-zA-Z0-9_.-]+$"))) {
                                    FormatManager.error(sender, ConfigManager.getMessage("errors.invalid-permission", "<#F7567C>Invalid permission format."))
                                    return true
                                }
                            }
                        }
                        "cost" -> {
                            if (value.lowercase() != "none" && value.isNotBlank()) {
                                // The cost may be a decimal such as 2.5; negative numbers and text
                                // are rejected.
                                val cost = value.toDoubleOrNull()
                                if (cost == null || cost < 0) {
                                    FormatManager.error(sender, ConfigManager.getMessage("errors.invalid-number", "<#F7567C>Value must be a valid number."))
                                    return true
                                }
                            }
                        }
                        "provider" -> {
                            // Provider ids are lowercased before the check and stored lowercased,
                            // so "MyShop:Item" is kept as "myshop:item".
                            val providerValue = value.lowercase()
                            if (providerValue != "none" && providerValue.isNotBlank()) {
                                if (!ApiManager.providerIdRegex.matches(providerValue)) {
                                    FormatManager.error(sender, ConfigManager.getMessage("errors.invalid-provider", "<#F7567C>Provider ids can only contain letters, digits, _ - . and :"))
                                    return true
                                }
                            }
                        }
                        else -> {
                            FormatManager.error(sender, ConfigManager.getMessage("errors.unknown-button-flag", "<#F7567C>Unknown button flag."))
                            return true
                        }
                    }
                    
                    val queueFn: (Int) -> Unit = { slot ->
                        val button = menu.buttons[slot]
                        if (button == null) {
                            // Flags cannot create a button; the player is pointed to the button
                            // sub-commands instead, with <label> filled in.
                            FormatManager.error(sender, ConfigManager.getMessage("errors.slot-no-button", "<#F7567C>This slot does not have a button! Please add one using <#4ECDC4>/<label> button command <gray>or <#4ECDC4>/<label> button menu<#F7567C>.").replace("<label>", label))
                        } else {
                            // The none-or-blank test mirrors validation: provider, permission,
                            // cooldown and cost reset to null, null, 0 and 0.0. The two booleans
                            // become true only for the word true in any case. Permission keeps the
                            // typed case, while provider keeps the lowercased one.
                            val lowerVal = value.lowercase()
                            when (flag) {
                                "provider" -> button.provider = if (lowerVal == "none" || lowerVal.isBlank()) null else lowerVal
                                "cooldown" -> button.cooldown = if (lowerVal == "none" || lowerVal.isBlank()) 0 else value.toInt()
                                "permission" -> button.permission = if (lowerVal == "none" || lowerVal.isBlank()) null else value
                                "cost" -> button.cost = if (lowerVal == "none" || lowerVal.isBlank()) 0.0 else value.toDouble()
                                "close_on_click" -> button.closeOnClick = lowerVal == "true"
                                "visible_no_permission" -> button.visibleNoPermission = lowerVal == "true"
                            }
                            MenuManager.saveMenu(menu)
                            FormatManager.send(sender, ConfigManager.getMessage("messages.flag-button-set", "<#4ECDC4>Set button flag <flag> to <value> for slot <slot>.").replace("<flag>", flag).replace("<value>", value).replace("<slot>", slot.toString()))
                        }
                    }
                    
                    ActionQueueManager.queueAction(sender, queueFn)
                    FormatManager.send(sender, ConfigManager.getMessage("messages.click-to-apply-flag", "<#4ECDC4>Please click the slot you want to apply this flag to!"))
                    menu.open(sender)
                    return true
                } else {
                    FormatManager.error(sender, ConfigManager.getMessage("errors.invalid-flag-target", "<#F7567C>Target must be 'menu' or 'button'."))
                    return true
                }
            }
            "reload" -> {
                if (!sender.hasPermission("bitemenus.admin.reload")) return true

                // Reload is refused while any player is in edit mode, and the message lists every
                // editor's name.
                val activeEditors = EditorManager.getActiveEditors()
                if (activeEditors.isNotEmpty()) {
                    val editors = activeEditors.joinToString(", ") { it.name }
                    val msg = ConfigManager.getMessage("errors.reload-while-editing", "<#F7567C>Cannot reload while <#4ECDC4><players> <#F7567C>is in Edit Mode. Close the menu first.").replace("<players>", editors)
                    FormatManager.error(sender, msg)
                    return true
                }
                
                // Open menus are closed before anything is reloaded. Then come the general
                // configs, the cooldown settings and finally the menu files.
                MenuManager.closeOpenMenus()
                ConfigManager.reloadConfigs()
                CooldownManager.loadConfig()
                // loadMenus returns the names of menus it could not load. Those names stay blocked
                // by ensureWritable until a later reload reads them.
                val unreadableMenus = MenuManager.loadMenus()
                if (unreadableMenus.isNotEmpty()) {
                    val msg = ConfigManager.getMessage("errors.reload-menus-failed", "<#F7567C>Could not load <#4ECDC4><menus><#F7567C>. Files were left untouched; check the console.").replace("<menus>", unreadableMenus.joinToString(", "))
                    FormatManager.error(sender, msg)
                }
                // The event fires on every reload, with an empty list when all menus loaded. The
                // success message is sent even after the partial-failure error.
                Bukkit.getPluginManager().callEvent(MenusReloadedEvent(unreadableMenus))
                FormatManager.send(sender, ConfigManager.getMessage("messages.plugin-reloaded", "<#4ECDC4>Plugin reloaded."))
                return true
            }
            else -> {
                FormatManager.error(sender, ConfigManager.getMessage("errors.unknown-command", "<#F7567C>Unknown command."))
                return true
            }
        }
    }

    /** returns false (after telling the sender) if the menu's file failed to load and must not be modified */
    private fun ensureWritable(sender: CommandSender, menuName: String): Boolean {
        // Callers pass menu.name, except create, which passes the name as typed because no menu
        // exists yet.
        if (!MenuManager.isUnreadable(menuName)) {
            return true
        }
        val msg = ConfigManager.getMessage("errors.menu-file-unreadable", "<#F7567C>The file for <#4ECDC4><menu> <#F7567C>failed to load. Fix it and reload before changing this menu.").replace("<menu>", menuName)
        FormatManager.error(sender, msg)
        return false
    }

    /**
     * The basic help lines need bitemenus.use.help. All admin lines, including reload, button and
     * flag, appear only with bitemenus.admin.create.
     */
    private fun sendHelp(sender: CommandSender, label: String): Boolean {
        if (sender.hasPermission("bitemenus.use.help")) {
            FormatManager.send(sender, ConfigManager.getMessage("help.header", "<#4ECDC4>--- BiteMenus Help ---"))
            FormatManager.send(sender, ConfigManager.getMessage("help.open", "<gray>- /<label> open <name>").replace("<label>", label), false)
            FormatManager.send(sender, ConfigManager.getMessage("help.list", "<gray>- /<label> list").replace("<label>", label), false)
            FormatManager.send(sender, ConfigManager.getMessage("help.info", "<gray>- /<label> info <name>").replace("<label>", label), false)
            if (sender.hasPermission("bitemenus.admin.create")) {
                FormatManager.send(sender, ConfigManager.getMessage("help.create", "<gray>- /<label> create <name> <size> [title]").replace("<label>", label), false)
                FormatManager.send(sender, ConfigManager.getMessage("help.edit", "<gray>- /<label> edit <name>").replace("<label>", label), false)
                FormatManager.send(sender, ConfigManager.getMessage("help.resize", "<gray>- /<label> resize <name> <size>").replace("<label>", label), false)
                FormatManager.send(sender, ConfigManager.getMessage("help.retitle", "<gray>- /<label> retitle <name> <title>").replace("<label>", label), false)
                FormatManager.send(sender, ConfigManager.getMessage("help.remove", "<gray>- /<label> remove <name>").replace("<label>", label), false)
                FormatManager.send(sender, ConfigManager.getMessage("help.reload", "<gray>- /<label> reload").replace("<label>", label), false)
                FormatManager.send(sender, ConfigManager.getMessage("help.button-command", "<gray>- /<label> button command <menu> <isPlayer> <cmd>").replace("<label>", label), false)
                FormatManager.send(sender, ConfigManager.getMessage("help.button-menu", "<gray>- /<label> button menu <menu> <target>").replace("<label>", label), false)
                FormatManager.send(sender, ConfigManager.getMessage("help.button-remove", "<gray>- /<label> button remove <menu>").replace("<label>", label), false)
                FormatManager.send(sender, ConfigManager.getMessage("help.flag-list", "<gray>- /<label> flag list").replace("<label>", label), false)
                FormatManager.send(sender, ConfigManager.getMessage("help.flag-menu", "<gray>- /<label> flag <menu> menu <flag> <value>").replace("<label>", label), false)
                FormatManager.send(sender, ConfigManager.getMessage("help.flag-button", "<gray>- /<label> flag <menu> button <flag> <value>").replace("<label>", label), false)
            }
        } else {
            FormatManager.error(sender, ConfigManager.getMessage("errors.no-permission", "<#F7567C>No permission."))
        }
        return true
    }

    /**
     * Suggestions depend on how many words have been typed. Each list is filtered by a
     * case-insensitive prefix of the current word, and any other position returns an empty list.
     */
    override fun tabComplete(sender: CommandSender, alias: String, args: Array<out String>): List<String> {
        val completions = mutableListOf<String>()
        if (args.size == 1) {
            // Admin sub-commands are offered only to senders with bitemenus.admin.create.
            val subCommands = mutableListOf("help", "open", "list", "info")
            if (sender.hasPermission("bitemenus.admin.create")) {
                subCommands.addAll(listOf("create", "edit", "remove", "reload", "button", "flag", "resize", "retitle"))
            }
            completions.addAll(subCommands.filter { it.startsWith(args[0], ignoreCase = true) })
        } else if (args.size == 2) {
            val sub = args[0].lowercase()
            // For flag, the second word may be either a menu name or the literal list.
            if (listOf("open", "edit", "remove", "info", "resize", "retitle", "flag").contains(sub)) {
                completions.addAll(MenuManager.getMenus().map { it.name }.filter { it.startsWith(args[1], ignoreCase = true) })
                if (sub == "flag") completions.addAll(listOf("list").filter { it.startsWith(args[1], ignoreCase = true) })
            } else if (sub == "button") {
                completions.addAll(listOf("command", "menu", "remove").filter { it.startsWith(args[1], ignoreCase = true) })
            }
        } else if (args.size == 3) {
            val sub = args[0].lowercase()
            if (sub == "create" || sub == "resize") {
                // Both row counts and slot counts are offered, matching validSizes in create and
                // resize.
                val sizes = listOf("1", "2", "3", "4", "5", "6", "9", "18", "27", "36", "45", "54")
                completions.addAll(sizes.filter { it.startsWith(args[2], ignoreCase = true) })
            } else if (sub == "flag" && args[1].lowercase() != "list") {
                completions.addAll(listOf("menu", "button").filter { it.startsWith(args[2], ignoreCase = true) })
            } else if (sub == "button") {
                // For button the menu comes third, because the action is the second word.
                completions.addAll(MenuManager.getMenus().map { it.name }.filter { it.startsWith(args[2], ignoreCase = true) })
            }
        } else if (args.size == 4) {
            val sub = args[0].lowercase()
            if (sub == "flag" && args[2].lowercase() == "menu") {
                val flags = listOf("auto_refresh", "filler_item", "permission")
                completions.addAll(flags.filter { it.startsWith(args[3], ignoreCase = true) })
            } else if (sub == "flag" && args[2].lowercase() == "button") {
                val flags = listOf("cooldown", "close_on_click", "permission", "cost", "visible_no_permission", "provider")
                completions.addAll(flags.filter { it.startsWith(args[3], ignoreCase = true) })
            } else if (sub == "button" && args[1].lowercase() == "command") {
                // true stores the command with the [PLAYER] prefix, false with [CONSOLE].
                completions.addAll(listOf("true", "false").filter { it.startsWith(args[3], ignoreCase = true) })
            } else if (sub == "button" && args[1].lowercase() == "menu") {
                completions.addAll(MenuManager.getMenus().map { it.name }.filter { it.startsWith(args[3], ignoreCase = true) })
            }
        } else if (args.size == 5) {
            val sub = args[0].lowercase()
            if (sub == "flag") {
                val flag = args[3].lowercase()
                if (args[2].lowercase() == "menu" && flag == "filler_item") {
                    // Every Material constant is offered by prefix; the chosen value is checked
                    // with matchMaterial only when the command runs.
                    completions.addAll(Material.values().map { it.name }.filter { it.startsWith(args[4], ignoreCase = true) })
                } else if (flag == "auto_refresh" || flag == "close_on_click" || flag == "visible_no_permission") {
                    completions.addAll(listOf("true", "false").filter { it.startsWith(args[4], ignoreCase = true) })
                } else if (args[2].lowercase() == "button" && flag == "provider") {
                    // Offers the registered provider ids plus none, which clears the provider.
                    completions.addAll((ApiManager.providerIds + "none").filter { it.startsWith(args[4], ignoreCase = true) })
                }
            }
        }
        return completions
    }
}
