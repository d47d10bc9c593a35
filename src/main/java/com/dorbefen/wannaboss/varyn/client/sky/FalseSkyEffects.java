package com.dorbefen.wannaboss.varyn.client.sky;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Effects of {@code wannaboss:false_sky}: the sky is {@link FalseSkyRenderer}'s, with dark fog and no clouds. */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public class FalseSkyEffects extends DimensionSpecialEffects {

    public FalseSkyEffects() {
        // NaN cloud height means no cloud layer; no vanilla sky, since renderSky draws it all.
        super(Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, false);
    }

    @Override
    public Vec3 m_5927_(Vec3 fogColor, float brightness) {
        // There is no sun, so brightness is ignored; the fog stays dark blue-black.
        return fogColor.m_82542_(0.15, 0.15, 0.2);
    }

    @Override
    public boolean m_5781_(int x, int z) {
        return false;
    }

    @Override
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack poseStack,
                             Camera camera, Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        FalseSkyRenderer.render(level, ticks, partialTick, poseStack, camera, projectionMatrix);
        return true; // the vanilla sky is skipped
    }

    /** Frees the sky's buffers when the client level is left (dimension change or logout). */
    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_() && FalseSkyRenderer.open()) FalseSkyRenderer.close();
    }
}
