// Stand-in for Minecraft 1.20.1 (not the real game): a player on the client, with its skin model and cape (none are loaded here).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import javax.annotation.Nullable;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends Player {
    private String modelName = "default";
    @Nullable private ResourceLocation capeTexture;
    protected GameType gameType = GameType.SURVIVAL;

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0f, profile);
    }

    /** isCapeLoaded */
    public boolean m_108555_() { return capeTexture != null; }
    /** getCloakTextureLocation */
    @Nullable public ResourceLocation m_108561_() { return capeTexture; }
    /** getModelName: "default" or "slim" */
    public String m_108564_() { return modelName; }

    public GameType gameType() { return gameType; }
    public void setGameType(GameType type) { this.gameType = type; }
    @Override public boolean m_7500_() { return gameType == GameType.CREATIVE; }
    @Override public boolean m_5833_() { return gameType == GameType.SPECTATOR; }
}
