// Stand-in host (not the real game): collects @GameTest methods of @GameTestHolder classes and runs each over a fresh region of a level.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Gathers the annotated test methods by reflection, sorts them by batch and then by name, and runs
 * each one on its own newly cleared patch of the level, ticking the server until the test reports
 * it is done. Unlike the game, which runs the tests of a batch side by side, this runner runs its
 * tests one after another.
 */
public final class GameTestRunner {
    /** Side of the cleared cube each test gets; regions sit SPACING apart so tests cannot see each other. */
    public static final int REGION = 16;
    public static final int SPACING = 160;
    private static int nextRegion;

    public record TestCase(String name, String batch, String template, int timeoutTicks, Method method) { }

    public record Result(String name, String batch, boolean passed, String message, long ticks) {
        @Override public String toString() { return (passed ? "PASS " : "FAIL ") + name + " (" + ticks + " ticks)" + (passed ? "" : ": " + message); }
    }

    private GameTestRunner() { }

    /** The @GameTest methods of the given @GameTestHolder classes, ordered by batch, then name. */
    public static List<TestCase> collect(List<Class<?>> classes) {
        List<TestCase> out = new ArrayList<>();
        for (Class<?> c : classes) {
            GameTestHolder holder = c.getAnnotation(GameTestHolder.class);
            if (holder == null) continue;
            PrefixGameTestTemplate classPrefix = c.getAnnotation(PrefixGameTestTemplate.class);
            for (Method m : c.getDeclaredMethods()) {
                GameTest t = m.getAnnotation(GameTest.class);
                if (t == null) continue;
                PrefixGameTestTemplate prefix = m.getAnnotation(PrefixGameTestTemplate.class);
                boolean withPrefix = prefix != null ? prefix.value() : classPrefix == null || classPrefix.value();
                String simple = c.getSimpleName().toLowerCase(Locale.ROOT);
                String template = t.m_177046_().isEmpty() ? m.getName().toLowerCase(Locale.ROOT) : t.m_177046_();
                if (withPrefix) template = simple + "." + template;
                if (!template.contains(":")) template = holder.value() + ":" + template;
                out.add(new TestCase(simple + "." + m.getName().toLowerCase(Locale.ROOT), t.m_177043_(), template, t.m_177042_(), m));
            }
        }
        out.sort(Comparator.comparing(TestCase::batch).thenComparing(TestCase::name));
        return out;
    }

    /** Runs every collected test whose name passes the filter, one after another, driving server ticks. */
    public static List<Result> run(MinecraftServer server, ServerLevel level, List<Class<?>> classes, Predicate<String> filter) {
        List<Result> results = new ArrayList<>();
        for (TestCase t : collect(classes)) {
            if (filter == null || filter.test(t.name())) results.add(runOne(server, level, t));
        }
        return results;
    }

    public static Result runOne(MinecraftServer server, ServerLevel level, TestCase test) {
        // The template is only checked for here and is never placed. Each test therefore sees a
        // bare stone floor with air above it, where the game would first build the template's
        // blocks.
        if (!DataPacks.hasTemplate(test.template())) {
            return new Result(test.name(), test.batch(), false, "missing game-test template " + test.template(), 0);
        }
        BlockPos origin = prepareRegion(level, nextRegion++);
        GameTestInfo info = new GameTestInfo(test.name(), level, origin, test.timeoutTicks());
        GameTestHelper helper = new GameTestHelper(info);
        try {
            Object target = Modifier.isStatic(test.method().getModifiers()) ? null
                    : test.method().getDeclaringClass().getDeclaredConstructor().newInstance();
            test.method().setAccessible(true);
            test.method().invoke(target, helper);
        } catch (InvocationTargetException e) {
            info.fail(e.getCause());
        } catch (ReflectiveOperationException e) {
            info.fail(e);
        }
        while (!info.isDone()) {
            try {
                server.tickOnce();
            } catch (RuntimeException e) {
                info.fail(e);
                break;
            }
            info.tickTest();
        }
        clearRegion(level, origin);
        return new Result(test.name(), test.batch(), info.passed(), info.passed() ? "" : describe(info.error()), info.tick());
    }

    /** A flat stone floor at the region's y 0 (on the terrain surface) with air above it. */
    private static BlockPos prepareRegion(ServerLevel level, int index) {
        int x = 30_000 + (index % 16) * SPACING;
        int z = 30_000 + (index / 16) * SPACING;
        int surface = level.m_5452_(Heightmap.Types.WORLD_SURFACE, new BlockPos(x, 0, z)).m_123342_();
        BlockPos origin = new BlockPos(x, surface - 1, z);
        BlockState floor = Blocks.f_50069_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        for (int dx = 0; dx < REGION; dx++) {
            for (int dz = 0; dz < REGION; dz++) {
                level.m_7731_(origin.m_7918_(dx, 0, dz), floor, 3);
                for (int dy = 1; dy < REGION; dy++) level.m_7731_(origin.m_7918_(dx, dy, dz), air, 3);
            }
        }
        return origin;
    }

    /** Takes away what a test left behind near its region, players excepted. */
    private static void clearRegion(ServerLevel level, BlockPos origin) {
        AABB box = new AABB(origin.m_123341_() - 64, origin.m_123342_() - 64, origin.m_123343_() - 64,
                origin.m_123341_() + REGION + 64, origin.m_123342_() + REGION + 64, origin.m_123343_() + REGION + 64);
        for (Entity e : level.m_6443_(Entity.class, box, e -> !(e instanceof ServerPlayer))) e.m_146870_();
    }

    private static String describe(Throwable t) {
        if (t == null) return "failed";
        if (t instanceof GameTestAssertException) return t.getMessage();
        StringBuilder sb = new StringBuilder(t.toString());
        for (StackTraceElement el : t.getStackTrace()) {
            if (!el.getClassName().startsWith("standin.") && !el.getClassName().startsWith("java.")) {
                sb.append(" at ").append(el);
                break;
            }
        }
        return sb.toString();
    }
}
