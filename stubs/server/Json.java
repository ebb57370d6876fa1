/*
 * Parses text by recursive descent, with every step advancing the one cursor i, into ordered maps,
 * lists, strings, booleans, null, Longs and Doubles, and writes such values back by recursion,
 * escaping quotes, backslashes and control characters; obj turns any parse exception or non-object
 * result into an empty map, and map pairs alternating key and value arguments.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Tiny JSON for the backend stand-in: objects are Maps, arrays Lists, numbers Long/Double. */
final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** The object in s, or an empty map when s is not a JSON object. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> obj(String s) {
		try {
			Object v = new Json(s).value();
			if (v instanceof Map) {
				return (Map<String, Object>) v;
			}
		} catch (RuntimeException e) {
			// not JSON
		}
		return new LinkedHashMap<String, Object>();
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	private char next() {
		while (Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return s.charAt(i);
	}

	private Object value() {
		char c = next();
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			i++;
			if (next() == '}') {
				i++;
				return m;
			}
			while (true) {
				next();
				String k = str();
				next();
				i++; // ':'
				m.put(k, value());
				if (next() == '}') {
					i++;
					return m;
				}
				i++; // ','
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			i++;
			if (next() == ']') {
				i++;
				return l;
			}
			while (true) {
				l.add(value());
				if (next() == ']') {
					i++;
					return l;
				}
				i++;
			}
		}
		if (c == '"') {
			return str();
		}
		int b = i;
		while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
			i++;
		}
		String t = s.substring(b, i);
		if (t.equals("true") || t.equals("false")) {
			return Boolean.valueOf(t);
		}
		if (t.equals("null")) {
			return null;
		}
		return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
	}

	private String str() {
		StringBuilder b = new StringBuilder();
		i++;
		while (true) {
			char c = s.charAt(i++);
			if (c == '"') {
				return b.toString();
			}
			if (c == '\\') {
				c = s.charAt(i++);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
					i += 4;
				} else if (c == 'n') {
					c = '\n';
				} else if (c == 't') {
					c = '\t';
				} else if (c == 'r') {
					c = '\r';
				} else if (c == 'b') {
					c = '\b';
				} else if (c == 'f') {
					c = '\f';
				}
			}
			b.append(c);
		}
	}

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(v, b);
		return b.toString();
	}

	private static void write(Object v, StringBuilder b) {
		if (v instanceof Map) {
			String sep = "{";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(sep);
				sep = ",";
				quote(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
			}
			b.append(sep.equals("{") ? "{}" : "}");
		} else if (v instanceof List) {
			String sep = "[";
			for (Object o : (List<?>) v) {
				b.append(sep);
				sep = ",";
				write(o, b);
			}
			b.append(sep.equals("[") ? "[]" : "]");
		} else if (v instanceof String) {
			quote((String) v, b);
		} else {
			b.append(v);
		}
	}

	private static void quote(String s, StringBuilder b) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		b.append('"');
	}
}
