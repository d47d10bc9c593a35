package com.dorbefen.wannaboss.varyn.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.varyn.item.VarynItems;
import com.dorbefen.wannaboss.varyn.item.VerdictItem;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers the Verdict's {@code lit} and {@code tier} item properties and plays
 *  the hum of a lit Verdict held by nearby players. */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class VarynItemClient {

    private VarynItemClient() {}

    public static void init() {
        ItemProperties.register(VarynItems.VERDICT.get(),
                WannabeBosses.id("lit"), (stack, level, entity, seed) -> VerdictItem.lit(stack) ? 1f : 0f);
        ItemProperties.register(VarynItems.VERDICT.get(),
                WannabeBosses.id("tier"), (stack, level, entity, seed) -> VerdictItem.tier(stack) / (float) VerdictItem.MAX_REKINDLE);
    }

    // ---- the held Verdict hums ----------------------------------------

    /** One hum per player holding a lit Verdict; finished hums are dropped on the next tick. */
    private static final Map<Player, Hum> HUMS = new WeakHashMap<>();

    /** Whether a lit Verdict is in the main hand or the off hand. */
    static boolean litInHand(Player p) {
        ItemStack m = p.m_21205_(), o = p.m_21206_();
        return (m.m_41720_() instanceof VerdictItem && VerdictItem.lit(m))
                || (o.m_41720_() instanceof VerdictItem && VerdictItem.lit(o));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) HUMS.clear();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()) return;
        HUMS.entrySet().removeIf(en -> en.getValue().m_7801_() || !mc.f_91073_.m_6907_().contains(en.getKey()));
        net.minecraft.client.player.LocalPlayer self = mc.f_91074_;
        for (Player p : mc.f_91073_.m_6907_()) {
            // 1600 is 40 squared. Only starting a hum is limited; a running hum keeps playing
            // beyond that range.
            if (p.m_20280_(self) > 1600d) continue; // 40 blocks
            Hum h = HUMS.get(p);
            // A finished hum is cleared first, so relighting starts a new instance.
            if (h != null && h.m_7801_()) { HUMS.remove(p); h = null; } // drop a finished hum
            // At most one hum per player is started.
            if (h == null && litInHand(p)) {
                SoundEvent e = VarynSounds.get("hum");
                if (e == null) continue;            // no sound registered: stay silent
                HUMS.put(p, h = new Hum(e, p));
                mc.m_91106_().m_120367_(h);
            }
        }
    }

    /** A looping sound that follows its bearer, easing its volume toward whether
     *  the Verdict is lit and stopping once it is dark and faded out. */
    static final class Hum extends AbstractTickableSoundInstance {
        private final Player bearer;
        private float level;                        // eased toward the target volume

        Hum(SoundEvent e, Player bearer) {
            super(e, SoundSource.PLAYERS, RandomSource.m_216327_());
            this.bearer = bearer;
            this.f_119578_ = true; this.f_119579_ = 0;
            this.f_119580_ = Attenuation.LINEAR;
            this.f_119573_ = 0.0001f; // starts silent and fades in
            this.f_119575_ = bearer.m_20185_(); this.f_119576_ = bearer.m_20186_() + 1.2; this.f_119577_ = bearer.m_20189_();
        }

        @Override
        public void m_7788_() {
            if (bearer.m_213877_()) { m_119609_(); return; }
            boolean lit = litInHand(bearer);
            // volume eases toward the target; pitch rises with movement and while swinging
            level += Mth.m_14036_((lit ? 1f : 0f) - level, -0.10f, 0.12f);
            // Speed reaches its cap of 1 at a velocity length of 1/3.
            float speed = (float) Math.min(1.0, bearer.m_20184_().m_82553_() * 3.0);
            // At full level the volume runs from 0.32 to 0.44. The floor matches the starting
            // volume.
            f_119573_ = Math.max(0.0001f, level * (0.32f + 0.12f * speed));
            // Pitch ranges from 1.05 to 1.25.
            f_119574_ = 1.05f + 0.08f * speed + (bearer.f_20911_ ? 0.12f : 0f);
            // follow the bearer
            f_119575_ = bearer.m_20185_(); f_119576_ = bearer.m_20186_() + 1.2; f_119577_ = bearer.m_20189_();
            // It stops only once dark and faded. Relighting during the fade raises this same
            // instance back up.
            if (!lit && level <= 0.001f) { m_119609_(); }
        }
    }
}
