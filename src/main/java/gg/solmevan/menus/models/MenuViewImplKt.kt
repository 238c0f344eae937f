@file:JvmName("MenuViewImplKt")

package gg.solmevan.menus.models

import gg.solmevan.menus.api.MenuButton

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
