package com.dorbefen.wannaboss.gametest;

import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.dev.audit.AuditDummy;
import com.dorbefen.wannaboss.core.dev.audit.Loadout;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;
import com.dorbefen.wannaboss.varyn.entity.VarynFight;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * The damage rules, played by Darth Varyn against four audit dummies.
 *
 * <p>One boss, four players side by side in his arena, one per loadout (A, C, E, F). Each rule
 * is checked against the dummy it concerns.
 */
@GameTestHolder("wannaboss")
@PrefixGameTestTemplate(false)
public final class VarynPowerGameTests {
	private VarynPowerGameTests() {}

	@GameTest(m_177046_ = "empty", m_177043_ = "varyn_power", m_177042_ = 400)
	public static void damageRules(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		BlockPos spot = helper.m_177449_(new BlockPos(1, 1, 1));
		Vec3 stage = new Vec3(spot.m_123341_() + 0.5, spot.m_123342_() + 1.0, spot.m_123343_() + 0.5);

		StringBuilder why = new StringBuilder();
		VarynEntity boss = VarynFight.beginBattle(level, stage, 0f, why);
		// The assertion throws when no battle begins, so boss is non-null from here on.
		helper.m_246336_(boss != null, "his battle begins: " + why);
		boss.devHold = true;
		ArenaInstance arena = boss.arena();
		helper.m_246336_(arena != null, "his battle has an arena");

		// Kept so the finally block can restore it; every section changes the server difficulty.
		Difficulty was = level.m_46791_();
		// Normal is the baseline: the first expected values, and the later Easy/Hard/Peaceful
		// comparisons, are measured against it.
		level.m_7654_().m_129827_(Difficulty.NORMAL, true);
		List<AuditDummy> dummies = new ArrayList<>();
		Loadout[] kits = {Loadout.A, Loadout.C, Loadout.E, Loadout.F};
		for (int i = 0; i < kits.length; i++) {
			AuditDummy dummy = AuditDummy.spawn(level, "rules" + kits[i].name(), kits[i],
					stage.m_82520_(4.0 + i * 1.5, 0.0, 5.0), 180f);
			ArenaManager.get(level).join(level, arena, dummy, false);
			dummies.add(dummy);
		}
		// The order follows kits: index 0 is A, 1 is C, 2 is E, 3 is F. Reordering kits swaps
		// which dummy each rule is checked on.
		AuditDummy bare = dummies.get(0), diamond = dummies.get(1), warded = dummies.get(2), full = dummies.get(3);

		helper.m_177306_(90L, () -> {
			try {
				// --- Heavy blade hit into Protection IV diamond ---
				diamond.fresh();
				boss.hurtPlayer(diamond, 12f, VarynEntity.DMG_BLADE);
				// fresh() is relied on to set health to 20, so damage is read as 20 minus what is
				// left. For example, 10.41 dealt leaves about 9.59.
				float dealt = 20f - diamond.m_21223_();
				near(helper, dealt, 10.41f, 0.2f, "a heavy blow on full Protection IV diamond");

				// --- No armour: his hardest blow is capped at 80 % of the bar, and no hit is lethal from full ---
				bare.fresh();
				boss.hurtPlayer(bare, 16f, VarynEntity.DMG_CURRENT);
				// 16 is 80 % of the 20-point bar.
				near(helper, 20f - bare.m_21223_(), 16f, 0.05f,
						"his hardest blow on no armour is capped at 80 % of the bar");
				helper.m_246336_(bare.m_6084_(), "no blow kills from full health");

				// --- The same heavy blow into absorption hearts: the hearts die first ---
				warded.fresh();
				boss.hurtPlayer(warded, 12f, VarynEntity.DMG_BLADE);
				near(helper, warded.m_6103_(), 0f, 0.01f, "absorption is spent first");
				near(helper, 20f - warded.m_21223_(), 2.24f, 0.2f, "Resistance II (on the extra heart too) and absorption against a heavy blow");

				// --- Active shield blocks a blade cut (light: stops it cold, hurts nothing) ---
				full.fresh();
				full.shield(true, boss.m_20182_());
				boss.hurtPlayer(full, 6f, VarynEntity.DMG_BLADE);
				near(helper, 20f - full.m_21223_(), 0f, 0.01f, "a raised shield stops a blade cut");
				helper.m_246336_(full.m_6117_() && !full.m_36335_().m_41519_(Items.f_42740_),
						"a light cut leaves the shield up");
				// A heavy blow is stopped too, but puts the shield on cooldown.
				boss.hurtPlayer(full, 8f, VarynEntity.DMG_BLADE);
				near(helper, 20f - full.m_21223_(), 0f, 0.01f, "a raised shield stops a heavy blade blow");
				helper.m_246336_(full.m_36335_().m_41519_(Items.f_42740_) && !full.m_6117_(),
						"a heavy blow puts the shield out of use");
				// Clears the cooldown so later sections start with a usable shield.
				full.m_36335_().m_41527_(Items.f_42740_);

				// --- The current ignores a shield ---
				full.fresh();
				full.shield(true, boss.m_20182_());
				boss.hurtPlayer(full, 9f, VarynEntity.DMG_CURRENT);
				// Only checks that some damage got through, not how much.
				helper.m_246336_(full.m_21223_() < 20f, "the current is not stopped by a shield");

				// --- Totem: a lethal blow spends it ---
				full.fresh();
				// At 1.5 health a 12-point blade hit is lethal, so only the totem can keep them
				// alive.
				full.m_21153_(1.5f);
				boss.hurtPlayer(full, 12f, VarynEntity.DMG_BLADE);
				helper.m_246336_(full.m_6084_() && !full.m_21206_().m_150930_(Items.f_42747_),
						"a lethal blow spends the totem and they live");

				// --- Creative immunity ---
				bare.fresh();
				bare.m_143403_(GameType.CREATIVE);
				boss.hurtPlayer(bare, 12f, VarynEntity.DMG_BLADE);
				near(helper, 20f - bare.m_21223_(), 0f, 0.01f, "a creative player takes nothing");
				// Back to survival so the dummy is not left in creative.
				bare.m_143403_(GameType.SURVIVAL);

				// --- Difficulty: Easy < Normal < Hard on the heavy blade, Peaceful as Normal ---
				level.m_7654_().m_129827_(Difficulty.EASY, true);
				diamond.fresh();
				boss.hurtPlayer(diamond, 12f, VarynEntity.DMG_BLADE);
				float easy = 20f - diamond.m_21223_();
				level.m_7654_().m_129827_(Difficulty.HARD, true);
				diamond.fresh();
				boss.hurtPlayer(diamond, 12f, VarynEntity.DMG_BLADE);
				float hard = 20f - diamond.m_21223_();
				// dealt, the Normal reading from the first section, is the reference; each side
				// must differ from it by more than 0.5.
				helper.m_246336_(easy < dealt - 0.5f && hard > dealt + 0.5f,
						"Easy " + easy + " < Normal " + dealt + " < Hard " + hard);
				level.m_7654_().m_129827_(Difficulty.PEACEFUL, true);
				diamond.fresh();
				boss.hurtPlayer(diamond, 12f, VarynEntity.DMG_BLADE);
				near(helper, 20f - diamond.m_21223_(), dealt, 0.2f, "Peaceful is as Normal");
			} finally {
				level.m_7654_().m_129827_(was, true);
				for (AuditDummy dummy : dummies) dummy.leave();
				ArenaManager.get(level).reset(level, arena, "test over");
			}
			helper.m_177412_();
		});
	}

	/**
	 * Passes when the gap is at most within. For example, got 10.5 against want 10.41 ± 0.2
	 * passes.
	 */
	private static void near(GameTestHelper helper, float got, float want, float within, String what) {
		helper.m_246336_(Math.abs(got - want) <= within, what + ": " + got + " (expected " + want + " \u00b1 " + within + ")");
	}

}
