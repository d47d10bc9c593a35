// Stand-in for Minecraft 1.20.1 (not the real game): a connection with no socket; it keeps the packets sent on it.
package net.minecraft.network;

import io.netty.channel.ChannelInboundHandlerAdapter;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection extends ChannelInboundHandlerAdapter {
    private final PacketFlow receiving;
    private final List<Packet<?>> sent = new ArrayList<>();
    private boolean connected = true;

    public Connection(PacketFlow receiving) { this.receiving = receiving; }

    // send
    public void m_129512_(Packet<?> packet) { m_243124_(packet, null); }

    // send, telling the listener once it is out
    public void m_243124_(Packet<?> packet, PacketSendListener listener) {
        sent.add(packet);
        if (listener != null) listener.onSuccess();
    }

    public List<Packet<?>> sentPackets() { return sent; }
    public void disconnect() { connected = false; }
}
