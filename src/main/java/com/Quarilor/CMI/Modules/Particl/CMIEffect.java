/*
 * A mutable settings holder for one particle. It defaults to one particle, speed 0, zero offset,
 * white and size 1, and only the particle is fixed at construction.
 */
package com.Quarilor.CMI.Modules.Particl;

import org.bukkit.Color;
import org.bukkit.util.Vector;

import com.Quarilor.CMI.Modules.Particl.CMIEffectManager.CMIParticle;

/**
 * One particle to show: which, how many, how far spread, how fast, and its colour and size
 * (used by coloured dust).
 */
public class CMIEffect {

    private CMIParticle particle;
    private int amount = 1;
    private float speed = 0F;
    private Vector offset = new Vector(0, 0, 0);
    private Color color = Color.fromRGB(255, 255, 255);
    private float size = 1F;

    public CMIEffect(CMIParticle particle) {
	this.particle = particle;
    }

    public CMIParticle getParticle() {
	return particle;
    }

    public int getAmount() {
	return amount;
    }

    public void setAmount(int amount) {
	this.amount = amount;
    }

    public float getSpeed() {
	return speed;
    }

    public void setSpeed(float speed) {
	this.speed = speed;
    }

    public Vector getOffset() {
	return offset;
    }

    public void setOffset(Vector offset) {
	// A null offset becomes the zero vector, so getOffset never returns null.
	this.offset = offset == null ? new Vector(0, 0, 0) : offset;
    }

    public Color getColor() {
	return color;
    }

    public void setColor(Color color) {
	// Unlike setOffset, null is stored as given here.
	this.color = color;
    }

    public float getSize() {
	return size;
    }

    public void setSize(float size) {
	this.size = size;
    }
}
