package com.dorbefen.wannaboss.varyn.client;

import com.dorbefen.wannaboss.core.client.cinematic.CinematicDirector;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Legibility inside the fight. During a Varyn scene the local player's
 * name plate is hidden, and the player's own body is hidden only where it
 * would cover the nearest Varyn from the camera.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class VarynSceneView {

    private VarynSceneView() {
    }

    /** True while the current arena belongs to this boss. */
    public static boolean inScene() {
        // A null arena means no scene is active. Varyn arenas are recognised by the "varyn@"
        // prefix.
        String arena = CinematicDirector.activeArena();
        return arena != null && arena.startsWith("varyn@");
    }

    @SubscribeEvent
    public static void onNameTag(RenderNameTagEvent event) {
        // Only the local player's own plate is denied; other players keep theirs.
        if (event.getEntity() == Minecraft.m_91087_().f_91074_ && inScene()) {
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * Cancels the local player's render when their bounding box sits on the
     * line from the camera to the nearest Varyn within 96 blocks.
     */
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.getEntity() != mc.f_91074_ || mc.f_91073_ == null || !inScene()) {
            return;
        }
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        VarynEntity boss = null;
        // Starting at 96² means only a Varyn nearer than 96 blocks can be picked. Squared
        // distances are compared throughout.
        double best = 96.0 * 96.0;
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e instanceof VarynEntity v && v.m_20238_(cam) < best) {
                best = v.m_20238_(cam);
                boss = v;
            }
        }
        if (boss == null) {
            return;
        }
        float pt = event.getPartialTick();
        Vec3 at = boss.m_20318_(pt);
        // The box is grown by 0.25 on each side, so sight lines that only graze the player also
        // hide them.
        AABB body = mc.f_91074_.m_20191_().m_82400_(0.25);
        // Sample points up the boss's body.
        for (double h : new double[]{0.6, 1.4, 2.1, 2.7}) {
            if (body.m_82371_(cam, at.m_82520_(0, h, 0)).isPresent()) {
                event.setCanceled(true);
                return;
            }
        }
    }
}
