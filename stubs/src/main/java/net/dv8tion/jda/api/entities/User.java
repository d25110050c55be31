// Stand-in for the JDA Discord library (net.dv8tion.jda.api.entities.User): a Discord user.
package net.dv8tion.jda.api.entities;

public interface User {
    String getId();
}
