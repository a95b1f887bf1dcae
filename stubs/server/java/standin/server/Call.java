// Stand-in for the airline's server, used by the tests and the start. Not the real service.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Map;

/** One API request (decoded query parameters and session), and the ways to answer it. */
final class Call {

    /** The key the app knows as R.string.error_timeout: it then shows its "session expired" text. */
    static final String TIMEOUT = "error.session.timeout";

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm':00'");
    static final DateTimeFormatter SHORT_DATE =
            DateTimeFormatter.ofPattern("ddMMuu").withResolverStyle(ResolverStyle.STRICT);

    final Map<String, String> params;
    final Session session;

    Call(Map<String, String> params, Session session) {
        this.params = params;
        this.session = session;
    }

    /** The trimmed value, or null when absent or blank. */
    String param(String name) {
        String v = params.get(name);
        return v == null || v.isBlank() ? null : v.trim();
    }

    String require(String name, String what) {
        String v = param(name);
        if (v == null) {
            throw fail("error.missing." + name, "Please enter " + what + ".");
        }
        return v;
    }

    /** A ddMMyy parameter, or null when absent. */
    LocalDate shortDate(String name) {
        String v = param(name);
        try {
            return v == null ? null : LocalDate.parse(v, SHORT_DATE);
        } catch (DateTimeParseException e) {
            throw fail("error.date", "The date " + v + " is not a valid date.");
        }
    }

    /** A required ddMMyy parameter. */
    LocalDate shortDate(String name, String what) {
        require(name, what);
        return shortDate(name);
    }

    static String time(LocalDateTime t) {
        return t.format(DATE_TIME);
    }

    static Failure fail(String key, String message) {
        return new Failure(key, message);
    }

    /** Thrown by a request that the data or the session does not support. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String key;

        Failure(String key, String message) {
            super(message);
            this.key = key;
        }
    }

    record Answer(int status, String type, byte[] body) {
        static final String XML = "text/xml; charset=UTF-8";

        static Answer xml(Xml xml) {
            return new Answer(200, XML, xml.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Answer ack() {
            return xml(Xml.response().leaf("status", "OK").leaf("result", "SUCCESS"));
        }

        static Answer error(int status, String key, String message) {
            return new Answer(status, XML, Xml.response().start("errors")
                    .leaf("error", message, "key", key).toString().getBytes(StandardCharsets.UTF_8));
        }

        static Answer png(byte[] png) {
            return new Answer(200, "image/png", png);
        }
    }
}
