// Stand-in for Mojang's authlib profile property (com.mojang.authlib.properties): a name, a value and an optional signature.
package com.mojang.authlib.properties;

public class Property {
    private final String name;
    private final String value;
    private final String signature;

    public Property(String name, String value) {
	this(name, value, null);
    }

    public Property(String name, String value, String signature) {
	this.name = name;
	this.value = value;
	this.signature = signature;
    }

    public String getName() {
	return name;
    }

    public String getValue() {
	return value;
    }

    public String getSignature() {
	return signature;
    }

    public boolean hasSignature() {
	return signature != null;
    }
}
