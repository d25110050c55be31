// Stand-in for Minecraft's internal SNBT parser (net.minecraft.server.v1_15_R1): reads the text NBTTagCompound.toString() writes.
package net.minecraft.server.v1_15_R1;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Unlike Minecraft's parser, whose errors carry translatable messages, this stub raises every
 * error with plain English text.
 */
public class MojangsonParser {
    private static final Pattern DOUBLE_NS = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private final String s;
    private int pos;

    private MojangsonParser(String s) {
	this.s = s;
    }

    public static NBTTagCompound parse(String text) throws CommandSyntaxException {
	MojangsonParser p = new MojangsonParser(text);
	NBTTagCompound c = p.compound();
	p.skip();
	if (p.pos < text.length())
	    throw p.error("Unexpected trailing data");
	return c;
    }

    private CommandSyntaxException error(String message) {
	return new CommandSyntaxException(message, s, pos);
    }

    private void skip() {
	while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
	    pos++;
    }

    private char peek() {
	return pos < s.length() ? s.charAt(pos) : 0;
    }

    private void expect(char c) throws CommandSyntaxException {
	skip();
	if (peek() != c)
	    throw error("Expected '" + c + "'");
	pos++;
    }

    private boolean comma() {
	skip();
	if (peek() != ',')
	    return false;
	pos++;
	skip();
	return true;
    }

    private static boolean plain(char c) {
	return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String unquoted() {
	int start = pos;
	while (pos < s.length() && plain(s.charAt(pos)))
	    pos++;
	return s.substring(start, pos);
    }

    private String quoted() throws CommandSyntaxException {
	char q = s.charAt(pos++);
	StringBuilder sb = new StringBuilder();
	while (pos < s.length()) {
	    char c = s.charAt(pos++);
	    if (c == '\\') {
		if (pos >= s.length() || s.charAt(pos) != q && s.charAt(pos) != '\\')
		    throw error("Invalid escape sequence in quoted string");
		sb.append(s.charAt(pos++));
	    } else if (c == q)
		return sb.toString();
	    else
		sb.append(c);
	}
	throw error("Unclosed quoted string");
    }

    private String key() throws CommandSyntaxException {
	skip();
	if (peek() == '"' || peek() == '\'')
	    return quoted();
	String k = unquoted();
	if (k.isEmpty())
	    throw error("Expected key");
	return k;
    }

    private NBTBase value() throws CommandSyntaxException {
	skip();
	char c = peek();
	if (c == '{')
	    return compound();
	if (c == '[')
	    return pos + 2 < s.length() && s.charAt(pos + 2) == ';' && "BIL".indexOf(s.charAt(pos + 1)) >= 0 ? array() : list();
	if (c == '"' || c == '\'')
	    return NBTTagString.a(quoted());
	String u = unquoted();
	if (u.isEmpty())
	    throw error("Expected value");
	return typed(u);
    }

    private static NBTBase typed(String u) {
	try {
	    String n = u.substring(0, u.length() - 1);
	    if (FLOAT.matcher(u).matches())
		return NBTTagFloat.a(Float.parseFloat(n));
	    if (BYTE.matcher(u).matches())
		return NBTTagByte.a(Byte.parseByte(n));
	    if (LONG.matcher(u).matches())
		return NBTTagLong.a(Long.parseLong(n));
	    if (SHORT.matcher(u).matches())
		return NBTTagShort.a(Short.parseShort(n));
	    if (INT.matcher(u).matches())
		return NBTTagInt.a(Integer.parseInt(u));
	    if (DOUBLE.matcher(u).matches())
		return NBTTagDouble.a(Double.parseDouble(n));
	    if (DOUBLE_NS.matcher(u).matches())
		return NBTTagDouble.a(Double.parseDouble(u));
	    if (u.equalsIgnoreCase("true"))
		return NBTTagByte.a((byte) 1);
	    if (u.equalsIgnoreCase("false"))
		return NBTTagByte.a((byte) 0);
	} catch (NumberFormatException e) {
	}
	return NBTTagString.a(u);
    }

    private NBTTagCompound compound() throws CommandSyntaxException {
	expect('{');
	NBTTagCompound c = new NBTTagCompound();
	skip();
	// At the end of the text, peek() gives 0, so an unclosed "{" fails in key() with "Expected
	// key". Minecraft's loop instead stops when nothing is left and reports the missing '}'.
	while (peek() != '}') {
	    int start = pos;
	    String k = key();
	    if (k.isEmpty()) {
		pos = start;
		throw error("Expected key");
	    }
	    expect(':');
	    c.set(k, value());
	    if (!comma())
		break;
	    if (pos >= s.length())
		throw error("Expected key");
	}
	expect('}');
	return c;
    }

    private NBTTagList list() throws CommandSyntaxException {
	expect('[');
	NBTTagList l = new NBTTagList();
	skip();
	// In the same way, an unclosed "[" fails in value() with "Expected value" rather than with
	// Minecraft's error for the missing ']'.
	while (peek() != ']') {
	    int start = pos;
	    NBTBase v = value();
	    try {
		l.add(v);
	    } catch (UnsupportedOperationException e) {
		pos = start;
		throw error("Can't insert " + v.getTypeId() + " into list of " + l.get(0).getTypeId());
	    }
	    if (!comma())
		break;
	    if (pos >= s.length())
		throw error("Expected value");
	}
	expect(']');
	return l;
    }

    private NBTBase array() throws CommandSyntaxException {
	pos++;
	char t = s.charAt(pos);
	pos += 2;
	List<NBTNumber> values = new ArrayList<>();
	skip();
	while (peek() != ']') {
	    int start = pos;
	    NBTBase v = value();
	    byte want = t == 'B' ? (byte) 1 : t == 'L' ? (byte) 4 : (byte) 3;
	    if (v.getTypeId() != want) {
		pos = start;
		throw error("Can't insert " + v.getTypeId() + " into array of " + t);
	    }
	    values.add((NBTNumber) v);
	    if (!comma())
		break;
	    if (pos >= s.length())
		throw error("Expected value");
	}
	expect(']');
	if (t == 'B') {
	    byte[] b = new byte[values.size()];
	    for (int i = 0; i < b.length; i++)
		b[i] = values.get(i).asByte();
	    return new NBTTagByteArray(b);
	}
	if (t == 'L')
	    return new NBTTagLongArray(values.stream().mapToLong(NBTNumber::asLong).toArray());
	return new NBTTagIntArray(values.stream().mapToInt(NBTNumber::asInt).toArray());
    }
}
