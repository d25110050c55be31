/*
 * Evaluates an expression by recursive descent over one shared position. getValue starts at sum (+
 * and -), which calls product (* / %), then unary (signs), power (^) and atom (brackets, numbers,
 * constants and calls). Each level calls the next tighter one, so 1+2*3 is 7. Text left over after
 * the outermost sum is an error.
 */
package com.Quarilor.CMI.Equations;

/**
 * Works out an arithmetic expression: numbers, + - * / % ^, brackets, the constants pi and e and
 * the functions sqrt, abs, sin, cos, tan (in radians), log (base 10), ln, floor, ceil and round. A bad
 * expression throws an IllegalArgumentException.
 */
public class Parser {

    private final String text;
    private int pos;

    public Parser(String text) {
	// Spaces are dropped and case is folded before parsing, so "2 3" reads as 23 and "PI" as pi. A
	// null text becomes empty and fails with Expected a value.
	this.text = text == null ? "" : text.replace(" ", "").toLowerCase();
    }

    public double getValue() {
	// The position is reset, so getValue can be called again on the same parser.
	pos = 0;
	double value = sum();
	if (pos < text.length())
	    throw new IllegalArgumentException("Unexpected '" + text.charAt(pos) + "' at " + pos);
	return value;
    }

    private boolean eat(char c) {
	if (pos < text.length() && text.charAt(pos) == c) {
	    pos++;
	    return true;
	}
	return false;
    }

    private double sum() {
	double value = product();
	while (true) {
	    if (eat('+'))
		value += product();
	    else if (eat('-'))
		value -= product();
	    else
		return value;
	}
    }

    private double product() {
	double value = unary();
	while (true) {
	    if (eat('*'))
		value *= unary();
	    else if (eat('/'))
		value /= unary();
	    else if (eat('%'))
		value %= unary();
	    else
		return value;
	}
    }

    private double unary() {
	// A sign binds looser than ^, so -2^2 is -(2^2) = -4.
	if (eat('-'))
	    return -unary();
	if (eat('+'))
	    return unary();
	return power();
    }

    /**
     * Powers bind to the right: 2^3^2 is 2^9.
     */
    private double power() {
	double base = atom();
	// The exponent is read through unary, so a sign (2^-1 = 0.5) and a further power are both
	// allowed.
	if (eat('^'))
	    return Math.pow(base, unary());
	return base;
    }

    private double atom() {
	int start = pos;
	if (eat('(')) {
	    double value = sum();
	    if (!eat(')'))
		throw new IllegalArgumentException("Missing ')' at " + pos);
	    return value;
	}
	while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
	    pos++;
	if (pos > start)
	    return Double.parseDouble(text.substring(start, pos));
	while (pos < text.length() && Character.isLetter(text.charAt(pos)))
	    pos++;
	String name = text.substring(start, pos);
	switch (name) {
	case "pi":
	    return Math.PI;
	case "e":
	    return Math.E;
	case "":
	    throw new IllegalArgumentException("Expected a value at " + pos);
	}
	// The argument is a single atom, so sqrt(4)+1 is 3 and sqrt4 works too; a name with no value
	// after it fails inside this call.
	double arg = atom();
	switch (name) {
	case "sqrt":
	    return Math.sqrt(arg);
	case "abs":
	    return Math.abs(arg);
	case "sin":
	    return Math.sin(arg);
	case "cos":
	    return Math.cos(arg);
	case "tan":
	    return Math.tan(arg);
	case "log":
	    return Math.log10(arg);
	case "ln":
	    return Math.log(arg);
	case "floor":
	    return Math.floor(arg);
	case "ceil":
	    return Math.ceil(arg);
	// Math.round returns a long, which is widened back to double.
	case "round":
	    return Math.round(arg);
	}
	throw new IllegalArgumentException("Unknown function " + name);
    }
}
