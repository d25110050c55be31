/*
 * Holds one ban record with plain getters and setters. The derived methods read those fields:
 * isPermanent and getLeftTime depend on whether expiration is set, and getSourceUser resolves the
 * source text through the plugin's player manager.
 */
package com.Quarilor.CMI.Containers;

import com.Quarilor.CMI.CMI;

/**
 * A user's ban as the plugin keeps it: reason, when and by whom, and until when (null for a
 * permanent ban).
 */
public class CMIBanEntry {

    private String reason;
    /**
     * Boxed Long, so these fields can be null. A null expiration is what marks the ban as
     * permanent.
     */
    private Long created;
    private Long expiration;
    private String source;

    public String getReason() {
	return reason;
    }

    public void setReason(String reason) {
	this.reason = reason;
    }

    public Long getCreated() {
	return created;
    }

    public void setCreated(Long created) {
	this.created = created;
    }

    public Long getExpiration() {
	return expiration;
    }

    public void setExpiration(Long expiration) {
	this.expiration = expiration;
    }

    public String getSource() {
	return source;
    }

    public void setSource(String source) {
	this.source = source;
    }

    /**
     * The user who banned, or null when the console or an unknown source did.
     */
    public CMIUser getSourceUser() {
	return source == null ? null : CMI.getInstance().getPlayerManager().getUser(source);
    }

    public boolean isPermanent() {
	return expiration == null;
    }

    /**
     * Milliseconds until a temporary ban ends, 0 once it has ended or for a permanent one.
     */
    public long getLeftTime() {
	// Clamped at 0 once the time has passed. For example, an expiration 5000 ms ahead gives 5000,
	// and one 2000 ms in the past gives 0.
	return expiration == null ? 0 : Math.max(0, expiration - System.currentTimeMillis());
    }
}
