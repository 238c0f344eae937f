/*
 * Serves the public menu API to other plugins and keeps their registered action handlers and item
 * providers, each paired with the plugin that registered it. Menu clicks and rendering reach those
 * maps through runAction and provideItem, which look up what the register calls stored.
 * Registrations are dropped per plugin by onPluginDisable and all at once by shutdown. The public
 * API methods check that they run on the main thread before doing anything.
 */
package gg.solmevan.menus.managers

import gg.solmevan.menus.api.ActionContext
import gg.solmevan.menus.api.ActionHandler
import gg.solmevan.menus.api.BiteMenusApi
import gg.solmevan.menus.api.ItemContext
import gg.solmevan.menus.api.ItemProvider
import gg.solmevan.menus.api.MenuView
import gg.solmevan.menus.models.Button
import gg.solmevan.menus.models.Menu
import gg.solmevan.menus.models.MenuViewImpl
import gg.solmevan.menus.models.toApi
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.server.PluginDisableEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.Plugin

object ApiManager : BiteMenusApi, Listener {

    /**
     * Allowed inventory sizes: 9, 18, 27, 36, 45 and 54.
     */
    val VALID_SIZES = 9..54 step 9

    // Provider ids are stored lowercased, so only lowercase letters are accepted.
    val providerIdRegex = Regex("^[a-z0-9_.:-]+$")

    /**
     * Keyed by the uppercased tag, so registering a tag again replaces the earlier pair, whichever
     * plugin owned it.
     */
    private val actionHandlers = mutableMapOf<String, Pair<Plugin, ActionHandler>>()
    private val itemProviders = mutableMapOf<String, Pair<Plugin, ItemProvider>>()

    val providerIds: Set<String> get() = itemProviders.keys

    fun requireMainThread() {
        // check throws IllegalStateException off the main thread, which ApiTest expects from a
        // MenuView change made outside main.
        check(Bukkit.isPrimaryThread()) { "The BiteMenus API must be used from the main server thread" }
    }

    override fun getMenu(name: String): MenuView? {
        requireMainThread()
        // The view is built from the menu's name only, not from the Menu object.
        return MenuManager.getMenu(name)?.let { MenuViewImpl(it.name) }
    }

    override fun openMenu(player: Player, name: String): Boolean {
        requireMainThread()
        val menu = MenuManager.getMenu(name) ?: return false
        menu.open(player)
        return true
    }

    override fun registerAction(plugin: Plugin, tag: String, handler: ActionHandler) {
        requireMainThread()
        // MenuListener uppercases the tag it reads before looking it up here.
        actionHandlers[tag.uppercase()] = plugin to handler
    }

    override fun registerItemProvider(plugin: Plugin, id: String, provider: ItemProvider) {
        requireMainThread()
        val key = id.lowercase()
        // Lowercasing comes first, so "Addon:Gem" becomes "addon:gem" and passes, while "bad/id"
        // fails with IllegalArgumentException.
        require(providerIdRegex.matches(key)) { "Provider ids can only contain letters, digits, _ - . and :" }
        itemProviders[key] = plugin to provider
    }

    /** True when a registered handler took the action. */
    fun runAction(tag: String, player: Player, menu: Menu, slot: Int, clickType: ClickType, payload: String): Boolean {
        val handler = actionHandlers[tag.uppercase()]?.second ?: return false
        handler.handle(ActionContext(player, MenuViewImpl(menu.name), slot, clickType, payload))
        return true
    }

    /** The item of the button's provider, or null when it has none or the provider gives none. */
    fun provideItem(player: Player, menu: Menu, slot: Int, button: Button): ItemStack? {
        // A null provider flag and an id nobody registered both give null, so Menu falls back to
        // the stored icon.
        val provider = itemProviders[button.provider ?: return null]?.second ?: return null
        return provider.provide(ItemContext(player, MenuViewImpl(menu.name), slot, button.toApi()))
    }

    @EventHandler
    fun onPluginDisable(event: PluginDisableEvent) {
        // Removing through values drops the whole map entries whose owner is the disabled plugin.
        actionHandlers.values.removeIf { it.first == event.plugin }
        itemProviders.values.removeIf { it.first == event.plugin }
    }

    fun shutdown() {
        actionHandlers.clear()
        itemProviders.clear()
    }
}
