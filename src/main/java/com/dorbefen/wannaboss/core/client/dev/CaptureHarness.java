/*
 * Runs a scripted screenshot session from a text file named by the wannaboss.capture system
 * property, and does nothing when that property is empty. At the first title screen, onScreen
 * reads the script into STEPS, applies any leading world and size lines, then opens or creates the
 * world. While that world loads, onConfirm queues the first ConfirmScreen button whose label
 * matches CommonComponents.f_130659_, and onTick presses it on the next tick. Once a level and
 * player exist, onTick runs steps through run, pausing for the wait counter and for queued
 * screenshots. All state is static and shared by the three event handlers.
 */
package com.dorbefen.wannaboss.core.client.dev;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.boss.BossEntity;
import com.dorbefen.wannaboss.core.client.telekinesis.ClientGrip;
import com.dorbefen.wannaboss.core.config.CoreConfig;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.ModListScreen;
import net.minecraftforge.client.gui.widget.ModListWidget;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.lwjgl.glfw.GLFW;

/**
 * An automated screenshot scenario runner. Active only when the game is
 * launched with {@code -Dwannaboss.capture=scenario.txt}: it watches for the
 * title screen, loads (or creates) a scenario world, then plays the script
 * step by step and writes the requested screenshots.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class CaptureHarness {
    /**
     * An empty value, the default, makes enabled() false, so every handler returns at once.
     */
    private static final String SCRIPT = System.getProperty("wannaboss.capture", "");
    /**
     * Holds the script lines with blank and # comment lines removed; pc indexes the next one to
     * run.
     */
    private static final List<String> STEPS = new ArrayList<>();
    /**
     * started is set at the first title screen so the script is read once; inWorld is set on the
     * first tick that has both a level and a player.
     */
    private static boolean started, inWorld;
    /**
     * wait counts END-phase ticks to skip before running steps again; any step that sets it stops
     * the step loop for this tick.
     */
    private static int pc, wait;
    private static long ticks;
    private static String scenario = "capture";
    /**
     * File name set by a shot step and consumed by onTick once wait reaches zero.
     */
    private static String pendingShot;
    /**
     * Found during screen init but pressed on the next client tick, not inside the init event.
     */
    private static Button pendingConfirm;

    private CaptureHarness() {}

    public static boolean enabled() { return !SCRIPT.isEmpty(); }

    /**
     * Acts only after the script has started and before the world is entered, so confirm dialogs
     * shown elsewhere are left alone. It queues the first button whose label text equals that of
     * CommonComponents.f_130659_.
     */
    @SubscribeEvent
    public static void onConfirm(ScreenEvent.Init.Post event) {
        if (!enabled() || !started || inWorld || !(event.getScreen() instanceof ConfirmScreen)) return;
        for (GuiEventListener child : event.getScreen().m_6702_()) {
            if (child instanceof Button b
                    && b.m_6035_().getString().equals(CommonComponents.f_130659_.getString())) {
                WannabeBosses.LOGGER.info("[capture] confirming: {}", event.getScreen().m_96636_().getString());
                pendingConfirm = b;
                return;
            }
        }
    }

    /**
     * Handles the same init event as onConfirm, but only until started is set.
     */
    @SubscribeEvent
    public static void onScreen(ScreenEvent.Init.Post event) {
        if (!enabled() || started) return;
        Minecraft mc = Minecraft.m_91087_();
        if (event.getScreen() instanceof AccessibilityOnboardingScreen) {
            // Suppress the onboarding screen and go straight to the title screen.
            mc.f_91066_.f_263744_ = false;
            mc.f_91066_.m_92169_();
            mc.m_91152_(new TitleScreen());
            return;
        }
        if (!(event.getScreen() instanceof TitleScreen)) return;
        // Set before the script is read, so a read failure is not retried on the next title
        // screen.
        started = true;

        try {
            Path p = Path.of(SCRIPT);
            // Takes the scenario name from the file name, so "arena.txt" gives "arena"; it is used
            // later in screenshot file names.
            scenario = p.getFileName().toString().replace(".txt", "");
            for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) STEPS.add(line);
            }
        } catch (Exception e) {
            // On a read failure the error is logged, m_91395_ is called, and no world is opened.
            WannabeBosses.LOGGER.error("[capture] cannot read script {}", SCRIPT, e);
            mc.m_91395_();
            return;
        }

        // f_92126_ is cleared here and again on the first in-world tick.
        mc.f_91066_.f_92126_ = false;

        /* "world NAME [SEED]" / "size W H" may lead the script (before
         * anything is executed) to open the right world and window. */
        String world = "wb_capture";
        long seed = 1762389457L;
        // Only lines at the head of the script are taken here. "world arena 42" selects world
        // arena with seed 42, and "size 1280 720" resizes the window through GLFW. The same words
        // later in the script reach run and are logged as unknown steps.
        while (!STEPS.isEmpty() && (STEPS.get(0).startsWith("world ") || STEPS.get(0).startsWith("size "))) {
            String[] a = STEPS.remove(0).split("\\s+");
            if (a[0].equals("world")) {
                world = a[1];
                if (a.length > 2) seed = Long.parseLong(a[2]);
            } else {
                GLFW.glfwSetWindowSize(mc.m_91268_().m_85439_(),
                        Integer.parseInt(a[1]), Integer.parseInt(a[2]));
            }
        }

        WannabeBosses.LOGGER.info("[capture] scenario {} in world {} (seed {})", scenario, world, seed);
        // An existing world with this name is opened as is. Otherwise a creative world on normal
        // difficulty is created with three game rules switched off.
        if (mc.m_91392_().m_78255_(world)) {
            mc.m_231466_().m_233133_(event.getScreen(), world);
        } else {
            GameRules rules = new GameRules();
            rules.m_46170_(GameRules.f_46140_).m_46246_(false, null);
            rules.m_46170_(GameRules.f_46150_).m_46246_(false, null);
            rules.m_46170_(GameRules.f_46134_).m_46246_(false, null);
            LevelSettings settings = new LevelSettings(world, GameType.CREATIVE, false,
                    Difficulty.NORMAL, true, rules, WorldDataConfiguration.f_244649_);
            mc.m_231466_().m_233157_(world, settings,
                    new WorldOptions(seed, true, false), WorldPresets::m_246552_);
        }
    }

    /**
     * Order matters: a queued confirm press comes first, then the timeout, then the wait for a
     * level and player. This means the timeout also counts ticks spent on menus and loading.
     */
    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (!enabled() || event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ticks++;
        if (pendingConfirm != null) {
            Button b = pendingConfirm;
            pendingConfirm = null;
            b.m_5691_();
            return;
        }
        // ticks counts every END-phase tick since launch, so the session ends once it passes
        // 18,000.
        if (ticks > 18_000) {
            WannabeBosses.LOGGER.error("[capture] timeout");
            mc.m_91395_();
            return;
        }
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        if (!inWorld) {
            inWorld = true;
            // Gives the freshly entered world 60 ticks before the first step runs.
            wait = 60;
            mc.f_91066_.f_92126_ = false;
        }
        // A PauseScreen is replaced with m_91152_(null) on every tick, including during waits.
        if (mc.f_91080_ instanceof PauseScreen) mc.m_91152_(null);
        if (wait > 0) { wait--; return; }

        // Worked timing for "shot x" run on tick T: wait becomes 3, ticks T+1 to T+3 count it
        // down, T+4 writes the file and sets wait to 1, T+5 counts that down, and steps resume on
        // T+6.
        if (pendingShot != null) {
            String name = pendingShot;
            pendingShot = null;
            Screenshot.m_92295_(mc.f_91069_, name, mc.m_91385_(),
                    msg -> WannabeBosses.LOGGER.info("[capture] shot {}", name));
            wait = 1;
            return;
        }

        // Consecutive steps run within one tick until one sets wait or the script ends. pc
        // advances before run, so a step that throws is logged and skipped, not retried.
        while (pc < STEPS.size() && wait == 0) {
            String step = STEPS.get(pc++);
            try {
                run(mc, step);
            } catch (Exception e) {
                WannabeBosses.LOGGER.error("[capture] step failed: {}", step, e);
            }
        }
        // A trailing shot keeps the session alive, because wait stays non-zero until the file is
        // written and its one-tick wait has passed.
        if (pc >= STEPS.size() && wait == 0) {
            WannabeBosses.LOGGER.info("[capture] done");
            mc.m_91395_();
        }
    }

    /**
     * Turns the player toward the closest BossEntity. Distances from m_20280_ are compared against
     * range*range, so range 64 accepts values below 4096. The aim point is 55% of the boss's
     * height. With no boss in range the view is left unchanged.
     */
    private static void track(Minecraft mc, double range, Float fixedPitch) {
        Entity best = null;
        double bd = range * range;
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (!(e instanceof BossEntity)) continue;
            double d = e.m_20280_(mc.f_91074_);
            if (d < bd) { bd = d; best = e; }
        }
        if (best == null) return;
        double dx = best.m_20185_() - mc.f_91074_.m_20185_();
        double dz = best.m_20189_() - mc.f_91074_.m_20189_();
        double dy = best.m_20186_() + best.m_20206_() * 0.55 - mc.f_91074_.m_20188_();
        // Yaw is atan2(dz, dx) in degrees minus 90: a boss straight along +z (dx 0, dz 5) gives 90
        // - 90 = 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        // A fixed pitch from the script takes precedence. Otherwise pitch is the negated elevation
        // angle, so a boss above the eye line gives a negative pitch.
        float pitch = fixedPitch != null ? fixedPitch
                : (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        mc.f_91074_.m_146922_(yaw);
        mc.f_91074_.m_146926_(pitch);
        // Writing the same values to f_19859_ and f_19860_ matches what the look step does.
        mc.f_91074_.f_19859_ = yaw;
        mc.f_91074_.f_19860_ = pitch;
    }

    /**
     * Splits at the first space: "wait 20" gives op "wait" and arg "20", while a bare word gives
     * an empty arg. Unknown ops are logged and skipped.
     */
    private static void run(Minecraft mc, String step) {
        int sp = step.indexOf(' ');
        String op = sp < 0 ? step : step.substring(0, sp);
        String arg = sp < 0 ? "" : step.substring(sp + 1).trim();
        switch (op) {
            case "wait" -> wait = Integer.parseInt(arg);
            case "cmd" -> mc.f_91074_.f_108617_.m_246623_(arg);
            case "look" -> {
                String[] a = arg.split("\\s+");
                mc.f_91074_.m_146922_(Float.parseFloat(a[0]));
                mc.f_91074_.m_146926_(Float.parseFloat(a[1]));
                mc.f_91074_.f_19859_ = mc.f_91074_.m_146908_();
                mc.f_91074_.f_19860_ = mc.f_91074_.m_146909_();
            }
            case "track" -> {
                // Both arguments are optional: "track" uses range 64 with a computed pitch, and
                // "track 32 10" uses range 32 with pitch fixed at 10.
                String[] a = arg.isEmpty() ? new String[0] : arg.split("\\s+");
                track(mc, a.length > 0 ? Double.parseDouble(a[0]) : 64.0,
                        a.length > 1 ? Float.valueOf(a[1]) : null);
            }
            case "useblock" -> {
                String[] a = arg.split("\\s+");
                BlockPos pos = null;
                // The "near ID" form scans positions between the player position offset by -8 and
                // +8 on each axis, and keeps the one closest to the player's position. An unknown
                // or unparsable id leaves want null, so nothing matches and the step only warns.
                if (a[0].equals("near")) {
                    ResourceLocation id = ResourceLocation.m_135820_(a[1]);
                    Block want = id != null && ForgeRegistries.BLOCKS.containsKey(id)
                            ? ForgeRegistries.BLOCKS.getValue(id) : null;
                    double best = Double.MAX_VALUE;
                    for (BlockPos p : BlockPos.m_121940_(mc.f_91074_.m_20183_().m_7918_(-8, -8, -8),
                            mc.f_91074_.m_20183_().m_7918_(8, 8, 8))) {
                        if (want != null && mc.f_91073_.m_8055_(p).m_60713_(want)) {
                            double d = p.m_203193_(mc.f_91074_.m_20182_());
                            if (d < best) { best = d; pos = p.m_7949_(); }
                        }
                    }
                    if (pos == null) {
                        WannabeBosses.LOGGER.warn("[capture] useblock: no {} near", a[1]);
                        return;
                    }
                    WannabeBosses.LOGGER.info("[capture] useblock {} at {}", a[1], pos.m_123344_());
                } else {
                    // The other form takes three integer coordinates, for example "useblock 10 64
                    // -3".
                    pos = new BlockPos(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                }
                // The click is on the UP face, aimed at the block's center.
                mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
            }
            case "useitem" -> mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND);
            case "useentity" -> {
                if (mc.f_91077_ instanceof EntityHitResult ehr) {
                    mc.f_91072_.m_105226_(mc.f_91074_, ehr.m_82443_(), InteractionHand.MAIN_HAND);
                }
            }
            // These five key steps switch the mapping on for any argument other than "off",
            // including an empty one; "hold" presses and "hold off" releases.
            case "hold" -> mc.f_91066_.f_92095_.m_7249_(!arg.equals("off"));
            case "sneak" -> mc.f_91066_.f_92090_.m_7249_(!arg.equals("off"));
            case "jump" -> mc.f_91066_.f_92089_.m_7249_(!arg.equals("off"));
            case "forward" -> mc.f_91066_.f_92085_.m_7249_(!arg.equals("off"));
            case "sprint" -> mc.f_91066_.f_92091_.m_7249_(!arg.equals("off"));
            case "logmodel" -> WannabeBosses.LOGGER.info(
                    "[capture] player model {} pose {} vehicle {} fallFlying {}",
                    mc.f_91074_.m_108564_(), mc.f_91074_.m_20089_(), mc.f_91074_.m_20202_(),
                    mc.f_91074_.m_21255_());
            // Sets the static selectedTab field by reflection before the screen is built. An
            // unknown tab id leaves the field as it was, and a reflection failure only warns; in
            // both cases the screen still opens.
            case "creative" -> {
                // Preselect the wanted tab before opening the screen.
                CreativeModeTab tab = BuiltInRegistries.f_279662_.m_7745_(
                        new ResourceLocation(arg));
                try {
                    Field field =
                            CreativeModeInventoryScreen.class.getDeclaredField("selectedTab");
                    field.setAccessible(true);
                    if (tab != null) field.set(null, tab);
                } catch (ReflectiveOperationException e) {
                    WannabeBosses.LOGGER.warn("[capture] no creative tab field", e);
                }
                mc.m_91152_(new CreativeModeInventoryScreen(mc.f_91074_,
                        mc.f_91074_.f_108617_.m_247016_(),
                        mc.f_91066_.m_257871_().m_231551_()));
            }
            // The screen is opened before its modList field is read. The first entry whose mod id
            // equals arg is selected; if none matches, nothing is selected.
            case "mods" -> {
                // Select a mod's row by mod id.
                ModListScreen screen = new ModListScreen(null);
                mc.m_91152_(screen);
                try {
                    Field field =
                            ModListScreen.class.getDeclaredField("modList");
                    field.setAccessible(true);
                    ModListWidget list = (ModListWidget) field.get(screen);
                    for (ModListWidget.ModEntry entry : list.m_6702_()) {
                        if (entry.getInfo().getModId().equals(arg)) {
                            screen.setSelected(entry);
                            break;
                        }
                    }
                } catch (ReflectiveOperationException e) {
                    WannabeBosses.LOGGER.warn("[capture] no mod list field", e);
                }
            }
            // The vehicle prints as "none" when the player rides nothing; health prints as
            // current/max with one decimal.
            case "logstate" -> WannabeBosses.LOGGER.info(
                    "[capture] state pos={} vehicle={} health={} hurtTime={} grip={} input=({}, {})",
                    String.format("%.2f %.2f %.2f", mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_()),
                    mc.f_91074_.m_20202_() == null ? "none" : mc.f_91074_.m_20202_().m_6095_().m_147048_(),
                    String.format("%.1f/%.1f", mc.f_91074_.m_21223_(), mc.f_91074_.m_21233_()),
                    mc.f_91074_.f_20916_, ClientGrip.active(),
                    mc.f_91074_.f_108618_.f_108567_, mc.f_91074_.f_108618_.f_108566_);
            // Only an entity under the crosshair is attacked, but m_6674_ on the main hand is
            // called either way.
            case "attack" -> {
                if (mc.f_91077_ instanceof EntityHitResult ehr) {
                    mc.f_91072_.m_105223_(mc.f_91074_, ehr.m_82443_());
                }
                mc.f_91074_.m_6674_(InteractionHand.MAIN_HAND);
            }
            // The argument is passed to the open screen's m_7933_ as an integer code, with zeros
            // for the other two parameters; with no screen open the step does nothing.
            case "key" -> {
                if (mc.f_91080_ != null) mc.f_91080_.m_7933_(Integer.parseInt(arg), 0, 0);
            }
            // For the on/off keys, only the exact word "on" enables the setting, and anything else
            // disables it. sky and post need an exact enum constant name; a bad name throws, and
            // onTick logs it as a failed step. Unrecognised keys are ignored silently.
            case "config" -> {
                String[] a = arg.split("\\s+");
                if (a[0].equals("reduced")) {
                    CoreConfig.REDUCED_VISUALS.set(a[1].equals("on"));
                } else if (a[0].equals("blood")) {
                    CoreConfig.REDUCED_BLOOD.set(a[1].equals("on"));
                } else if (a[0].equals("cinematics")) {
                    CoreConfig.CINEMATICS_ENABLED.set(a[1].equals("on"));
                } else if (a[0].equals("skip")) {
                    CoreConfig.SKIP_CINEMATICS.set(a[1].equals("on"));
                } else if (a[0].equals("fps")) {
                    // Set the frame-rate limit and turn V-sync off.
                    mc.f_91066_.m_232035_().m_231514_(Integer.parseInt(a[1]));
                    mc.f_91066_.m_231817_().m_231514_(false);
                } else if (a[0].equals("sky")) {
                    CoreConfig.SKY_QUALITY.set(
                            CoreConfig.SkyQuality.valueOf(a[1]));
                } else if (a[0].equals("post")) {
                    CoreConfig.POST_PROCESSING.set(
                            CoreConfig.PostMode.valueOf(a[1]));
                }
            }
            case "release" -> mc.f_91072_.m_105277_(mc.f_91074_);
            case "closescreen" -> mc.m_91152_(null);
            case "perf" -> {
                // mspt is -1 when there is no integrated server.
                WannabeBosses.LOGGER.info("[capture] perf fps={} mspt={}",
                        mc.m_260875_(), mc.m_91092_() == null ? Integer.valueOf(-1)
                                : String.format("%.2f", mc.m_91092_().m_129903_()));
            }
            // Logs each non-empty slot as count, "x", item id, then its tag when it has one, with
            // entries separated by "; ".
            case "loginv" -> {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mc.f_91074_.m_150109_().m_6643_(); i++) {
                    ItemStack s = mc.f_91074_.m_150109_().m_8020_(i);
                    if (!s.m_41619_()) {
                        sb.append(s.m_41613_()).append("x")
                                .append(ForgeRegistries.ITEMS.getKey(s.m_41720_()))
                                .append(s.m_41782_() ? s.m_41783_().toString() : "")
                                .append("; ");
                    }
                }
                WannabeBosses.LOGGER.info("[capture] inventory: {}", sb);
            }
            case "fly" -> {
                // Any argument other than "off" enables flying; m_6885_ is called after the flag
                // changes.
                mc.f_91074_.m_150110_().f_35935_ = !arg.equals("off");
                mc.f_91074_.m_6885_();
            }
            // Inverted compared with the other toggles: "hud off" sets f_92062_ to true, and any
            // other argument sets it to false.
            case "hud" -> mc.f_91066_.f_92062_ = arg.equals("off");
            case "render" -> mc.f_91066_.m_231984_().m_231514_(Integer.parseInt(arg));
            case "fov" -> mc.f_91066_.m_231837_().m_231514_(Integer.parseInt(arg));
            case "subtitles" -> mc.f_91066_.m_231825_().m_231514_(!arg.equals("off"));
            case "third" -> mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
            case "front" -> mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT);
            case "first" -> mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
            case "shot" -> {
                // For scenario "arena", "shot intro" queues capture_arena_intro.png. The
                // three-tick wait comes before the capture, as traced in onTick.
                pendingShot = "capture_" + scenario + "_" + arg + ".png";
                wait = 3;
            }
            case "log" -> WannabeBosses.LOGGER.info("[capture] {}", arg);
            case "quit" -> {
                // Moving pc to the end stops the step loop in onTick.
                pc = STEPS.size();
                mc.m_91395_();
            }
            default -> WannabeBosses.LOGGER.warn("[capture] unknown step {}", step);
        }
    }
}
