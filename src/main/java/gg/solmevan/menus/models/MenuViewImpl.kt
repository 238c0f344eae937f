package gg.solmevan.menus.models

import gg.solmevan.menus.api.MenuButton
import gg.solmevan.menus.api.MenuView
import gg.solmevan.menus.managers.ApiManager
import gg.solmevan.menus.managers.MenuManager
import org.bukkit.Material
import org.bukkit.entity.Player

/** Live [MenuView] over a loaded [Menu]. Reads track the in-memory menu; writes go through [writableMenu] (main thread + readability guard). */
class MenuViewImpl(override val name: String) : MenuView {

    /** The live model; throws [IllegalStateException] if the menu was deleted since the view was obtained. */
    private fun menu(): Menu = MenuManager.getMenu(name)
        ?: error("Menu '$name' no longer exists")

    /** [menu] for mutation, guarded by the main-thread and readability checks. */
    private fun writableMenu(): Menu {
        ApiManager.requireMainThread()
        val m = menu()
        check(!MenuManager.isUnreadable(m.name)) {
            "The file for menu '$name' failed to load. It must be fixed and reloaded before changes are allowed."
        }
        return m
    }

    override var title: String
        get() = menu().title
        set(value) { writableMenu().title = value }

    override var size: Int
        get() = menu().size
        set(value) {
            // An invalid size is rejected before the thread and readability checks run.
            require(value in ApiManager.VALID_SIZES) { "Size must be a multiple of 9 between 9 and 54" }
            writableMenu().size = value
        }

    override var permission: String?
        get() = menu().permission
        set(value) { writableMenu().permission = value }

    override var isAutoRefresh: Boolean
        get() = menu().autoRefresh
        set(value) { writableMenu().autoRefresh = value }

    /**
     * The filler is stored by material name; a name that no longer matches reads as null.
     */
    override var fillerItem: Material?
        get() = menu().fillerItem?.let { Material.matchMaterial(it) }
        set(value) { writableMenu().fillerItem = value?.name }

    override val created: Long
        get() = menu().created

    /** `false` once the menu has been deleted out from under this view. */
    override val isValid: Boolean get() = MenuManager.getMenu(name) != null

    /** Snapshot of the buttons, detached from the live model. */
    override val buttons: Map<Int, MenuButton>
        get() = menu().buttons.toSortedMap().mapValues { (_, b) -> b.toApi() }

    override fun getButton(slot: Int): MenuButton? = menu().buttons[slot]?.toApi()

    override fun setButton(slot: Int, button: MenuButton?) {
        val m = writableMenu()
        // Checked against the current size, so a 27-slot menu accepts slots 0 to 26 only.
        require(slot in 0 until m.size) { "Slot $slot is outside menu '$name' (size ${m.size})" }
        // A null button clears the slot; a non-null one is copied, so later changes to the
        // caller's button do not reach the menu.
        if (button == null) m.buttons.remove(slot) else m.buttons[slot] = button.toModel()
    }

    /** Persists the live model. */
    override fun save() {
        // Saving is subject to the same main-thread and readability checks as any edit.
        MenuManager.saveMenu(writableMenu())
    }

    override fun open(player: Player) {
        ApiManager.openMenu(player, name)
    }

    /**
     * Names match regardless of case, so two views of the same menu are equal even if obtained
     * with different spellings.
     */
    override fun equals(other: Any?): Boolean = other is MenuViewImpl && other.name.equals(name, true)
    /**
     * Lowercasing keeps the hash consistent with the case-insensitive equals.
     */
    override fun hashCode(): Int = name.lowercase().hashCode()
    override fun toString(): String = "MenuView($name)"
}

/** Snapshot of this model [Button] as a detached API [MenuButton] (for building or handing out). */
fun Button.toApi(): MenuButton = MenuButton.builder()
    .icon(icon)
    .actions(actions)
    .cooldown(cooldown.coerceAtLeast(0))
    .closeOnClick(closeOnClick)
    .permission(permission)
    .cost(cost.coerceAtLeast(0.0))
    .visibleWithoutPermission(visibleNoPermission)
    .provider(provider)
    .build()

/** Copies this API [MenuButton] into a model [Button] for storage on a loaded menu. */
fun MenuButton.toModel(): Button = Button(
    icon = icon,
    actions = actions.toMutableList(),
    cooldown = cooldown,
    closeOnClick = isCloseOnClick,
    permission = permission,
    cost = cost,
    visibleNoPermission = isVisibleWithoutPermission,
    provider = provider
)
