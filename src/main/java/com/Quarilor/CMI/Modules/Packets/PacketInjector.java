/*
 * Adds and removes a per-player Netty handler named "CMIPacketInjector" in the pipeline of that
 * player's network channel. The constructor resolves the reflective field handles once. addPlayer
 * and removePlayer then use them to walk from the server-side player object through its
 * playerConnection and networkManager fields to the channel. Both methods return early while the
 * plugin is disabled, and lookup failures are swallowed or printed instead of thrown.
 */
package com.Quarilor.CMI.Modules.Packets;

import com.Quarilor.CMI.CMI;

import io.netty.channel.Channel;

import java.lang.reflect.Field;

import org.bukkit.entity.Player;

public class PacketInjector {
    
    private Field EntityPlayer_playerConnection;
    private Class<?> PlayerConnection;
    private Field PlayerConnection_networkManager;
    private Class<?> NetworkManager;
    private Field channel;
    
    public PacketInjector() {
        try {
            this.EntityPlayer_playerConnection = CMI.getInstance().getReflectionManager().getField(CMI.getInstance().getReflectionManager().getClass("{nms}.EntityPlayer"), "playerConnection");
            this.PlayerConnection = CMI.getInstance().getReflectionManager().getClass("{nms}.PlayerConnection");
            this.PlayerConnection_networkManager = CMI.getInstance().getReflectionManager().getField(this.PlayerConnection, "networkManager");
            this.NetworkManager = CMI.getInstance().getReflectionManager().getClass("{nms}.NetworkManager");
            this.channel = CMI.getInstance().getReflectionManager().getField(this.NetworkManager, "channel");
        } catch (Throwable e1) {
            // Only printed, so any handle after the failing step stays null.
            e1.printStackTrace();
        }        
        
    }

    public void addPlayer(Player player) {
        try {
        	
        	Object networkManager = this.getNetworkManager(CMI.getInstance().getReflectionManager().getNmsPlayer(player));
        	
        	// Repeated enabled checks between steps stop the injection if the plugin is disabled
        	// partway through.
        	if (!CMI.getInstance().isEnabled())
        		return;

            // A null result from getChannel makes the pipeline call below throw, and the empty
            // catch then ends the method quietly.
            Channel channel = this.getChannel(networkManager);
            
            if (!CMI.getInstance().isEnabled())
        		return;
            
            // The name check turns a repeat call for the same player into a no-op, so the handler
            // is never added twice.
            if (channel.pipeline().get("CMIPacketInjector") != null)
                return;

            PacketHandler packetHandler = new PacketHandler(player);
            
            if (!CMI.getInstance().isEnabled())
        		return;

            // Netty throws if no "packet_handler" stage exists, and that exception is silently
            // swallowed.
            channel.pipeline().addBefore("packet_handler", "CMIPacketInjector", packetHandler);
        } catch (Throwable e) {
        }
    }
    
    public void removePlayer(Player player) {
    	
    	if (player == null)
    		return;
    	
        try {
        	
        	if (!CMI.getInstance().isEnabled())
        		return;
        	
            Channel channel = this.getChannel(this.getNetworkManager(CMI.getInstance().getReflectionManager().getNmsPlayer(player)));
            // Checked first because Netty's remove-by-name throws when the name is absent.
            if (channel.pipeline().get("CMIPacketInjector") != null) {
            	if (CMI.getInstance().isEnabled())
            	channel.pipeline().remove("CMIPacketInjector");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    private Object getNetworkManager(Object entityPlayer) {
        // Two reads: from the player to its connection, then from the connection to its network
        // manager.
        Object playerConnection = CMI.getInstance().getReflectionManager().getFieldValue(this.EntityPlayer_playerConnection, entityPlayer);
        return CMI.getInstance().getReflectionManager().getFieldValue(this.PlayerConnection_networkManager, playerConnection);
    }
    
    private Channel getChannel(Object networkManager) {
    	
    	// Returns null both when the plugin is disabled and when the field read throws.
    	if (!CMI.getInstance().isEnabled())
    		return null;
    	
        Channel channel = null;
        
        try {
            channel = (Channel) CMI.getInstance().getReflectionManager().getFieldValue(this.channel, networkManager);
        } catch (Exception e) {
        	
        }
        return channel;
    }

}
