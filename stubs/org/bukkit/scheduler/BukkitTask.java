// Stand-in of the Paper server API.
package org.bukkit.scheduler;

/** A task waiting for its tick; a cancelled one never runs. */
public class BukkitTask {
    public final long dueTick;
    public final Runnable task;
    public boolean cancelled;

    public BukkitTask(long dueTick, Runnable task) {
        this.dueTick = dueTick;
        this.task = task;
    }

    public void cancel() { cancelled = true; }
}
