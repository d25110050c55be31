// Stand-in for the JDA Discord library (net.dv8tion.jda.api.entities.Message): a Discord message.
package net.dv8tion.jda.api.entities;

public interface Message {
    String getContentRaw();
}
