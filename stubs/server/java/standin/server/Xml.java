// Stand-in for the airline's server, used by the tests and the start. Not the real service.
package standin.server;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes compact XML: no whitespace between tags, because several of the app's parsers count
 * every child node. Attributes are given as name, value pairs.
 */
final class Xml {
    private final StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    private final Deque<String> open = new ArrayDeque<>();

    /** A document whose root element is {@code <response>}. */
    static Xml response() {
        return new Xml().start("response");
    }

    Xml start(String name, Object... attributes) {
        tag(name, attributes);
        out.append('>');
        open.push(name);
        return this;
    }

    Xml end() {
        out.append("</").append(open.pop()).append('>');
        return this;
    }

    /** An element holding only text; an empty element when the text is null. */
    Xml leaf(String name, Object text, Object... attributes) {
        tag(name, attributes);
        if (text == null) {
            out.append("/>");
        } else {
            out.append('>').append(escape(String.valueOf(text))).append("</").append(name).append('>');
        }
        return this;
    }

    @Override
    public String toString() {
        while (!open.isEmpty()) {
            end();
        }
        return out.toString();
    }

    private void tag(String name, Object[] attributes) {
        out.append('<').append(name);
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            out.append(' ').append(attributes[i]).append("=\"")
                    .append(escape(String.valueOf(attributes[i + 1]))).append('"');
        }
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&' -> b.append("&amp;");
                case '<' -> b.append("&lt;");
                case '>' -> b.append("&gt;");
                case '"' -> b.append("&quot;");
                case '\'' -> b.append("&apos;");
                default -> b.append(c);
            }
        }
        return b.toString();
    }
}
