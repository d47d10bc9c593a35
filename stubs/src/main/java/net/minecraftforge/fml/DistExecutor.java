// Stand-in for Forge 47 (not the real thing): runs code only on the host's physical side (FMLEnvironment.dist).
package net.minecraftforge.fml;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

public final class DistExecutor {
    private DistExecutor() {}

    public interface SafeRunnable extends Runnable, java.io.Serializable {}
    public interface SafeCallable<T> extends Callable<T>, java.io.Serializable {}
    public interface SafeSupplier<T> extends Supplier<T>, java.io.Serializable {}

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (FMLEnvironment.dist == dist) toRun.get().run();
    }

}
