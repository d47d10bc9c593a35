/*
 * Game tests for the Varyn boss's items, rewards and combat rules. The Verdict's light and
 * rekindling tier are checked through its main-hand attack damage, and the anvil rule by posting
 * Forge anvil events and reading the output and cost they come back with. Reward rolls use a fixed
 * seed, and one tag shared across rolls shows the state that carries from one victory to the next.
 * Other tests cover the reward entity and the remains store, the weight's chip curve and break
 * count, and the full-raiment damage reaction. Each test builds its own stacks or fake players, so
 * no test depends on another.
 */
package com.dorbefen.wannaboss.gametest;

import com.dorbefen.wannaboss.core.realm.RemainsStore;
import com.dorbefen.wannaboss.varyn.ai.VarynWeight;
import com.dorbefen.wannaboss.varyn.block.VarynBlocks;
import com.dorbefen.wannaboss.varyn.entity.VarynRewardEntity;
import com.dorbefen.wannaboss.varyn.entity.VarynRewards;
import com.dorbefen.wannaboss.varyn.item.LumeArmorItem;
import com.dorbefen.wannaboss.varyn.item.VarynItems;
import com.dorbefen.wannaboss.varyn.item.VerdictItem;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyRealm;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * What must not bend:
 *
 * <ul>
 *   <li><b>The Verdict's light</b> — checked through its damage: lit cuts
 *       harder, each rekindling adds one more point, and the tier clamps;</li>
 *   <li><b>The anvil</b> — the first rekindling takes one Dead-World Shard,
 *       the second two, and the work leaves the blade whole; nothing goes
 *       beyond III;</li>
 *   <li><b>The rewards</b> — the first victory gives Verdict, Book and Mask,
 *       each raiment piece comes exactly once in seven victories, and the
 *       Seed is a rare thing;</li>
 *   <li><b>The keepsake</b> — kept the moment it's won, taken by its owner
 *       and by nobody else;</li>
 *   <li><b>The weight</b> — chipped a little, broken slowly;</li>
 *   <li><b>The Last Lamp</b> — at full raiment a heavy blow lights it and
 *       puts the mantle on cooldown.</li>
 * </ul>
 */
@GameTestHolder("wannaboss")
@PrefixGameTestTemplate(false)
public final class VarynGameTests {
    private VarynGameTests() {}

    /**
     * Random UUIDs and name suffixes give each call its own profile, so the owner and the other
     * player in one test are separate players.
     */
    private static FakePlayer player(GameTestHelper h) {
        return FakePlayerFactory.get(h.m_177100_(), new GameProfile(
                UUID.randomUUID(), "wb-varyn-" + Integer.toHexString(h.m_177100_().f_46441_.m_188502_())));
    }

    /**
     * Adds up every main-hand attack-damage modifier amount on the stack; the base attribute value
     * is not included, so only differences between results mean anything.
     */
    private static double damage(ItemStack s) {
        double sum = 0;
        for (AttributeModifier m : s.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) {
            sum += m.m_22218_();
        }
        return sum;
    }

    @GameTest(m_177046_ = "empty")
    public static void verdictLight(GameTestHelper h) {
        ItemStack v = new ItemStack(VarynItems.VERDICT.get());
        h.m_246336_(!VerdictItem.lit(v) && VerdictItem.tier(v) == 0, "a new Verdict is unlit and unrekindled");
        double unlit = damage(v);
        VerdictItem.setLit(v, true);
        double lit = damage(v);
        // Lighting must add at least 6.9 modifier points over the unlit blade.
        h.m_246336_(lit - unlit >= 6.9, "lit it cuts (" + unlit + " → " + lit + ")");
        // Built from the lit blade, so the expected value is the lit damage plus exactly one point
        // per tier: 3 tiers means lit + 3.0, within 1e-6.
        double gold = damage(VerdictItem.withTier(v.m_41777_(), 3));
        h.m_246336_(Math.abs(gold - lit - 3.0) < 1e-6, "three rekindlings, three points (" + lit + " → " + gold + ")");
        // Out-of-range tiers are clamped on both ends: 9 reads back as 3 and -1 as 0.
        h.m_246336_(VerdictItem.tier(VerdictItem.withTier(v.m_41777_(), 9)) == 3
                && VerdictItem.tier(VerdictItem.withTier(v.m_41777_(), -1)) == 0, "the tier clamps");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void verdictAnvil(GameTestHelper h) {
        FakePlayer p = player(h);

        ItemStack v = new ItemStack(VarynItems.VERDICT.get());
        // The blade starts worn so that a damage value of 0 on the output shows that the
        // rekindling also mends it.
        v.m_41721_(400);
        AnvilUpdateEvent one = new AnvilUpdateEvent(v, new ItemStack(VarynItems.DEAD_WORLD_SHARD.get(), 1), "", 0, p);
        // Posting runs the registered anvil handlers, which fill in the event's output and
        // material cost; the checks read them back afterwards.
        MinecraftForge.EVENT_BUS.post(one);
        h.m_246336_(VerdictItem.tier(one.getOutput()) == 1 && one.getOutput().m_41773_() == 0
                && one.getMaterialCost() == 1, "one shard: rekindled once, whole");

        ItemStack t1 = VerdictItem.withTier(new ItemStack(VarynItems.VERDICT.get()), 1);
        AnvilUpdateEvent few = new AnvilUpdateEvent(t1, new ItemStack(VarynItems.DEAD_WORLD_SHARD.get(), 1), "", 0, p);
        MinecraftForge.EVENT_BUS.post(few);
        // A tier-1 blade with only one shard gets an empty output: the second tier costs two.
        h.m_246336_(few.getOutput().m_41619_(), "the second rekindling needs two shards");

        AnvilUpdateEvent two = new AnvilUpdateEvent(t1, new ItemStack(VarynItems.DEAD_WORLD_SHARD.get(), 5), "", 0, p);
        MinecraftForge.EVENT_BUS.post(two);
        // Five shards are offered but the cost is 2, so only the shards the tier needs are spent.
        h.m_246336_(VerdictItem.tier(two.getOutput()) == 2 && two.getMaterialCost() == 2,
                "two shards: rekindled twice, two spent");

        ItemStack t3 = VerdictItem.withTier(new ItemStack(VarynItems.VERDICT.get()), 3);
        AnvilUpdateEvent beyond = new AnvilUpdateEvent(t3, new ItemStack(VarynItems.DEAD_WORLD_SHARD.get(), 64), "", 0, p);
        MinecraftForge.EVENT_BUS.post(beyond);
        // Even 64 shards give nothing at tier 3, the cap.
        h.m_246336_(beyond.getOutput().m_41619_(), "nothing beyond III");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void rewardRolls(GameTestHelper h) {
        // A fixed seed makes every roll below repeat exactly from run to run.
        RandomSource r = RandomSource.m_216335_(42L);

        List<ItemStack> first = VarynRewards.roll(true, new CompoundTag(), r);
        h.m_246336_(has(first, VarynItems.VERDICT.get()) && has(first, VarynItems.BOOK_OF_ENDINGS.get())
                && has(first, VarynBlocks.CRACKED_MASK.get().m_5456_()),
                "first victory: Verdict, Book, Mask (" + first + ")");

        // One tag shared by all seven rolls; the roller keeps state in it between victories, which
        // the once-each check relies on.
        CompoundTag d = new CompoundTag();
        Item[] pieces = {VarynItems.SNUFFER_GAUNTLET.get(), VarynItems.LUME_HOOD.get(),
                VarynItems.LUME_MANTLE.get(), VarynItems.LUME_GREAVES.get(), VarynItems.LUME_TREADS.get()};
        int[] got = new int[pieces.length];
        for (int i = 0; i < 7; i++) {
            List<ItemStack> items = VarynRewards.roll(false, d, r);
            int shards = 0;
            for (ItemStack s : items) {
                if (s.m_150930_(VarynItems.DEAD_WORLD_SHARD.get())) shards += s.m_41613_();
                for (int k = 0; k < pieces.length; k++) {
                    if (s.m_150930_(pieces[k])) got[k]++;
                }
            }
            // Every non-first victory must give between 2 and 4 shards in total, summed across all
            // the stacks it returns.
            h.m_246336_(shards >= 2 && shards <= 4, "2–4 shards (got " + shards + ")");
        }
        for (int k = 0; k < pieces.length; k++) {
            h.m_246336_(got[k] == 1, pieces[k] + " given exactly once in seven victories (" + got[k] + ")");
        }

        // Each roll gets a fresh tag, so no carried state skews the rate; with n = 3000 the bounds
        // are more than 60 and fewer than 195 Seeds.
        int seeds = 0, n = 3000;
        for (int i = 0; i < n; i++) {
            if (has(VarynRewards.roll(false, new CompoundTag(), r), VarynBlocks.SEED_OF_A_NEW_STAR.get().m_5456_())) {
                seeds++;
            }
        }
        h.m_246336_(seeds > n * 0.02 && seeds < n * 0.065, "about 4 % Seeds (" + seeds + "/" + n + ")");
        h.m_177412_();
    }

    private static boolean has(List<ItemStack> items, Item item) {
        for (ItemStack s : items) if (s.m_150930_(item)) return true;
        return false;
    }

    @GameTest(m_177046_ = "empty")
    public static void rewardOwnerOnly(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        FakePlayer owner = player(h);
        FakePlayer other = player(h);
        // The store is fetched from the server and checked for the same owner UUID, realm id and
        // key 7 that the spawn call uses.
        RemainsStore store = RemainsStore.get(level.m_7654_());
        Vec3 at = Vec3.m_82539_(h.m_177449_(new BlockPos(1, 1, 1)));

        VarynRewardEntity e = VarynRewardEntity.spawn(level, at, owner, 7, List.of(
                new ItemStack(VarynItems.VERDICT.get()), new ItemStack(VarynItems.DEAD_WORLD_SHARD.get(), 3)));
        h.m_246336_(e != null, "the reward appears");
        h.m_246336_(store.hasIn(owner.m_20148_(), FalseSkyRealm.INSTANCE.id(), 7),
                "and is kept for its owner at once");

        // An interaction by a player who is not the owner must leave the entity in place.
        e.m_6096_(other, InteractionHand.MAIN_HAND);
        h.m_246336_(!e.m_213877_(), "someone else can't take it");

        e.m_6096_(owner, InteractionHand.MAIN_HAND);
        h.m_246336_(e.m_213877_(), "its owner takes it");
        h.m_246336_(owner.m_150109_().m_36063_(new ItemStack(VarynItems.VERDICT.get())),
                "the Verdict is the owner's now");
        h.m_246336_(owner.m_150109_().m_18947_(VarynItems.DEAD_WORLD_SHARD.get()) == 3,
                "with the shards");
        // Taking the reward clears its store entry, so it cannot be handed out a second time
        // later.
        h.m_246336_(!store.hasIn(owner.m_20148_(), FalseSkyRealm.INSTANCE.id(), 7),
                "and the store no longer keeps it (no duplicate later)");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void poiseChip(GameTestHelper h) {
        // Light blows are not reduced: chip(4) is 4 and chip(8) is 8.
        h.m_246336_(VarynWeight.chip(4) == 4 && VarynWeight.chip(8) == 8, "light blows chip in full");

        // A 30-damage blow chips about 18.
        float big = VarynWeight.chip(30);
        // Heavy blows are reduced: 30 damage must chip more than 17 and less than 18.5.
        h.m_246336_(big > 17 && big < 18.5f, "a 30-damage blow chips about 18 (" + big + ")");

        // Monotone across every damage, and never more than the damage itself.
        float prev = 0;
        // For each damage from 1 to 100 the chip must be strictly above the previous one and never
        // above the damage.
        for (int d = 1; d <= 100; d++) {
            float c = VarynWeight.chip(d);
            h.m_246336_(c > prev && c <= d, "the chip grows with the blow and never exceeds it (" + d + " -> " + c + ")");
            prev = c;
        }

        // And the count: 8-damage blows, 10 ticks apart, until he breaks.
        VarynWeight w = new VarynWeight();
        int blows = 0;
        long now = 1000;
        // hit returns true on the blow that breaks him, so the loop counts the blows before that
        // one; the cap of 100 stops a weight that never breaks, and each blow is 10 ticks after
        // the last.
        while (!w.hit(8, false, false, now) && blows < 100) { blows++; now += 10; }
        // blows + 1 adds the breaking blow to the count.
        h.m_246336_(blows + 1 >= 20, "a netherite sword needs twenty or more blows to break him alone (" + (blows + 1) + ")");
        // Five ticks after the break, even a 50-damage blow must report false.
        h.m_246336_(!w.hit(50, false, false, now + 5), "broken, he takes no more chip");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "empty")
    public static void lastLamp(GameTestHelper h) {
        FakePlayer p = player(h);
        // All four lume pieces go in their own slots; fullSet must see the whole set before the
        // damage event is posted.
        p.m_8061_(EquipmentSlot.HEAD, new ItemStack(VarynItems.LUME_HOOD.get()));
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(VarynItems.LUME_MANTLE.get()));
        p.m_8061_(EquipmentSlot.LEGS, new ItemStack(VarynItems.LUME_GREAVES.get()));
        p.m_8061_(EquipmentSlot.FEET, new ItemStack(VarynItems.LUME_TREADS.get()));
        h.m_246336_(LumeArmorItem.fullSet(p), "the whole raiment is worn");

        // Full health first, so a blow of 0.85 × max health (17 at 20 max) is heavy yet not
        // lethal.
        p.m_21153_(p.m_21233_());
        MinecraftForge.EVENT_BUS.post(new LivingDamageEvent(
                p, p.m_269291_().m_269264_(), p.m_21233_() * 0.85f));
        // Both effects must be present after the one damage event.
        h.m_246336_(p.m_21023_(MobEffects.f_19606_) && p.m_21023_(MobEffects.f_19605_), "the Last Lamp lit");
        // The Last Lamp's rest is read as a cooldown on the mantle item.
        h.m_246336_(p.m_36335_().m_41519_(VarynItems.LUME_MANTLE.get()), "and rests (the mantle shows it)");
        h.m_177412_();
    }
}
