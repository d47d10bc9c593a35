/*
 * Ties the Nyx items into the client. init registers two item model properties and then the named
 * particle effects. ModBus registers the spawn egg tint and the seam altar block-entity renderer.
 * ForgeBus sheds motes around nearby players in the full regalia set on every third game tick.
 * openHymnal stands alone and shows the hymnal book screen when called. The two properties read
 * item state each time a model is evaluated, and the effects are later looked up by the string
 * keys they are registered under.
 */
package com.dorbefen.wannaboss.nyx.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.client.fx.Fx;
import com.dorbefen.wannaboss.core.client.fx.FxEffects;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.nyx.block.NyxBlocks;
import com.dorbefen.wannaboss.nyx.item.NyxItems;
import com.dorbefen.wannaboss.nyx.item.RegaliaArmorItem;
import com.dorbefen.wannaboss.nyx.item.StarwardCompassItem;
import com.dorbefen.wannaboss.nyx.item.VigilLanternItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.renderer.item.CompassItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client side of the Nyx items: the starward compass points at its target while in the target's
 * dimension, the vigil lantern shows a kindled state, the hymnal opens as a book, and the item
 * effects are registered here.
 */
public final class NyxItemClient {
    private NyxItemClient() {}

    public static void init() {
        // The lambda returns the stored target only while it is in the viewing level's dimension.
        // Returning null makes the compass function treat the stack as having no target, so the
        // needle does not point anywhere.
        ItemProperties.register(NyxItems.STARWARD_COMPASS.get(), ResourceLocation.withDefaultNamespace("angle"),
                new CompassItemPropertyFunction((level, stack, holder) -> {
                    GlobalPos pos = StarwardCompassItem.target(stack);
                    if (pos == null || pos.m_122640_() != level.m_46472_()) return null;
                    return pos;
                }));
        // Reports 1 when kindled and 0 otherwise, so a model override can switch textures on this
        // value.
        ItemProperties.register(NyxItems.VIGIL_LANTERN.get(), WannabeBosses.id("kindled"),
                (stack, level, entity, seed) -> VigilLanternItem.isKindled(stack) ? 1f : 0f);
        effects();
    }

    /**
     * Opens the hymnal: a nine-page book whose pages come from the language file.
     */
    public static void openHymnal() {
        // Page indices passed in are zero-based, so page i reads key "page" + (i + 1). For
        // example, i = 0 reads hymnal.page1 and i = 8 reads hymnal.page9, matching the count of 9.
        Minecraft.m_91087_().m_91152_(new BookViewScreen(new BookViewScreen.BookAccess() {
            @Override public int m_5732_() { return 9; }

            @Override public FormattedText m_7303_(int i) {
                return Component.m_237115_("book.wannaboss.hymnal.page" + (i + 1));
            }
        }));
    }

    private static void effects() {
        // the crescent wave: three smear crescents stepping out along the facing
        FxEffects.register("nyx:crescent_wave", p -> {
            // p.a() is taken as a yaw in degrees, and (-sin, cos) is the facing on the XZ plane.
            // For a = 90, fx = -1 and fz ≈ 0, so the crescents sit 0, 1.6 and 3.2 blocks along -X
            // with sizes 3.2, 2.8 and 2.4, all drifting at 0.25 per tick.
            double yaw = Math.toRadians(p.a());
            float fx = (float) -Math.sin(yaw), fz = (float) Math.cos(yaw);
            for (int i = 0; i < 3; i++) {
                Fx.sprite(NyxClientFx.SMEAR, p.x() + fx * i * 1.6, p.y(), p.z() + fz * i * 1.6)
                        .oriented(fx, 0, fz, 0, 1, 0)
                        .vel(fx * 0.25, 0, fz * 0.25).size(3.2f - i * 0.4f).life(10).fitLife()
                        .color(0xFFE8EEFF);
            }
        });

        // gravemoon item: a wide ring, and a pulse of an expanding ring with a star
        FxEffects.register("nyx:item_gravemoon", p -> Fx.ring(NyxClientFx.RING, p.x(), p.y() + 0.05, p.z(), 7f, 0.5f)
                .life(30).color(0x80E8EEFF).width(0.5f));
        // The pulse pairs a ring with a star sprite, both lasting 12 ticks so they end together.
        FxEffects.register("nyx:item_gravemoon_pulse", p -> {
            Fx.ring(NyxClientFx.RING, p.x(), p.y() + 0.05, p.z(), 0.5f, 5f).life(12).color(0xC0E8EEFF).width(0.6f);
            Fx.sprite(NyxClientFx.STAR, p.x(), p.y() + 0.5, p.z()).size(3.0f).life(12).fitLife();
        });

        // drink-the-dark: a large puff at the cast, a small one for the projectile
        FxEffects.register("nyx:drink_the_dark",
                p -> Fx.sprite(NyxClientFx.PUFF, p.x(), p.y(), p.z()).size(2.4f).life(16).fitLife());
        FxEffects.register("nyx:drink_projectile",
                p -> Fx.sprite(NyxClientFx.PUFF, p.x(), p.y(), p.z()).size(0.8f).life(10).fitLife());

        // pinned sky: a star flash with shards
        FxEffects.register("nyx:pinned_sky", p -> {
            Fx.sprite(NyxClientFx.STAR, p.x(), p.y(), p.z()).size(2.2f).life(12).fitLife().color(0xFFA9B4FF);
            Fx.sprite(NyxClientFx.SHARDS, p.x(), p.y(), p.z()).size(2.0f).life(14).fitLife();
        });
    }

    @Mod.EventBusSubscriber(modid = "wannaboss",
            bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        private ModBus() {}

        @SubscribeEvent
        public static void onItemColors(RegisterColorHandlersEvent.Item event) {
            // Tint layer 0 gets the dark color and every other layer gets the pale one.
            event.register((stack, tint) -> tint == 0 ? 0xFF1B1A4A : 0xFFA9B4FF, NyxItems.NYX_SPAWN_EGG.get());
        }

        @SubscribeEvent
        public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerBlockEntityRenderer(NyxBlocks.SEAM_ALTAR_BE.get(), SeamAltarRenderer::new);
        }
    }

    @Mod.EventBusSubscriber(modid = "wannaboss",
            value = Dist.CLIENT)
    public static final class ForgeBus {
        private ForgeBus() {}

        /** Sheds star motes around nearby players wearing the full regalia set. */
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Client ticks fire in both START and END phases, so filtering on END keeps this to
            // one pass per tick.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            // Nothing runs without a level or while paused, and only game times divisible by 3
            // continue, so each player can shed at most one mote every three ticks.
            if (mc.f_91073_ == null || mc.m_91104_() || mc.f_91073_.m_46467_() % 3 != 0) {
                return;
            }
            var rnd = mc.f_91073_.f_46441_;
            // Distance is measured from the camera, not the local player. The check compares
            // squared distance with 48 * 48, so players farther than 48 blocks are skipped.
            Vec3 eye = mc.f_91063_.m_109153_().m_90583_();
            for (Player p : mc.f_91073_.m_6907_()) {
                if (!RegaliaArmorItem.fullSet(p) || p.m_20145_() || p.m_20238_(eye) > 48 * 48) continue;
                // standing still, most ticks shed nothing
                boolean moving = (p.m_20185_() - p.f_19854_) * (p.m_20185_() - p.f_19854_)
                        + (p.m_20189_() - p.f_19856_) * (p.m_20189_() - p.f_19856_)
                        >= 0.0004;
                // The && parts bind first, so a mote is skipped when the player is still and the
                // roll is under 0.7, or when reduced visuals are on and a coin flip succeeds.
                // Moving means horizontal travel of at least 0.02 blocks this tick, since 0.02² =
                // 0.0004.
                if (!moving && rnd.m_188501_() < 0.7f || CoreConfig.reducedVisuals()
                        && rnd.m_188499_()) continue;
                // The mote spawns within ±0.3 blocks horizontally and 0.1 to 1.3 blocks above the
                // feet, rises 0.015 per tick, and uses a random frame from 0 to 3.
                Fx.sprite(NyxClientFx.MOTE, p.m_20185_() + (rnd.m_188500_() - 0.5) * 0.6,
                        p.m_20186_() + 0.1 + rnd.m_188500_() * 1.2,
                        p.m_20189_() + (rnd.m_188500_() - 0.5) * 0.6)
                        .vel(0, 0.015, 0).size(0.2f).life(26).fade(0.1f, 0.5f).color(0xFFA9B4FF)
                        .frame(rnd.m_188503_(4));
            }
        }
    }
}
