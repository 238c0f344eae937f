/*
 * Functional interface that takes an ActionContext and returns nothing, so a lambda can implement
 * it.
 */
package gg.solmevan.menus.api

fun interface ActionHandler {
    fun handle(context: ActionContext)
}
