// Stand-in for Forge 47 (not the real thing): client setup, posted on the mod bus when the host is a client.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
