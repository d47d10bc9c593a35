/*
 * Draws a beacon beam above each Seam Altar whose level is set, picking its colour and width from
 * the altar's state. A held lantern takes precedence over the dimmed state, and the renderer keeps
 * the beam drawn whatever the camera's distance or view.
 */
package com.dorbefen.wannaboss.nyx.client;

import com.dorbefen.wannaboss.nyx.block.SeamAltarBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.Vec3;

/**
 * The Seam Altar draws a beacon beam. Colour and size say which stage of the ritual it is in.
 */
public class SeamAltarRenderer implements BlockEntityRenderer<SeamAltarBlockEntity> {
	private static final float[] SILVER = {0.8f, 0.84f, 1.0f};
	private static final float[] BRIGHT = {0.95f, 0.97f, 1.0f};
	private static final float[] DIM = {0.32f, 0.32f, 0.45f};

	public SeamAltarRenderer(BlockEntityRendererProvider.Context context) {}

	@Override
	public void m_6922_(SeamAltarBlockEntity be, float partialTick, PoseStack pose,
					   MultiBufferSource buffers, int light, int overlay) {
		// With no level there is no game time to animate the beam, so nothing is drawn.
		if (be.m_58904_() == null) return;
		float[] col = be.holdsLantern() ? BRIGHT : be.dimmed() ? DIM : SILVER;
		// The same precedence as the colour, so width and colour always agree; the outer glow is
		// 1.6 times the core, for example 0.22 becomes 0.352 with a lantern.
		float radius = be.holdsLantern() ? 0.22f : be.dimmed() ? 0.08f : 0.14f;
		// A tall beam, 320 blocks, so it reads from far off.
		BeaconRenderer.m_112184_(pose, buffers, BeaconRenderer.f_112102_, partialTick,
				1.0f, be.m_58904_().m_46467_(), 1, 320, col, radius, radius * 1.6f);
	}

	@Override
	public boolean m_5932_(SeamAltarBlockEntity be) {
		// Always true, so the beam is drawn even when the altar block itself is off screen.
		return true;
	}

	@Override
	public int m_142163_() {
		// Distance, in blocks, within which the altar's beam is drawn.
		return 256;
	}

	@Override
	public boolean m_142756_(SeamAltarBlockEntity be, Vec3 cam) {
		// Never culls, so the 320-block beam is not clipped by the altar's own bounds.
		return true;
	}
}
