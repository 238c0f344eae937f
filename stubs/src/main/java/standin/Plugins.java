// Stand-in for a Bukkit server (no registry serves it); own code, written from the plug-in's calls.
package standin;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import org.bukkit.event.*;
import org.bukkit.event.server.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;

// The plug-in manager: plug-ins in load order, enabling and disabling, event dispatch.
final class Plugins implements PluginManager {
  final List<JavaPlugin> list = new CopyOnWriteArrayList<>();
  private final List<Handler> handlers = new CopyOnWriteArrayList<>();
  private final StandInServer server;

  Plugins(StandInServer server) { this.server = server; }

  private record Handler(Listener listener, Plugin plugin, Method method, HandlerList list, EventHandler spec) {}

  public void registerEvents(Listener l, Plugin p) {
    // Bukkit throws IllegalPluginAccessException here rather than IllegalStateException.
    if (!p.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + l + " while not enabled");
    Set<Method> ms = new LinkedHashSet<>(List.of(l.getClass().getMethods()));
    ms.addAll(List.of(l.getClass().getDeclaredMethods()));
    for (Method m : ms) {
      EventHandler h = m.getAnnotation(EventHandler.class);
      if (h == null || m.isBridge() || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
      m.setAccessible(true);
      handlers.add(new Handler(l, p, m, handlerList(m.getParameterTypes()[0]), h));
    }
    handlers.sort(Comparator.comparing(h -> h.spec.priority()));
  }

  // As on a real server, an event reaches the handlers registered on the HandlerList its getHandlers() returns.
  private static HandlerList handlerList(Class<?> c) {
    for (; c != null; c = c.getSuperclass()) try {
      Method m = c.getDeclaredMethod("getHandlerList");
      m.setAccessible(true);
      if (Modifier.isStatic(m.getModifiers())) return (HandlerList) m.invoke(null);
    } catch (ReflectiveOperationException ignored) {}
    throw new IllegalStateException("No static getHandlerList() for the event");
  }

  public void callEvent(Event e) {
    // Bukkit also rejects an asynchronous event fired on the main thread; here it passes.
    if (!e.isAsynchronous() && !server.isPrimaryThread()) throw new IllegalStateException(e.getEventName() + " may only be triggered synchronously.");
    for (Handler h : handlers) {
      if (h.list != e.getHandlers() || !h.method.getParameterTypes()[0].isInstance(e) || !h.plugin.isEnabled()
          || h.spec.ignoreCancelled() && e instanceof Cancellable c && c.isCancelled()) continue;
      try {
        h.method.invoke(h.listener, e);
      } catch (Exception x) {
        server.log.log(Level.SEVERE, "Could not pass event " + e.getEventName() + " to " + h.plugin.getName(), x instanceof InvocationTargetException i ? i.getCause() : x);
      }
    }
  }

  public Plugin getPlugin(String name) {
    for (JavaPlugin p : list) if (p.getName().equals(name)) return p;
    return null;
  }

  public boolean isPluginEnabled(String name) { return getPlugin(name) != null && getPlugin(name).isEnabled(); }
  public Plugin[] getPlugins() { return list.toArray(new Plugin[0]); }

  public void enablePlugin(Plugin p) {
    server.sync(() -> {
      if (p.isEnabled()) return;
      server.log.info("Enabling " + p.getName() + " v" + p.getDescription().getVersion());
      ((JavaPlugin) p).standInEnable(true);
      // Re-adding at the end differs from Bukkit, whose plug-in list stays in load order.
      list.remove(p);
      list.add((JavaPlugin) p); // enable order, so stop() disables dependants first
      try { p.onEnable(); } catch (Throwable t) {
        server.log.log(Level.SEVERE, "Error occurred while enabling " + p.getName(), t);
        disablePlugin(p);
        return;
      }
      callEvent(new PluginEnableEvent(p));
    });
  }

  public void disablePlugin(Plugin p) {
    server.sync(() -> {
      if (!p.isEnabled()) return;
      server.log.info("Disabling " + p.getName() + " v" + p.getDescription().getVersion());
      ((JavaPlugin) p).standInEnable(false);
      try { p.onDisable(); } catch (Throwable t) { server.log.log(Level.SEVERE, "Error occurred while disabling " + p.getName(), t); }
      // Fired once the plug-in is disabled, so its own handlers skip it; Bukkit fires it before
      // onDisable, while still enabled.
      callEvent(new PluginDisableEvent(p));
      handlers.removeIf(h -> h.plugin == p);
      server.scheduler.cancelTasks(p);
      server.services.unregisterAll(p);
    });
  }
}
