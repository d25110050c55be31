// Stand-in for the DiscordSRV plug-in (github.scarsz.discordsrv.api.Subscribe): marks an event method of an API listener.
package github.scarsz.discordsrv.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    ListenerPriority priority() default ListenerPriority.NORMAL;
}
