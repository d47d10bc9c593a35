// Stand-in for Minecraft 1.20.1 (not the real game): the player this client controls: reads its input each tick and moves itself; the server copy follows it.
package net.minecraft.client.player;

import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

public class LocalPlayer extends AbstractClientPlayer {
    /** connection */
    public final ClientPacketListener f_108617_;
    /** input */
    public Input f_108618_;
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level, connection.getLocalGameProfile());
        this.minecraft = minecraft;
        this.f_108617_ = connection;
        this.f_108618_ = new KeyboardInput(minecraft.f_91066_);
    }

    @Override protected boolean isControlledByLocalInstance() { return true; }

    /** Reads the input (posting MovementInputUpdateEvent so listeners may change it), turns it into movement, then moves. */
    @Override public void aiStep() {
        boolean sneaking = m_6144_();
        f_108618_.tick(sneaking, 0.3f);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
        xxa = f_108618_.f_108566_;
        zza = f_108618_.f_108567_;
        setShiftKeyDown(f_108618_.f_108573_);
        setSprinting(minecraft.f_91066_.f_92091_.m_90857_() && zza > 0.8f && !m_6144_());
        setSpeed((float) m_21133_(Attributes.f_22279_) * (isSprinting() ? 1.3f : 1f) * (m_150110_().f_35935_ ? 2f : 1f));
        Vec3 v = m_20184_();
        if (m_150110_().f_35935_) {
            double up = (f_108618_.f_108572_ ? 1 : 0) - (f_108618_.f_108573_ ? 1 : 0);
            m_20334_(v.f_82479_, up * m_150110_().flyingSpeed * 3.0, v.f_82481_);
        } else if (f_108618_.f_108572_ && m_20096_()) {
            m_20334_(v.f_82479_, 0.42, v.f_82481_);
            setOnGround(false);
        }
        super.aiStep();
    }

    /** onUpdateAbilities: the abilities (flying) go to the server copy. */
    public void m_6885_() {
        ServerPlayer sp = f_108617_.serverPlayer();
        if (sp != null) sp.m_150110_().f_35935_ = m_150110_().f_35935_;
    }

    @Nullable public ServerPlayer serverPlayer() { return f_108617_.serverPlayer(); }

    /** displayClientMessage: a line the client shows itself, on the action bar or in chat. */
    @Override
    public void m_5661_(net.minecraft.network.chat.Component message, boolean overlay) {
        if (overlay) minecraft.f_91065_.m_93063_(message, false);
        else minecraft.f_91065_.addChat(message);
    }
}
