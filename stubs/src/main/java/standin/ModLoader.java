// Stand-in host (not the real Forge loader): loads one @Mod class the way the mod expects: mod bus, subscribers, registries, attributes, configs, setup.
package standin;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Loads one given mod class by hand and caches the result, so a class is loaded at most once per
 * JVM. It posts the registry, attribute and setup events on that mod's own bus and loads its
 * configs. Unlike Forge, which finds and loads every mod it discovers, this constructs only the
 * class passed in.
 */
public final class ModLoader {
    public record Subscriber(String className, Mod.EventBusSubscriber.Bus bus) {}
    public record Skipped(String className, String reason) {}

    private static final Map<Class<?>, ModLoader> LOADED = new HashMap<>();

    public final String modId;
    public final Dist dist;
    public final Path configDir;
    public final IEventBus modBus;
    public final List<Subscriber> subscribers = new ArrayList<>();
    public final List<Skipped> skipped = new ArrayList<>();
    public Object modInstance;

    private ModLoader(String modId, Dist dist, Path configDir) {
        this.modId = modId;
        this.dist = dist;
        this.configDir = configDir;
        this.modBus = new EventBus("mod:" + modId);
    }

    /**
     * Loads the mod: constructs the @Mod class with a fresh mod bus, registers its @Mod.EventBusSubscriber classes,
     * fires RegisterEvent per registry (blocks, items, then the rest), EntityAttributeCreationEvent, loads COMMON
     * (and on a client CLIENT) configs from configDir, then FMLCommonSetupEvent (and FMLClientSetupEvent on a client).
     * A mod loads once per JVM (its registers and channels are static): later calls return the first load.
     */
    public static synchronized ModLoader load(Class<?> modClass, Dist dist, Path configDir) {
        ModLoader done = LOADED.get(modClass);
        if (done != null) return done;
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass.getName() + " is not annotated with @Mod");
        ModLoader loader = new ModLoader(mod.value(), dist, configDir);
        FMLEnvironment.dist = dist;
        ModList.get().addLoaded(loader.modId);
        ModLoadingContext.get().setActiveModId(loader.modId);
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(loader.modBus));

        try {
            loader.modInstance = modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
        LOADED.put(modClass, loader);
        loader.registerSubscribers(modClass);

        List<Registry<?>> registries = new ArrayList<>(RegistryManager.all());
        registries.sort((a, b) -> Integer.compare(rank(a), rank(b)));
        for (Registry<?> r : registries) loader.modBus.post(new RegisterEvent(r.key(), r));

        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        loader.modBus.post(attributes);
        attributes.getAttributes().forEach(DefaultAttributes::put);

        loadConfigs(ModConfig.Type.COMMON, configDir);
        if (dist == Dist.CLIENT) loadConfigs(ModConfig.Type.CLIENT, configDir);

        FMLCommonSetupEvent common = new FMLCommonSetupEvent();
        loader.modBus.post(common);
        common.runEnqueuedWork();
        if (dist == Dist.CLIENT) {
            FMLClientSetupEvent client = new FMLClientSetupEvent();
            loader.modBus.post(client);
            client.runEnqueuedWork();
        }
        return loader;
    }

    private static int rank(Registry<?> r) {
        String id = r.key().m_135782_().toString();
        return id.equals("minecraft:block") ? 0 : id.equals("minecraft:item") ? 1 : 2;
    }

    /** SERVER configs of every loaded mod: call as the server starts (before RegisterCommandsEvent), with its world's serverconfig folder. */
    public static void loadServerConfigs(Path serverConfigDir) { loadConfigs(ModConfig.Type.SERVER, serverConfigDir); }

    /** Call after the server stopped: SERVER config values become unreadable (get() throws) again. */
    public static void unloadServerConfigs() {
        for (ModConfig c : ModLoadingContext.get().getConfigs()) if (c.getType() == ModConfig.Type.SERVER) c.unload();
    }

    private static void loadConfigs(ModConfig.Type type, Path dir) {
        for (ModConfig c : ModLoadingContext.get().getConfigs()) if (c.getType() == type) c.load(dir);
    }

    private void registerSubscribers(Class<?> modClass) {
        ClassLoader cl = modClass.getClassLoader();
        for (String name : classNames(modClass)) {
            Class<?> c;
            try {
                c = Class.forName(name, false, cl);
            } catch (ClassNotFoundException | LinkageError e) {
                skip(name, e);
                continue;
            }
            Mod.EventBusSubscriber sub;
            try {
                sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            } catch (LinkageError | RuntimeException e) {
                skip(name, e);
                continue;
            }
            if (sub == null) continue;
            if (!sub.modid().isEmpty() && !sub.modid().equals(modId)) continue;
            if (!Arrays.asList(sub.value()).contains(dist)) continue;
            try {
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
                subscribers.add(new Subscriber(name, sub.bus()));
            } catch (LinkageError | RuntimeException e) {
                skip(name, e);
            }
        }
    }

    private void skip(String name, Throwable e) {
        skipped.add(new Skipped(name, e.toString()));
        System.err.println("[ModLoader] skipped " + name + ": " + e);
    }

    /** Every class under the @Mod class's package, from class directories and jars on its class loader. */
    static List<String> classNames(Class<?> modClass) {
        // Classes are found only by walking the @Mod class's own package on its class loader, so
        // subscribers in any other package are never registered. Forge instead reads the scan data
        // of the whole mod file.
        String pkg = modClass.getPackageName();
        String dirPath = pkg.replace('.', '/');
        TreeSet<String> out = new TreeSet<>();
        try {
            Enumeration<URL> urls = modClass.getClassLoader().getResources(dirPath);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path root = Paths.get(url.toURI());
                    try (Stream<Path> walk = Files.walk(root)) {
                        walk.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                            String rel = root.relativize(p).toString().replace(File.separatorChar, '/');
                            out.add(pkg + "." + rel.substring(0, rel.length() - 6).replace('/', '.'));
                        });
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarURLConnection conn = (JarURLConnection) url.openConnection();
                    conn.setUseCaches(false);
                    try (JarFile jar = conn.getJarFile()) {
                        for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                            String n = en.nextElement().getName();
                            if (n.startsWith(dirPath + "/") && n.endsWith(".class"))
                                out.add(n.substring(0, n.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        out.removeIf(n -> n.endsWith("module-info") || n.endsWith("package-info"));
        return new ArrayList<>(out);
    }
}
