// Example run in the stand-in host: loads the mod as the game would, opens the refit screen with
// /taczrefit as an operator, saves the rendered screen as a PNG and prints the chat lines.
package host;

import java.nio.file.Path;

import de.quavato.taczrefit.TaczRefit;

public final class RefitExample {
    private RefitExample() {
    }

    public static void main(String[] args) throws Exception {
        Path folder = Path.of(args.length > 0 ? args[0] : "target/example-run");
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        host.runCommand(host.operator, "/taczrefit");
        for (int tick = 0; tick < 20 && host.client.screen == null; tick++) {
            host.tick();
        }
        Path png = folder.resolve("refit-screen.png");
        host.saveScreenshot(png, 0, 0);
        System.out.println("Screen: " + (host.client.screen == null ? "none" : host.client.screen.getClass().getSimpleName()));
        System.out.println("Saved " + png.toAbsolutePath());
        host.operator.chatLines().forEach(line -> System.out.println("[chat] " + line));
        host.client.player.chatLines().forEach(line -> System.out.println("[client] " + line));
    }
}
