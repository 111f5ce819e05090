// Stand-in for FML's mod loading: constructs a @Mod class with its mod bus, registers the mod's
// @EventBusSubscriber classes on the game bus, and posts the payload registration event.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ModLoader {
    private static final List<Class<?>> REGISTERED = new ArrayList<>();

    private ModLoader() {
    }

    /** Loads the mod on the given side and returns its mod bus; a mod loaded again replaces its subscribers. */
    public static IEventBus load(Class<?> modClass, Dist dist) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClass + " is not a @Mod class");
        }
        IEventBus modBus = BusBuilder.builder().build();
        try {
            // Only a constructor taking just the mod bus is tried, whereas FML also accepts
            // ModContainer and Dist parameters.
            modClass.getConstructor(IEventBus.class).newInstance(modBus);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to construct mod " + mod.value(), exception);
        }
        REGISTERED.forEach(NeoForge.EVENT_BUS::unregister);
        REGISTERED.clear();
        for (Class<?> type : modClasses(modClass)) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // An empty modid matches only a mod whose id is empty, whereas FML takes the mod of
            // the class's file; every match goes to the game bus, with no mod-bus choice.
            if (subscriber != null && subscriber.modid().equals(mod.value()) && Arrays.asList(subscriber.value()).contains(dist)) {
                NeoForge.EVENT_BUS.register(type);
                REGISTERED.add(type);
            }
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        return modBus;
    }

    /** Every class in the @Mod class's package and below, from its classes folder. */
    private static List<Class<?>> modClasses(Class<?> modClass) {
        try {
            Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            String packageName = modClass.getPackageName();
            Path packageFolder = root.resolve(packageName.replace('.', '/'));
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(packageFolder)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.');
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, modClass.getClassLoader()));
                }
            }
            return classes;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException | ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
