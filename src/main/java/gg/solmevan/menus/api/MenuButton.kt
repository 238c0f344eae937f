/*
 * Describes an immutable menu button that is only built through the nested Builder. builder() or
 * toBuilder() yields a Builder whose setters validate and copy values, and build() snapshots them
 * into a new MenuButton. The icon is cloned when it enters the builder, at build and on every
 * read, so no caller shares an ItemStack with a stored button. Actions are copied into a read-only
 * list in the same way.
 */
package gg.solmevan.menus.api

import org.bukkit.inventory.ItemStack

class MenuButton private constructor(
    private val iconItem: ItemStack?,
    val actions: List<String>,
    val cooldown: Int,
    val isCloseOnClick: Boolean,
    val permission: String?,
    val cost: Double,
    val isVisibleWithoutPermission: Boolean,
    val provider: String?
) {
    // Each access hands out a fresh copy so callers cannot mutate the stored icon.
    val icon: ItemStack?
        get() = iconItem?.clone()

    /**
     * Copies every field into a fresh Builder for making modified copies. Validation and provider
     * lowercasing run again, but the values already passed them.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun toBuilder(): Builder = Builder()
        .icon(iconItem)
        .actions(actions)
        .cooldown(cooldown)
        .closeOnClick(isCloseOnClick)
        .permission(permission)
        .cost(cost)
        .visibleWithoutPermission(isVisibleWithoutPermission)
        .provider(provider)

    override fun toString(): String =
        "MenuButton(icon=${iconItem?.type}, actions=$actions, cooldown=$cooldown, closeOnClick=$isCloseOnClick, permission=$permission, cost=$cost, visibleWithoutPermission=$isVisibleWithoutPermission, provider=$provider)"

    /**
     * Defaults give no cooldown, no cost, no permission and visibility without permission.
     */
    class Builder {
        private var icon: ItemStack? = null
        private val actions = mutableListOf<String>()
        private var cooldown = 0
        private var closeOnClick = false
        private var permission: String? = null
        private var cost = 0.0
        private var visibleWithoutPermission = true
        private var provider: String? = null

        fun icon(icon: ItemStack?) = apply { this.icon = icon?.clone() }
        /**
         * Replaces the whole list, while addAction appends a single entry.
         */
        fun actions(actions: List<String>) = apply { this.actions.clear(); this.actions.addAll(actions) }
        fun addAction(action: String) = apply { this.actions.add(action) }
        /**
         * Zero is allowed, and a negative value throws IllegalArgumentException before any field
         * changes.
         */
        fun cooldown(seconds: Int) = apply {
            require(seconds >= 0) { "Cooldown cannot be negative" }
            this.cooldown = seconds
        }
        fun closeOnClick(closeOnClick: Boolean) = apply { this.closeOnClick = closeOnClick }
        fun permission(permission: String?) = apply { this.permission = permission }
        fun cost(cost: Double) = apply {
            require(cost >= 0.0) { "Cost cannot be negative" }
            this.cost = cost
        }
        fun visibleWithoutPermission(visible: Boolean) = apply { this.visibleWithoutPermission = visible }
        /**
         * Lowercased, so "MyProv" and "myprov" store the same id, and null clears it.
         */
        fun provider(id: String?) = apply { this.provider = id?.lowercase() }
        /**
         * The snapshot keeps the builder reusable, because later setter calls don't reach a button
         * that is already built.
         */
        fun build() = MenuButton(
            icon?.clone(), actions.toList(), cooldown, closeOnClick,
            permission, cost, visibleWithoutPermission, provider
        )
    }

    companion object {
        @JvmStatic fun builder() = Builder()
    }
}
