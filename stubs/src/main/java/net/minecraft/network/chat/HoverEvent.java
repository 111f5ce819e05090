// Stand-in for Minecraft's HoverEvent: what hovering a chat component shows. The host has no chat
// window to hover, so nothing keeps it.
package net.minecraft.network.chat;

public final class HoverEvent {
    public <T> HoverEvent(Action<T> action, T value) {
    }

    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>();

        private Action() {
        }
    }
}
