// Stand-in for Minecraft's internal network manager (net.minecraft.server.v1_15_R1): a Netty channel whose "packet_handler" is this.
package net.minecraft.server.v1_15_R1;

import java.net.SocketAddress;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.embedded.EmbeddedChannel;

public class NetworkManager extends SimpleChannelInboundHandler<Packet<?>> {
    private final EnumProtocolDirection direction;
    // An in-memory Netty channel: what is written comes out at its end, what is read goes through its pipeline to this.
    public Channel channel;
    public SocketAddress socketAddress;
    private PlayerConnection packetListener;

    public NetworkManager(EnumProtocolDirection direction) {
	this.direction = direction;
	// The server's manager gets its channel from a real connection once it becomes active; here it
	// is an in-memory EmbeddedChannel made at once.
	this.channel = new EmbeddedChannel();
	channel.pipeline().addLast("packet_handler", this);
    }

    public EnumProtocolDirection getDirection() {
	return direction;
    }

    void setPacketListener(PlayerConnection listener) {
	this.packetListener = listener;
    }

    /** Writes the packet through the pipeline; what reaches the wire is handed to the connection as delivered. */
    synchronized void sendPacket(Packet<?> packet) {
	EmbeddedChannel ch = (EmbeddedChannel) channel;
	ch.writeAndFlush(packet);
	Object out;
	while ((out = ch.readOutbound()) != null)
	    if (out instanceof Packet && packetListener != null)
		packetListener.delivered((Packet<?>) out);
	check(ch);
    }

    /** Reads the packet in through the pipeline, as if the client had sent it. */
    synchronized void receivePacket(Packet<?> packet) {
	EmbeddedChannel ch = (EmbeddedChannel) channel;
	ch.pipeline().fireChannelRead(packet);
	check(ch);
    }

    /**
     * Pipeline errors are only printed here; the server's manager disconnects the client on one.
     */
    private static void check(EmbeddedChannel ch) {
	try {
	    ch.checkException();
	} catch (Throwable t) {
	    t.printStackTrace();
	}
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Packet<?> packet) {
	if (packetListener != null)
	    packetListener.handled(packet);
    }
}
