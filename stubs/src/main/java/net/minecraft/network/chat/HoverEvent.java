// Stand-in for Minecraft's HoverEvent: what hovering a chat component shows.
package net.minecraft.network.chat;

public final class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() {
        return action;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> expected) {
        return action == expected ? (T) value : null;
    }

    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>("show_text");

        private final String name;

        private Action(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
