package com.dorbefen.wannaboss.gametest;

import com.dorbefen.wannaboss.core.dev.audit.AuditRun;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * The damage audit, as a GameTest.
 *
 * <p>It runs only when the {@code wannaboss.audit} property holds a number; without it (or with
 * {@code false}) the test succeeds at once, so it is safe to leave in the default GameTest set.
 * {@code wannaboss.audit.strict=true} adds the hard guard on Darth Varyn's damage per blow
 * against loadout C.
 */
@GameTestHolder("wannaboss")
@PrefixGameTestTemplate(false)
public final class DamageAuditGameTests {
	private DamageAuditGameTests() {}

	@GameTest(m_177046_ = "empty", m_177043_ = "zz_audit", m_177042_ = 180_000)
	public static void damageAudit(GameTestHelper helper) {
		String mode = System.getProperty("wannaboss.audit", "");
		if (mode.isBlank() || mode.equals("false")) { helper.m_177412_(); return; }
		// Any value other than blank or "false" must parse as an int seed after trimming, so
		// "true" or any non-number throws NumberFormatException and fails the test.
		int seed = Integer.parseInt(mode.trim());

		AuditRun run = AuditRun.start(helper.m_177100_(), new BlockPos(20_000, 120, 20_000), seed);
		helper.m_177425_().m_177552_(() -> {
					// This step throws until the run is done, so it is retried until done() turns
					// true or the 180_000-tick timeout ends the test.
					if (!run.done()) throw new GameTestAssertException("auditing");
				})
				.m_177562_(() -> {
					if (run.failure() != null) {
						throw new GameTestAssertException("audit failed: " + run.failure());
					}
					// The guard never fails the test unless asked to.
					boolean strict = Boolean.getBoolean("wannaboss.audit.strict");
					if (strict && !run.guardPassed()) {
						throw new GameTestAssertException(
								"guard failed: Darth Varyn's damage per blow against loadout C is "
										+ run.guardRatio() + " of the strongest other boss's");
					}
				})
				.m_177543_();
	}
}
