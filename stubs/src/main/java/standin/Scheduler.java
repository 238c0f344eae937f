// Stand-in for a Bukkit server; own code written from the plug-in's calls.
package standin;

import java.util.List;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.*;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.*;

// One main thread runs sync() calls at once and scheduled tasks tick by tick (50 ms); async tasks go to a pool.
final class Scheduler implements BukkitScheduler {
  final BlockingQueue<Runnable> calls = new LinkedBlockingQueue<>();
  final Thread main = new Thread(this::loop, "Server thread");
  volatile boolean running = true;
  private volatile boolean busy;
  private volatile long tick;
  private final List<Task> tasks = new CopyOnWriteArrayList<>();
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "Async task");
    t.setDaemon(true);
    return t;
  });
  private final AtomicInteger ids = new AtomicInteger(), async = new AtomicInteger();
  private final Logger log;

  Scheduler(Logger log) {
    this.log = log;
    main.setDaemon(true);
    main.start();
  }

  private final class Task implements BukkitTask {
    final int id = ids.incrementAndGet();
    final Plugin owner;
    final Runnable job;
    final long period;
    final boolean sync;
    volatile long next;
    volatile boolean cancelled;

    Task(Plugin owner, Runnable job, long delay, long period, boolean sync) {
      this.owner = owner;
      this.job = job;
      this.period = period;
      this.sync = sync;
      next = tick + Math.max(1, delay);
    }

    public int getTaskId() { return id; }
    public Plugin getOwner() { return owner; }
    public boolean isCancelled() { return cancelled; }
    public boolean isSync() { return sync; }
    public void cancel() { cancelled = true; tasks.remove(this); }

    void run() {
      try { job.run(); } catch (Throwable t) { log.log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", t); }
    }
  }

  private Task add(Plugin p, Runnable r, long delay, long period, boolean sync) {
    // Bukkit throws IllegalPluginAccessException here rather than IllegalStateException.
    if (!p.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
    Task t = new Task(p, r, delay, period, sync);
    tasks.add(t);
    if (!sync) {
      async.incrementAndGet();
      // Async tasks start at once on the pool, whereas Bukkit hands them out on the next tick.
      pool.execute(() -> {
        try { if (!t.cancelled) t.run(); } finally { tasks.remove(t); async.decrementAndGet(); }
      });
    }
    return t;
  }

  public BukkitTask runTask(Plugin p, Runnable r) { return add(p, r, 0, 0, true); }
  public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return add(p, r, delay, 0, true); }
  public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return add(p, r, delay, period == 0 ? 1 : period, true); }
  public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) { return add(p, r, 0, 0, false); }
  public void cancelTask(int id) { for (Task t : tasks) if (t.id == id) t.cancel(); }
  public void cancelTasks(Plugin p) { for (Task t : tasks) if (t.owner == p) t.cancel(); }

  // No async task running or queued, no call waiting, no one-shot main-thread task due by the next tick.
  boolean idle() {
    if (busy || async.get() > 0 || !calls.isEmpty()) return false;
    for (Task t : tasks) if (t.sync && t.period <= 0 && t.next <= tick + 1) return false;
    return true;
  }

  void stop() {
    running = false;
    main.interrupt();
    try { main.join(5000); } catch (InterruptedException ignored) {}
    pool.shutdownNow();
    for (Runnable r : calls) ((Future<?>) r).cancel(false);
  }

  private void loop() {
    for (long next = System.nanoTime(); running; busy = false) try {
      long wait = next - System.nanoTime();
      Runnable r = wait > 0 ? calls.poll(wait, TimeUnit.NANOSECONDS) : null;
      busy = true;
      if (r != null) r.run();
      else if (next - System.nanoTime() <= 0) {
        next = Math.max(next + 50_000_000L, System.nanoTime());
        tick++;
        for (Task t : tasks) {
          if (!t.sync || t.cancelled || t.next > tick) continue;
          if (t.period > 0) t.next = tick + t.period;
          else tasks.remove(t);
          t.run();
        }
      }
    } catch (InterruptedException e) {
      return;
    }
  }
}
