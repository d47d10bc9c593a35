/*
 * Game tests for the shared core, each on the "empty" template, with each check pairing a
 * condition with a message. Most tests build their own fake player from a random profile, place it
 * relative to the test origin, drive one core system directly, and then check the result. The
 * sequence test nests delayed callbacks, so its checks run 3, 5 and 30 ticks after the sequence
 * starts.
 */
package com.dorbefen.wannaboss.gametest;

import com.dorbefen.wannaboss.WannabeTab;
import com.dorbefen.wannaboss.core.affliction.Afflictions;
import com.dorbefen.wannaboss.core.anim.BoneProbe;
import com.dorbefen.wannaboss.core.gaze.GazeCheck;
import com.dorbefen.wannaboss.core.read.PatternMemory;
import com.dorbefen.wannaboss.core.rig.RigSpec;
import com.dorbefen.wannaboss.core.sequence.PlayerSequences;
import com.dorbefen.wannaboss.core.swarm.SwarmEntity;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Game tests for the shared core, one mechanic per test.
 */
@GameTestHolder("wannaboss")
@PrefixGameTestTemplate(false)
public final class CoreSystemsGameTests {
    /**
     * Only static test methods live here, so no instances are made.
     */
    private CoreSystemsGameTests() {}

    private static ServerPlayer fake(GameTestHelper h) {
        // A random UUID plus a random hex suffix gives each call its own profile, so tests don't
        // share player state.
        return FakePlayerFactory.get(h.m_177100_(),
                new GameProfile(UUID.randomUUID(),
                        "wb-test-" + Integer.toHexString(h.m_177100_().f_46441_.m_188502_())));
    }

    /** Point a player's gaze straight at a world point. */
    private static void lookAt(ServerPlayer p, Vec3 target) {
        Vec3 d = target.m_82546_(p.m_146892_());
        // Yaw is the atan2 of f_82481_ over f_82479_ in degrees, minus 90. For a direction with
        // f_82481_ = 1 and f_82479_ = 0 that is 90 - 90 = 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90.0);
        // Pitch is negated, so a target above the eyes gives a negative pitch; straight up gives
        // -90.
        float pitch = (float) -Math.toDegrees(Math.atan2(d.f_82480_,
                Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)));
        p.m_146922_(yaw);
        p.m_146926_(pitch);
        // The same yaw is passed to a second setter as well as the first.
        p.m_5616_(yaw);
    }

    // ——— Item branding —————————————————————————————————————————————————————————————

    @GameTest(m_177046_ = "empty")
    public static void oneTabHoldsEverything(GameTestHelper h) {
        CreativeModeTab tab = WannabeTab.TAB.get();
        // The tab is given display parameters before its items are read, so the shown set reflects
        // the current registry contents.
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(
                FeatureFlags.f_244332_, true, h.m_177100_().m_9598_()));
        Set<Item> shown = new HashSet<>();
        for (ItemStack s : tab.m_260957_()) {
            shown.add(s.m_41720_());
        }
        List<String> missing = new ArrayList<>();
        for (Map.Entry<ResourceKey<Item>, Item> e : ForgeRegistries.ITEMS.getEntries()) {
            ResourceLocation id = e.getKey().m_135782_();
            // Only this mod's namespace is checked, and the tab icon item is exempt from appearing
            // in the tab.
            if (!id.m_135827_().equals("wannaboss")
                    || id.m_135815_().equals("wannabe_bosses_tab_icon")) {
                continue;
            }
            if (!shown.contains(e.getValue())) {
                missing.add(id.m_135815_());
            }
        }
        // The failure message lists every missing item path, not just the first one.
        h.m_246336_(missing.isEmpty(), "every item is in the Wannabe Bosses tab; missing: " + missing);
        // And exactly one tab exists for the whole mod.
        int tabs = 0;
        // Counts registered tabs whose key namespace is "wannaboss"; the check that follows
        // requires exactly one.
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> e : BuiltInRegistries.f_279662_.m_6579_()) {
            if (e.getKey().m_135782_().m_135827_().equals("wannaboss")) {
                tabs++;
            }
        }
        h.m_246336_(tabs == 1, "the mod has exactly one tab (" + tabs + ")");
        h.m_177412_();
    }

    // ——— Gaze ———————————————————————————————————————————————————————————————————————

    @GameTest(m_177046_ = "empty")
    public static void gazeConeAndLineOfSight(GameTestHelper h) {
        ServerPlayer p = fake(h);
        Vec3 base = Vec3.m_82539_(h.m_177449_(new BlockPos(1, 1, 0)));
        p.m_6027_(base.f_82479_, base.f_82480_, base.f_82481_);
        // The eyes sit 1.6 up and 2.4 along from the player's base position.
        Vec3 eyes = base.m_82520_(0.0, 1.6, 2.4);
        // The cone threshold is a cosine: cos 22° is about 0.927, and a direction counts only when
        // the two directions' cosine reaches it.
        double cos = Math.cos(Math.toRadians(22.0));

        lookAt(p, eyes);
        h.m_246336_(GazeCheck.meetsEyes(p, eyes, cos), "looking straight at the eyes is eye contact");

        // Shifting the target 6 sideways from eyes only 2.4 away puts the gaze far outside the 22
        // degree cone.
        lookAt(p, eyes.m_82520_(6.0, 0.0, 0.0));
        h.m_246336_(!GazeCheck.meetsEyes(p, eyes, cos), "looking 45 degrees away is not");

        // A block between the player and the eyes breaks the line of sight.
        lookAt(p, eyes);
        // The block at (1, 2, 1) lies between the player's eyes and the target while the gaze
        // still points straight at it.
        h.m_177245_(new BlockPos(1, 2, 1), Blocks.f_50069_);
        h.m_246336_(!GazeCheck.meetsEyes(p, eyes, cos), "a block between breaks the line of sight");

        // The accumulator: six samples resolved to one result.
        GazeCheck g = new GazeCheck(22.0F, 0.5F);
        // Replaces the block placed at (1, 2, 1) before sampling, so the accumulator sees an open
        // line of sight.
        h.m_177245_(new BlockPos(1, 2, 1), Blocks.f_50016_);
        for (int i = 0; i < 6; i++) {
            // The predicate returns false for every player, so nobody is immune and all six
            // samples count.
            g.sample(eyes, List.of(p), x -> false);
        }
        List<GazeCheck.Result> r = g.resolve();
        h.m_246336_(r.size() == 1 && r.get(0).caught(), "six looking samples: caught");

        // Immunity: never sampled at all.
        g.reset();
        // With a predicate that returns true for everyone, every player is skipped, so resolve has
        // nothing to report.
        for (int i = 0; i < 6; i++) {
            g.sample(eyes, List.of(p), x -> true);
        }
        h.m_246336_(g.resolve().isEmpty(), "immune players are never sampled");
        h.m_177412_();
    }

    // ——— Read ———————————————————————————————————————————————————————————————————————

    @GameTest(m_177046_ = "empty")
    public static void readNoticesRepetition(GameTestHelper h) {
        PatternMemory m = new PatternMemory(240);
        UUID a = UUID.randomUUID();

        m.record(a, "dodge_left", 0L);
        m.record(a, "melee", 5L);
        m.record(a, "dodge_right", 10L);
        m.record(a, "range_far", 15L);
        // The four varied actions hold no repeat, so the call returns null.
        h.m_246336_(m.repeated(a, 20L, 4, 3, 200) == null, "varied play: no read");

        m.record(a, "melee", 20L);
        m.record(a, "melee", 25L);
        m.record(a, "melee", 30L);
        // The last four records are range_far and three melee, so melee is returned.
        h.m_246336_("melee".equals(m.repeated(a, 31L, 4, 3, 200)), "three melee in the last four: read");

        // Consuming the read at tick 31 makes the melee records at 40 to 42 return null.
        m.consume(a, 31L);
        m.record(a, "melee", 40L);
        m.record(a, "melee", 41L);
        m.record(a, "melee", 42L);
        h.m_246336_(m.repeated(a, 43L, 4, 3, 200) == null, "cooldown after a read");

        // After the cooldown it reads again, and old entries decay away.
        m.record(a, "melee", 300L);
        m.record(a, "melee", 301L);
        m.record(a, "melee", 302L);
        // The records at 300 to 302 come well after the consume at 31, and melee is read again.
        h.m_246336_("melee".equals(m.repeated(a, 303L, 4, 3, 200)), "after the cooldown it reads again");
        // At 703, the newest record is 401 ticks old, and nothing is read.
        h.m_246336_(m.repeated(a, 703L, 4, 3, 200) == null, "old entries decay");
        h.m_177412_();
    }

    // ——— Afflictions ————————————————————————————————————————————————————————————————

    @GameTest(m_177046_ = "empty")
    public static void afflictionCaps(GameTestHelper h) {
        // The asserts below trace this spec: a request of 500 yields 60. After the cleanse, a
        // further 60 yields only 40, because 60 + 40 reaches 100.
        Afflictions.register(new Afflictions.Spec("test_slow", 60, 100, 0.0F, 0, "", 0.5, 0.25));
        ServerPlayer p = fake(h);
        try {
            // Baseline speed is captured before any affliction, so the cleanse can be checked
            // against it exactly.
            double speed = p.m_21133_(Attributes.f_22279_);

            int got = Afflictions.apply(p, "test_slow", 500, "t");
            h.m_246336_(got == 60, "one application is capped at 60 ticks (got " + got + ")");
            h.m_246336_(p.m_21133_(Attributes.f_22279_) < speed * 0.6, "slowed");

            // Refreshing a full one adds nothing.
            got = Afflictions.apply(p, "test_slow", 60, "t");
            // Re-applying 60 to an affliction already at 60 returns 0 granted ticks.
            h.m_246336_(got == 0, "refreshing a full one adds nothing");

            // A cleanse removes it and restores the speed exactly.
            Afflictions.cleanse(p, "test_slow");
            h.m_246336_(!Afflictions.has(p, "test_slow")
                    && Math.abs(p.m_21133_(Attributes.f_22279_) - speed) < 1.0e-6,
                    "cleansed: speed restored");

            // The budget: 60 spent above, 40 left of a 100-per-minute window.
            got = Afflictions.apply(p, "test_slow", 60, "t");
            h.m_246336_(got == 40, "the per-minute budget (100) leaves 40 (got " + got + ")");

            // Uses the same arena tag "t" that was passed to apply, which ties the application to
            // this reset.
            Afflictions.clearArena("t");
            h.m_246336_(!Afflictions.has(p, "test_slow"), "fight reset clears it");
        } finally {
            // Runs even when a check throws, so the fake player never keeps leftover afflictions.
            Afflictions.clearAll(p);
        }
        h.m_177412_();
    }

    // ——— Sequence ———————————————————————————————————————————————————————————————————

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void sequenceLifecycle(GameTestHelper h) {
        ServerPlayer p = fake(h);
        Vec3 at = Vec3.m_82539_(h.m_177449_(new BlockPos(1, 1, 1)));
        p.m_6027_(at.f_82479_, at.f_82480_, at.f_82481_);

        // A one-element array lets the anonymous listener increment a count that the enclosing
        // method can read.
        int[] ended = {0};
        PlayerSequences.Listener l = new PlayerSequences.Listener() {
            @Override
            public void onEnd(ServerPlayer pl, PlayerSequences.Sequence s,
                    PlayerSequences.EndReason r) {
                ended[0]++;
            }
        };

        h.m_246336_(PlayerSequences.start(p, "test", "arena_t", 20, 7, l), "starts");
        // A second start while one is running must return false.
        h.m_246336_(!PlayerSequences.start(p, "test", "arena_t", 20, 7, l),
                "never two at once");

        // Held in place: move away and it snaps back.
        h.m_177306_(3L, () -> {
            // Moves the player 3 along one axis two ticks before the position check.
            p.m_6027_(at.f_82479_ + 3.0, at.f_82480_, at.f_82481_);
            h.m_177306_(2L, () -> {
                // After those two ticks, the player must be back within 0.4 of the start point.
                h.m_246336_(p.m_20182_().m_82554_(at) < 0.4, "held in place");
                h.m_177306_(25L, () -> {
                    // Thirty ticks after the start, exactly one end callback must have fired.
                    h.m_246336_(!PlayerSequences.in(p) && ended[0] == 1,
                            "ended on time, once");
                    // A fight reset ends them too.
                    PlayerSequences.start(p, "test", "arena_t", 100, 7, l);
                    // Ends every sequence in arena "arena_t" with the RESET reason, which must
                    // fire the listener a second time.
                    PlayerSequences.endAllIn("arena_t", PlayerSequences.EndReason.RESET);
                    h.m_246336_(!PlayerSequences.in(p) && ended[0] == 2,
                            "a fight reset ends it");
                    h.m_177412_();
                });
            });
        });
    }

    // ——— BoneProbe ——————————————————————————————————————————————————————————————————

    @GameTest(m_177046_ = "empty")
    public static void boneProbeMatchesRenderer(GameTestHelper h) {
        // root pivot at (0, 24, 0), its child arm 12 below it, in model pixels.
        RigSpec spec = RigSpec.builder("probe_test")
                .bone("root", null, 0, 24, 0)
                .bone("arm", "root", 0, -12, 0)
                .cube(-1, 0, -1, 2, 2, 2, "m")
                .build();
        BoneProbe probe = new BoneProbe(spec);

        // Identity pose: the arm pivot sits at model y = 24-12 = 12 -> 0.75, z = -1.
        Vec3 m = probe.modelPoint("arm", 0, 0, -16, null, 0);
        h.m_246336_(Math.abs(m.f_82480_ - 0.75) < 1.0e-4 && Math.abs(m.f_82481_ + 1.0) < 1.0e-4,
                "model point " + m);

        // World: feet at y=64, yaw 0 — forward is +Z (south), and the model is upright.
        Vec3 w = BoneProbe.toWorld(m, 0, 64, 0, 0f, 1f);
        // The expected height 64.751 is the feet height 64 plus the model point's height 0.751.
        h.m_246336_(Math.abs(w.f_82480_ - 64.751) < 1.0e-3, "height above the feet " + w);
        h.m_246336_(Math.abs(w.f_82481_ - 1.0) < 1.0e-3 && Math.abs(w.f_82479_) < 1.0e-3,
                "forward at yaw 0 is south (+Z) " + w);

        // Yaw 90: forward rotates to -X.
        Vec3 w90 = BoneProbe.toWorld(m, 0, 64, 0, 90f, 1f);
        // At yaw 90, the forward offset of 1 moves from f_82481_ to -1 in f_82479_.
        h.m_246336_(Math.abs(w90.f_82479_ + 1.0) < 1.0e-3 && Math.abs(w90.f_82481_) < 1.0e-3,
                "forward at yaw 90 is west (-X) " + w90);

        // Scale: the same model point lands further out.
        Vec3 w2 = BoneProbe.toWorld(m, 0, 64, 0, 0f, 2f);
        // Scale 2 doubles both offsets: f_82481_ becomes 2.0 and the height becomes 64 + 1.502.
        h.m_246336_(Math.abs(w2.f_82481_ - 2.0) < 1.0e-3
                && Math.abs(w2.f_82480_ - (64 + 0.751 * 2)) < 1.0e-3, "scale 2 doubles the offsets " + w2);
        h.m_177412_();
    }

    // ——— SwarmEntity cap ————————————————————————————————————————————————————————————

    @GameTest(m_177046_ = "empty")
    public static void swarmCap(GameTestHelper h) {
        // No reservation may exceed the cap.
        int a = SwarmEntity.reserve(h.m_177100_(), 30);
        // A reservation is capped by the room left under 48. For example, with 40 alive a request
        // of 30 gets 8.
        h.m_246336_(a == Math.min(30, 48 - SwarmEntity.alive(h.m_177100_())),
                "reserve within the cap");
        // Even a request of 1000 must come back at 48 or fewer.
        h.m_246336_(SwarmEntity.reserve(h.m_177100_(), 1000) <= 48, "never above the cap");
        h.m_177412_();
    }
}
