/*
 * Serializes persistent recipe changes per server and batches the data reload that must follow
 * them. submit queues a change on the server thread; when no batch is running, runNextBatch runs
 * every queued change, then one pack and resource reload covers all that succeeded. The reload's
 * completion is posted back to the server thread, notifies each applied change and starts the next
 * batch from changes queued meanwhile. A change that throws is notified at once with its exception
 * and left out of the reload, and a server's state is removed once its queue drains.
 */
package de.quavato.taczrefit.recipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

public final class RefitServerChangeCoordinator {
    private static final Map<MinecraftServer, ChangeState> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private RefitServerChangeCoordinator() {
    }

    public static void submit(MinecraftServer server, Runnable persistentChange, Consumer<Throwable> completion) {
        server.execute(() -> {
            // Runs on the server thread, so pendingChanges and running are only touched there.
            ChangeState state = STATES.computeIfAbsent(server, ignored -> new ChangeState());
            state.pendingChanges.add(new PendingChange(persistentChange, completion));
            // While a reload is in flight running stays true, so new changes wait and join the
            // next batch; e.g. three imports during one reload share a single later reload.
            if (!state.running) {
                runNextBatch(server, state);
            }
        });
    }

    private static void runNextBatch(MinecraftServer server, ChangeState state) {
        if (state.pendingChanges.isEmpty()) {
            state.running = false;
            STATES.remove(server);
            return;
        }

        state.running = true;
        List<PendingChange> batch = new ArrayList<>(state.pendingChanges);
        state.pendingChanges.clear();
        List<PendingChange> appliedChanges = new ArrayList<>(batch.size());
        for (PendingChange change : batch) {
            try {
                change.persistentChange().run();
                appliedChanges.add(change);
            } catch (RuntimeException exception) {
                completeSafely(change, exception);
            }
        }
        // If every change failed there is nothing to reload; the recursion either takes changes
        // queued since or clears the state.
        if (appliedChanges.isEmpty()) {
            state.running = false;
            runNextBatch(server, state);
            return;
        }

        try {
            server.getPackRepository().reload();
            server.reloadResources(server.getPackRepository().getSelectedIds())
                .whenComplete((ignored, throwable) -> server.execute(() -> finishBatch(server, state, appliedChanges, throwable)));
        } catch (RuntimeException exception) {
            finishBatch(server, state, appliedChanges, exception);
        }
    }

    private static void finishBatch(MinecraftServer server, ChangeState state, List<PendingChange> appliedChanges, Throwable throwable) {
        for (PendingChange change : appliedChanges) {
            completeSafely(change, throwable);
        }
        // Reset before recursing so runNextBatch can start another batch or drop the state.
        state.running = false;
        runNextBatch(server, state);
    }

    private static void completeSafely(PendingChange change, Throwable throwable) {
        try {
            change.completion().accept(throwable);
        } catch (RuntimeException ignored) {
            // Notification delivery must not block later recipe changes.
        }
    }

    private static final class ChangeState {
        private final List<PendingChange> pendingChanges = new ArrayList<>();
        private boolean running;
    }

    private record PendingChange(Runnable persistentChange, Consumer<Throwable> completion) {
    }
}
