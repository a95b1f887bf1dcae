// Stand-in for the airline's server, used by the tests and the start. Not the real service.
package standin.server;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** What one JSESSIONID has done so far. Requests of one session run one at a time. */
final class Session {

    /** The recorded flight search; the dates move when the app pages to another day. */
    static final class Criteria {
        final String from, to;
        final int adults, infants;
        final boolean returnTrip;
        LocalDate departureDate, returnDate;

        Criteria(String from, String to, int adults, int infants, boolean returnTrip,
                 LocalDate departureDate, LocalDate returnDate) {
            this.from = from;
            this.to = to;
            this.adults = adults;
            this.infants = infants;
            this.returnTrip = returnTrip;
            this.departureDate = departureDate;
            this.returnDate = returnDate;
        }
    }

    record Fare(String code, String name, int level, BigDecimal amount, String currency) {}

    /** One listed flight with the fares still on sale (none: sold out). */
    record Journey(Data.Leg leg, List<Fare> fares) {}

    /** A chosen journey and fare. */
    record Choice(Data.Leg leg, Fare fare) {}

    final String id;
    volatile long lastUsed = System.currentTimeMillis();
    boolean ended;

    Data.User user;

    Criteria criteria;
    List<Journey> outboundList, returnList;
    Choice outboundChoice;
    /** Made by the availability flow or found by a my-bookings or check-in search. */
    Data.Booking booking;

    Data.Booking checkInBooking;
    /** {leg, passenger} pairs ticked for check-in. */
    final List<int[]> checkInSelection = new ArrayList<>();
    String checkInPhone, checkInEmail;

    Session(String id) {
        this.id = id;
    }
}
