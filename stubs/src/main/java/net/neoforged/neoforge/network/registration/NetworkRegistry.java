// Stand-in for NeoForge's payload registry and connection: every payload is encoded through its
// registered codec to bytes, decoded on the other side and handed to its registered handler.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new ConcurrentHashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
        // A second registration for the same id replaces the first, whereas NeoForge rejects a
        // duplicate payload id; each id also keeps just one direction here.
        PAYLOADS.put(type.id(), new Registration<>(codec, handler, toClient));
    }

    /**
     * Sends a payload one way: encoded to bytes, decoded again, then handled with the receiving
     * player and the receiving side's main-thread executor.
     */
    public static void deliver(CustomPacketPayload payload, boolean toClient, Player receiver, Executor mainThread) {
        Registration<?> registration = PAYLOADS.get(payload.type().id());
        if (registration == null || registration.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for "
                    + (toClient ? "the client" : "the server"));
        }
        registration.deliver(payload, receiver, mainThread);
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, boolean toClient) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, Player receiver, Executor mainThread) {
            RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
            codec.encode(out, (T) payload);
            RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(out.toByteArray());
            T decoded = codec.decode(in);
            if (in.readableBytes() != 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + in.readableBytes() + " unread bytes");
            }
            // The handler runs at once on the sending thread, whereas NeoForge by default runs
            // payload handlers on the receiving side's main thread.
            handler.handle(decoded, new IPayloadContext() {
                @Override
                public Player player() {
                    return receiver;
                }

                @Override
                public CompletableFuture<Void> enqueueWork(Runnable task) {
                    return CompletableFuture.runAsync(task, mainThread);
                }
            });
        }
    }
}
