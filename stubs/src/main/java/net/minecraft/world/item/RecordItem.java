// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): a music disc: comparator output, its sound and its length; it plays in a jukebox.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Supplier;
import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.Level;

public class RecordItem extends Item {
    private final int analogOutput;
    private final Supplier<SoundEvent> sound;
    private final int lengthInTicks;

    public RecordItem(int analogOutput, Supplier<SoundEvent> sound, Properties props, int lengthInTicks) {
        super(props);
        this.analogOutput = analogOutput;
        this.sound = sound;
        this.lengthInTicks = lengthInTicks;
    }

    /** The disc's description (its item key + ".desc") under its name. */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_(m_5524_() + ".desc"));
    }

    /** Used on a jukebox without a disc: one disc goes in and its music plays there. */
    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof JukeboxBlock) || state.m_61143_(JukeboxBlock.HAS_RECORD)) return InteractionResult.PASS;
        if (!level.f_46443_ && level.m_7702_(pos) instanceof JukeboxBlockEntity jukebox) {
            jukebox.setRecord(ctx.m_43722_().m_41620_(1));
            level.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, getSound(), SoundSource.RECORDS, 4f, 1f);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    public SoundEvent getSound() { return sound.get(); }
}
