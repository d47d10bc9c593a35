/*
 * Gametests for Itaru's features, each building what it needs directly in the test level and
 * finishing within the same call, with no scheduled ticks. A test drives one piece of the feature,
 * either through its static helpers, by posting a Forge anvil event, or by calling an entity's
 * interaction with a fake player, then checks the result against the expectation in its message
 * and succeeds at the end. The tests share no state beyond the level, its ArenaManager and the
 * fake players from player(h), so they can run in any order.
 */
package com.dorbefen.wannaboss.gametest;

import com.dorbefen.wannaboss.core.arena.ArenaDef;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.itaru.ai.IllusionPath;
import com.dorbefen.wannaboss.itaru.entity.HideoutCrowEntity;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntities;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;
import com.dorbefen.wannaboss.itaru.entity.ItaruRewardEntity;
import com.dorbefen.wannaboss.itaru.item.ItaruItems;
import com.dorbefen.wannaboss.itaru.item.TotsukaBladeItem;
import com.dorbefen.wannaboss.itaru.item.VeilOfAsh;
import com.dorbefen.wannaboss.itaru.ritual.ItaruRewards;
import com.dorbefen.wannaboss.itaru.ritual.ItaruRitual;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Itaru: the illusion path, the Totsuka blade and its awakening at the anvil, the
 * reward rolls and the reward's owner, the crow's feather, the altar during a fight
 * and the Veil of Ash.
 */
@GameTestHolder("wannaboss")
@PrefixGameTestTemplate(false)
public final class ItaruGameTests {
    private ItaruGameTests() { }

    /**
     * Each call builds a new GameProfile with a random UUID and a name ending in a hex number from
     * the level's random source. Two calls in one test therefore give two separate fake players,
     * which rewardOwnerOnly needs for its owner and its other player.
     */
    private static FakePlayer player(final GameTestHelper h) {
        return FakePlayerFactory.get(h.m_177100_(),
                new GameProfile(UUID.randomUUID(),
                        "wb-itaru-" + Integer.toHexString(h.m_177100_().f_46441_.m_188502_())));
    }

    @GameTest(m_177046_ = "empty")
    public static void illusionPath(final GameTestHelper h) {
        // A fixed seed makes the values passed to IllusionPath.seed the same on every run, so a
        // failure can be reproduced.
        var r = RandomSource.m_216335_(7L);
        // The yaws cover a whole number, a fraction that rounds down, a value just under a full
        // turn and a negative one that has to wrap around.
        for (float yaw : new float[] {0f, 45.4f, 123f, 359f, -90f}) {
            int seed = IllusionPath.seed(r.m_188502_(), yaw);
            // the seed keeps the start yaw, rounded to a whole degree
            float base = IllusionPath.baseYaw(seed);
            // Rounds the yaw and maps it into 0 to 359. For example, -90 rounds to -90, -90 % 360
            // is -90, adding 360 gives 270, and 270 % 360 stays 270. 45.4 becomes 45.
            float want = ((Math.round(yaw) % 360) + 360) % 360;
            // A tolerance of one degree leaves room for rounding inside baseYaw.
            h.m_246336_(Math.abs(base - want) <= 1f,
                    "seed keeps the start yaw " + yaw + " (got " + base + ")");

            // looking along the white crow's path counts, looking the other way doesn't
            var dir = IllusionPath.whiteDir(seed, 40f);
            // The same spread of 40 is passed to whiteDir and onWhite, so the direction is judged
            // by the rule that produced it.
            h.m_246336_(IllusionPath.onWhite(dir, seed, 40f),
                    "looking along the white crow's path counts");
            // The same direction reversed must fall outside the white path.
            h.m_246336_(!IllusionPath.onWhite(dir.m_82490_(-1), seed, 40f),
                    "looking away doesn't");
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void bladeAwakening(final GameTestHelper h) {
        // Each awakening below is applied to a copy, so this stack stays the dormant baseline used
        // for d0.
        var blade = new ItemStack(ItaruItems.TOTSUKA_BLADE.get());

        h.m_246336_(TotsukaBladeItem.awakening(blade) == 0, "a new blade is dormant");
        // 7 lies above the top level and -2 lies below dormant, so both results show clamping
        // rather than the value stored as given.
        h.m_246336_(TotsukaBladeItem.awakening(
                TotsukaBladeItem.withAwakening(blade.m_41777_(), 7)) == 3, "awakening clamps at III");
        h.m_246336_(TotsukaBladeItem.awakening(
                TotsukaBladeItem.withAwakening(blade.m_41777_(), -2)) == 0, "and at dormant");

        double d0 = damage(blade);
        double d3 = damage(TotsukaBladeItem.withAwakening(blade.m_41777_(), 3));
        // Level III must add exactly 3.0 over dormant. The 1e-6 tolerance absorbs floating-point
        // error in the summed modifiers.
        h.m_246336_(Math.abs(d3 - d0 - 3.0) < 1e-6,
                "fully awake hits 3 harder (" + d0 + " → " + d3 + ")");

        // awake, the seal binds longer and the abilities rest less
        h.m_246336_(TotsukaBladeItem.sealTicks(3) > TotsukaBladeItem.sealTicks(0),
                "the seal binds longer");
        h.m_246336_(TotsukaBladeItem.sealCooldown(3) < TotsukaBladeItem.sealCooldown(0),
                "and rests less");
        h.m_246336_(TotsukaBladeItem.yataCooldown(3) < TotsukaBladeItem.yataCooldown(0),
                "Yata rests less");
        h.m_177412_();
    }

    /**
     * Adds up the amounts of every main-hand modifier the stack gives for this attribute, whatever
     * the modifier's operation. The result is the stack's own bonus, not the final damage a hit
     * deals.
     */
    private static double damage(ItemStack s) {
        double sum = 0;
        for (AttributeModifier m : s.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) {
            sum += m.m_22218_();
        }
        return sum;
    }

    // ── The anvil: four embers make the rise, three only mend the steel ──────────────────

    @GameTest(m_177046_ = "empty")
    public static void anvilAwakening(final GameTestHelper h) {
        // The anvil event carries a player, so one is made even though no anvil block or menu is
        // used.
        FakePlayer p = player(h);

        ItemStack blade = new ItemStack(ItaruItems.TOTSUKA_BLADE.get());
        blade.m_41721_(300);     // a worn blade, so it has to be repaired as well
        // The event is posted straight to the bus. The mod's listener is expected to fill in the
        // output and the material cost, with an empty rename and a starting cost of 0.
        var event = new AnvilUpdateEvent(blade,
                new ItemStack(ItaruItems.CRIMSON_EMBER.get(), 4), "", 0, p);
        MinecraftForge.EVENT_BUS.post(event);

        h.m_246336_(TotsukaBladeItem.awakening(event.getOutput()) == 1, "four embers: awakening I");
        // Zero damage on the output means the worn blade came back fully repaired. A material cost
        // of 4 means the whole ember stack is used up.
        h.m_246336_(event.getOutput().m_41773_() == 0 && event.getMaterialCost() == 4,
                "repaired, four embers spent");

        // three embers: no awakening
        var three = new AnvilUpdateEvent(blade,
                new ItemStack(ItaruItems.CRIMSON_EMBER.get(), 3), "", 0, p);
        MinecraftForge.EVENT_BUS.post(three);
        h.m_246336_(three.getOutput().m_41619_(),
                "three embers: no awakening (a plain repair is the anvil's own)");

        // and there is nothing beyond fully awake
        var full = TotsukaBladeItem.withAwakening(
                new ItemStack(ItaruItems.TOTSUKA_BLADE.get()), 3);
        // A blade already at III with four embers must produce no output.
        var nothing = new AnvilUpdateEvent(full,
                new ItemStack(ItaruItems.CRIMSON_EMBER.get(), 4), "", 0, p);
        MinecraftForge.EVENT_BUS.post(nothing);
        h.m_246336_(nothing.getOutput().m_41619_(), "nothing beyond fully awake");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void rewardRolls(final GameTestHelper h) {
        // A fixed seed makes the frequency checks below deterministic, so the bounds cannot fail
        // by chance on one run and pass on the next.
        var r = RandomSource.m_216335_(99L);

        // the first kill always gives the blade
        for (int i = 0; i < 50; i++) {
            // Fifty first-kill rolls must each include the blade.
            h.m_246336_(has(ItaruRewards.roll(true, r),
                    ItaruItems.TOTSUKA_BLADE.get().m_7968_()),
                    "first kill: the blade");
        }

        // after that: 2–4 embers each time, about one blade in ten and about 6 % discs
        int blades = 0, discs = 0, n = 4_000;
        // Embers are summed over every matching stack, so a split stack still counts in full.
        // Blades and discs are counted per stack.
        for (int i = 0; i < n; i++) {
            List<ItemStack> items = ItaruRewards.roll(false, r);
            int embers = 0;
            for (ItemStack s : items) {
                if (s.m_150930_(ItaruItems.CRIMSON_EMBER.get())) embers += s.m_41613_();
                if (s.m_150930_(ItaruItems.TOTSUKA_BLADE.get())) blades++;
                if (s.m_150930_(ItaruItems.MUSIC_DISC_REQUIEM.get())) discs++;
            }
            h.m_246336_(embers >= 2 && embers <= 4, "2–4 embers (got " + embers + ")");
        }
        // With n = 4000, blades must fall strictly between 280 and 520, and discs between 140 and
        // 340.
        h.m_246336_(blades > n * 0.07 && blades < n * 0.13,
                "about one blade in ten (" + blades + "/" + n + ")");
        h.m_246336_(discs > n * 0.035 && discs < n * 0.085,
                "about 6 % discs (" + discs + "/" + n + ")");
        h.m_177412_();
    }

    /**
     * Matches by item alone; count and tags are ignored.
     */
    private static boolean has(List<ItemStack> items, ItemStack like) {
        for (ItemStack s : items) if (s.m_150930_(like.m_41720_())) return true;
        return false;
    }

    // ── The reward: only its owner can take it ───────────────────────────────────────────

    @GameTest(m_177046_ = "empty")
    public static void rewardOwnerOnly(final GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        FakePlayer owner = player(h);
        FakePlayer other = player(h);

        // Uses the centre of the block one step in from the structure's corner.
        var at = Vec3.m_82539_(h.m_177449_(new BlockPos(1, 1, 1)));
        ItaruRewardEntity e = ItaruRewardEntity.spawn(level, at, owner,
                List.of(new ItemStack(ItaruItems.TOTSUKA_BLADE.get()),
                        new ItemStack(ItaruItems.CRIMSON_EMBER.get(), 3)));
        h.m_246336_(e != null, "the reward appears");

        // The other player is tried first, so the reward is still present to test refusal.
        e.m_6096_(other, InteractionHand.MAIN_HAND);
        h.m_246336_(!e.m_213877_(), "someone else can't take it");

        // The owner's interaction must remove the entity and hand over its items.
        e.m_6096_(owner, InteractionHand.MAIN_HAND);
        h.m_246336_(e.m_213877_(), "its owner takes it");

        // The owner's inventory must hold the blade and exactly the three embers.
        h.m_246336_(owner.m_150109_().m_36063_(
                new ItemStack(ItaruItems.TOTSUKA_BLADE.get())),
                "the blade is the owner's now");
        h.m_246336_(owner.m_150109_().m_18947_(ItaruItems.CRIMSON_EMBER.get()) == 3,
                "with the embers");
        h.m_177412_();
    }

    // ── The crow: one feather for a wart, then no more that day ──────────────────────────

    @GameTest(m_177046_ = "empty")
    public static void crowFeather(final GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        HideoutCrowEntity crow = ItaruEntities.HIDEOUT_CROW.get().m_20615_(level);
        h.m_246336_(crow != null, "a crow");
        var at = Vec3.m_82539_(h.m_177449_(new BlockPos(1, 1, 1)));
        crow.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0f, 0f);
        // The crow's home is set at its spawn point, so it starts out already at home.
        crow.setHome(at.f_82479_, at.f_82480_, at.f_82481_, 0f);
        level.m_7967_(crow);

        FakePlayer p = player(h);
        // The player stands two blocks away along z with yaw 180, facing the crow, and holds four
        // of the item the crow takes.
        p.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_ + 2, 180f, 0f);
        p.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(Items.f_42588_, 4));
        crow.m_6096_(p, InteractionHand.MAIN_HAND);

        // An 8-block cube around the crow catches the dropped feather.
        var around = new AABB(at, at).m_82400_(4);
        int feathers = level.m_6443_(ItemEntity.class,
                around, i -> i.m_32055_().m_150930_(ItaruItems.CROW_FEATHER.get())).size();
        h.m_246336_(feathers == 1, "one feather (got " + feathers + ")");
        // One item was taken from the held stack, leaving 4 − 1 = 3.
        h.m_246336_(p.m_21205_().m_41613_() == 3, "one wart eaten");

        // and not another the same day
        crow.m_6096_(p, InteractionHand.MAIN_HAND);
        int again = level.m_6443_(ItemEntity.class,
                around, i -> i.m_32055_().m_150930_(ItaruItems.CROW_FEATHER.get())).size();
        // After a second interaction on the same day, the feather count must still be one and the
        // stack still three.
        h.m_246336_(again == 1 && p.m_21205_().m_41613_() == 3, "nothing more today");
        h.m_177412_();
    }

    // ── The altar listens to a dormant arena, refuses during a fight, listens after a reset

    @GameTest(m_177046_ = "empty")
    public static void altarRefusesDuringFight(final GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        var def = new ArenaDef(ItaruEntity.TYPE, h.m_177449_(new BlockPos(1, 0, 1)),
                26, 34, 0f);
        var m = ArenaManager.get(level);
        // getOrCreate registers the arena without starting a fight, so it begins dormant.
        ArenaInstance a = m.getOrCreate(def);

        // A null from resting means the altar accepts a ritual.
        h.m_246336_(ItaruRitual.resting(level, a) == null, "a dormant arena: the altar listens");

        ArmorStand stand = EntityType.f_20529_.m_20615_(level);
        h.m_246336_(stand != null, "a stand-in boss");
        // Beginning a fight in the arena with an armor stand as its entity is enough to make
        // resting refuse.
        m.begin(level, a, stand);
        h.m_246336_(ItaruRitual.resting(level, a) != null, "sealed: refused");

        m.reset(level, a, "test");
        // The check runs immediately after the reset, so no cooldown may follow a reset.
        h.m_246336_(ItaruRitual.resting(level, a) == null, "after a reset: listens again (no cooldown)");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void veilOfAsh(final GameTestHelper h) {
        FakePlayer p = player(h);
        h.m_246336_(!VeilOfAsh.active(p), "no veil at first");
        // The veil is checked straight after it is activated and then cleared well before the 160
        // could run out, so the test never depends on it expiring.
        VeilOfAsh.activate(p, 160);
        h.m_246336_(VeilOfAsh.active(p), "the veil is up");
        VeilOfAsh.clear(p);
        h.m_246336_(!VeilOfAsh.active(p), "and cleared");
        h.m_177412_();
    }
}
