/*
 * Keeps the in-memory registry of menus, keyed by lowercase name, and mirrors it to YAML files in
 * the plugin's "menus" folder. loadMenus builds a fresh map on each call and swaps it in at the
 * end, recording files that failed to parse in an unreadable set; saveMenu refuses those names so
 * a broken file is never overwritten from memory. saveMenu writes an icon in a material/name/lore
 * form only when fitsSimpleForm confirms nothing is lost, and otherwise serialises the item whole;
 * parseMenu reads either form back. loadMenus must run first, because it sets menusFolder, which
 * saveMenu and removeMenu need.
 */
package gg.solmevan.menus.managers

import gg.solmevan.menus.BiteMenus
import gg.solmevan.menus.models.Button
import gg.solmevan.menus.models.Menu
import gg.solmevan.menus.models.MenuHolder
import java.io.File
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.inventory.ItemStack

object MenuManager {

    /**
     * Var rather than val because loadMenus replaces the whole map instead of clearing it.
     */
    private var menus = mutableMapOf<String, Menu>()
    /**
     * Lowercase names whose files failed on the last load; cleared at the start of each load and
     * dropped by removeMenu.
     */
    private val unreadable = mutableSetOf<String>()
    private lateinit var menusFolder: File

    /**
     * Returns the file names, with extension, that failed to parse; an empty list means every
     * listed file loaded or kept nothing to report.
     */
    fun loadMenus(): List<String> {
        menusFolder = File(BiteMenus.INSTANCE.dataFolder, "menus")
        if (!menusFolder.exists()) {
            menusFolder.mkdirs()
            // The example is written to disk before the listing below, so it is loaded from its
            // file like any other menu.
            createExampleMenu()
        }

        // Filling a separate map lets menus whose files were deleted drop out, while a failed
        // reload can still copy the old entry from menus.
        val loaded = mutableMapOf<String, Menu>()
        val failed = mutableListOf<String>()
        unreadable.clear()

        // The extension check is case-sensitive, so "Shop.YML" is ignored; if listFiles returns
        // null, nothing loads and menus ends up empty.
        menusFolder.listFiles { file -> file.extension == "yml" }?.forEach { file ->
            val name = file.nameWithoutExtension
            try {
                val config = YamlConfiguration().apply { load(file) }
                // Keys are lowercased, so two files differing only in case share one key and the
                // later-listed one wins.
                loaded[name.lowercase()] = parseMenu(name, config)
                BiteMenus.INSTANCE.logger.info("Loaded menu: $name")
            } catch (e: Exception) {
                failed.add(file.name)
                // Marked unreadable even when an older copy is kept below, so saveMenu still
                // refuses to overwrite the broken file.
                unreadable.add(name.lowercase())
                BiteMenus.INSTANCE.logger.severe(
                    "Failed to load menu: ${file.name} (${e.message}). The file was left untouched."
                )
                // On a reload, keep the last good copy rather than dropping the menu entirely.
                menus[name.lowercase()]?.let {
                    loaded[name.lowercase()] = it
                    BiteMenus.INSTANCE.logger.warning(
                        "Keeping the previously loaded version of $name until the file is fixed."
                    )
                }
            }
        }

        menus = loaded
        return failed
    }

    private fun parseMenu(name: String, config: YamlConfiguration): Menu {
        val menu = Menu(
            name = name,
            title = config.getString("title", "Menu")!!,
            size = config.getInt("size", 27),
            created = config.getLong("created", System.currentTimeMillis())
        )

        menu.autoRefresh = config.getBoolean("flags.auto_refresh", true)
        menu.fillerItem = config.getString("flags.filler_item")
        menu.permission = config.getString("flags.permission")

        config.getConfigurationSection("buttons")?.getKeys(false)?.forEach { slotKey ->
            val slot = slotKey.toIntOrNull() ?: return@forEach
            // If this key holds a plain value instead of a section, the exception falls to the
            // catch above and the whole file counts as failed.
            val buttonSection = config.getConfigurationSection("buttons.$slotKey")!!

            // A whole serialised item is tried first; otherwise the simple section written by
            // saveMenu is rebuilt, with unknown materials becoming STONE, and a button with
            // neither has no icon.
            val icon = buttonSection.getItemStack("icon")
                ?: if (buttonSection.isConfigurationSection("icon")) {
                    val iconSection = buttonSection.getConfigurationSection("icon")!!
                    val material = Material.matchMaterial(iconSection.getString("material", "STONE")!!)
                        ?: Material.STONE
                    buildSimpleIcon(material, iconSection.getString("name"), iconSection.getStringList("lore"))
                } else null

            menu.buttons[slot] = Button(
                icon = icon,
                actions = buttonSection.getStringList("actions"),
                cooldown = buttonSection.getInt("flags.cooldown", 0),
                closeOnClick = buttonSection.getBoolean("flags.close_on_click", false),
                permission = buttonSection.getString("flags.permission"),
                cost = buttonSection.getDouble("flags.cost", 0.0),
                visibleNoPermission = buttonSection.getBoolean("flags.visible_no_permission", true),
                provider = buttonSection.getString("flags.provider")?.lowercase()
            )
        }

        return menu
    }

    private fun buildSimpleIcon(material: Material, name: String?, lore: List<String>): ItemStack {
        val item = ItemStack(material)
        // Items without meta, such as AIR, come back bare, with name and lore dropped.
        val meta = item.itemMeta ?: return item
        if (name != null) meta.setDisplayName(name)
        if (lore.isNotEmpty()) meta.lore = lore
        item.itemMeta = meta
        return item
    }

    /**
     * Decides whether [icon] can be saved in the simple (material / name / lore) form without
     * losing anything. The simple form is rebuilt with [buildSimpleIcon] and compared with the
     * real item; only an exact match counts. Anything else is saved whole.
     */
    private fun fitsSimpleForm(icon: ItemStack): Boolean {
        val meta = icon.itemMeta
        // hasDisplayName is false whenever the name was never set, so a missing name reads back
        // as null here and the rebuild below leaves it missing.
        val name = if (meta != null && meta.hasDisplayName()) meta.displayName else null
        val lore = if (meta != null && meta.hasLore()) meta.lore ?: emptyList() else emptyList()
        // Amount must be 1 because the simple form stores no amount and isSimilar ignores it; a
        // stack of 5 named diamonds is therefore saved whole so the 5 survives.
        return icon.amount == 1 && buildSimpleIcon(icon.type, name, lore).isSimilar(icon)
    }

    /**
     * True when [name] has a file on disk that could not be loaded.
     *
     * Saving such a menu from memory would overwrite the unreadable file, so [saveMenu] refuses to.
     */
    fun isUnreadable(name: String): Boolean = unreadable.contains(name.lowercase())

    fun saveMenu(menu: Menu) {
        // Compared by lowercase name, matching how loadMenus recorded failures.
        if (isUnreadable(menu.name)) {
            BiteMenus.INSTANCE.logger.warning(
                "Refusing to save ${menu.name}: its file failed to load. Fix it and run /bm reload."
            )
            return
        }
        // The file uses the name's original case, so "Shop" writes Shop.yml.
        val file = File(menusFolder, "${menu.name}.yml")
        val config = YamlConfiguration()

        config.set("title", menu.title)
        config.set("size", menu.size)
        config.set("created", menu.created)
        config.set("flags.auto_refresh", menu.autoRefresh)
        // Unset optional flags are left out so they read back as null rather than as a string.
        if (menu.fillerItem != null) config.set("flags.filler_item", menu.fillerItem)
        if (menu.permission != null) config.set("flags.permission", menu.permission)

        menu.buttons.forEach { (slot, button) ->
            val path = "buttons.$slot"
            button.icon?.let { icon ->
                if (fitsSimpleForm(icon)) {
                    val meta = icon.itemMeta
                    config.set("$path.icon.material", icon.type.name)
                    if (meta != null) {
                        if (meta.hasDisplayName()) config.set("$path.icon.name", meta.displayName)
                        if (meta.hasLore()) config.set("$path.icon.lore", meta.lore)
                    }
                } else {
                    // Holds more than material, name and lore: serialise the item whole.
                    config.set("$path.icon", icon)
                }
            }
            config.set("$path.actions", button.actions)
            config.set("$path.flags.cooldown", button.cooldown)
            config.set("$path.flags.close_on_click", button.closeOnClick)
            if (button.permission != null) config.set("$path.flags.permission", button.permission)
            config.set("$path.flags.cost", button.cost)
            config.set("$path.flags.visible_no_permission", button.visibleNoPermission)
            if (button.provider != null) config.set("$path.flags.provider", button.provider)
        }

        // Written before the map is updated, so if save throws the in-memory registry is left
        // unchanged.
        config.save(file)
        menus[menu.name.lowercase()] = menu
    }

    fun removeMenu(name: String) {
        // The map and unreadable entries below are cleared whether or not the delete succeeds.
        File(menusFolder, "$name.yml").let { if (it.exists()) it.delete() }
        menus.remove(name.lowercase())
        // Clearing the mark lets a later save under the same name write a fresh file.
        unreadable.remove(name.lowercase())
    }

    fun getMenu(name: String): Menu? = menus[name.lowercase()]
    /**
     * A view of the current map; after the next loadMenus swaps the map, an older view no longer
     * reflects loaded menus.
     */
    fun getMenus(): Collection<Menu> = menus.values

    /**
     * Closes the inventory of every online player who is viewing a menu.
     */
    fun closeOpenMenus() {
        Bukkit.getOnlinePlayers().forEach { player ->
            // If the open inventory cannot be read, treat the player as not viewing a menu.
            val holder = try {
                // Reading the open inventory can throw for some players, so it is guarded.
                player.openInventory.topInventory.holder
            } catch (e: Throwable) {
                null
            }
            // Only inventories held by MenuHolder count as menus; other open inventories stay
            // open.
            if (holder is MenuHolder) player.closeInventory()
        }
    }

    private fun createExampleMenu() {
        val menu = Menu(
            name = "example",
            title = "<rainbow>Example Menu",
            size = 27
        )
        // Apply the configured defaults to the example menu.
        menu.fillerItem = ConfigManager.getDefaultFillerItem()
        // Filler, permission and auto-refresh come from the configured defaults rather than the
        // parse defaults in parseMenu.
        menu.permission = ConfigManager.getDefaultMenuPermission("example")
        menu.autoRefresh = ConfigManager.getDefaultAutoRefresh()

        val diamondButton = Button(
            icon = ItemStack(Material.DIAMOND),
            actions = mutableListOf("[MESSAGE] <#4ECDC4>You clicked the diamond!")
        )
        val meta = diamondButton.icon!!.itemMeta!!
        // The display name is whatever string FormatManager.parseMiniMessage returns, stored
        // through the plain setDisplayName.
        meta.setDisplayName(FormatManager.parseMiniMessage("<#FF0368><bold>Free Diamond!"))
        diamondButton.icon!!.itemMeta = meta

        menu.buttons[13] = diamondButton
        // Saving here also puts the example in menus, but loadMenus then replaces that map with
        // what it reads from the folder.
        saveMenu(menu)
    }
}
