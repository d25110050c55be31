// Stand-in for ProtocolLib's listener priorities (com.comphenix.protocol.events): listeners run lowest first.
package com.comphenix.protocol.events;

public enum ListenerPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
