// Stand-in for the airline's server, used by the tests and the start. Not the real service.
package standin.server;

import static standin.server.Call.fail;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.Call.Answer;
import standin.server.Data.Booking;
import standin.server.Data.Leg;
import standin.server.Data.Passenger;
import standin.server.Data.Route;
import standin.server.Session.Choice;
import standin.server.Session.Criteria;
import standin.server.Session.Fare;
import standin.server.Session.Journey;

/** The booking flow (availability), booking download, my bookings, check-in and boarding passes. */
final class Trips {

    private static final BigDecimal INFANT_SHARE = new BigDecimal("0.20");
    private static final Pattern SELECTION = Pattern.compile("checkInSelection\\[(\\d+)]");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("HH:mm 'on' EEE dd MMM yyyy", Locale.ENGLISH);
    private static final String PNR_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Data data;
    private final SecureRandom random = new SecureRandom();

    Trips(Data data) {
        this.data = data;
    }

    // ---- availability ----

    Answer recordSearch(Call call) {
        String from = airport(call, "departureAirportIataCode", "the departure airport");
        String to = airport(call, "arrivalAirportIataCode", "the arrival airport");
        if (from.equals(to)) {
            throw fail("error.search.route", "Please choose different departure and arrival airports.");
        }
        String type = call.require("ticketType", "the ticket type");
        if (!type.equals("1") && !type.equals("2")) {
            throw fail("error.search.type", "The ticket type must be 1 (one way) or 2 (return).");
        }
        LocalDate departure = call.shortDate("departureDate", "the departure date");
        LocalDate back = type.equals("2") ? call.shortDate("returnDate", "the return date") : null;
        LocalDate today = LocalDate.now();
        int maxDays = data.maxDaysAhead();
        if (departure.isBefore(today) || departure.isAfter(today.plusDays(maxDays))) {
            throw fail("error.search.date", "Please choose a departure date from today up to " + maxDays + " days ahead.");
        }
        if (back != null && back.isBefore(departure)) {
            throw fail("error.search.date", "The return date cannot be before the departure date.");
        }
        int adults = count(call, "numberOfAdults", 1);
        int infants = count(call, "numberOfInfants", 0);
        if (infants > adults) {
            throw fail("error.search.passengers", "Each infant must travel with an adult.");
        }
        Session s = call.session;
        s.criteria = new Criteria(from, to, adults, infants, back != null, departure, back);
        s.outboundList = null;
        s.returnList = null;
        s.outboundChoice = null;
        return Answer.ack();
    }

    /** The flights of the recorded route (reversed on the return page) on the session's date. */
    Answer availability(Call call) {
        Criteria c = criteria(call.session);
        boolean returnPage = Boolean.parseBoolean(call.param("isReturnPage"));
        if (returnPage && !c.returnTrip) {
            throw fail("error.availability.oneway", "This is a one-way search: there is no return flight to choose.");
        }
        LocalDate departure = call.shortDate("departureDate");
        LocalDate back = call.shortDate("returnDate");
        c.departureDate = departure == null ? c.departureDate : departure;
        c.returnDate = back == null || !c.returnTrip ? c.returnDate : back;
        LocalDate day = returnPage ? c.returnDate : c.departureDate;
        String from = returnPage ? c.to : c.from;
        String to = returnPage ? c.from : c.to;

        List<Journey> journeys = new ArrayList<>();
        String note = journeys(from, to, day, journeys);
        if (returnPage) {
            call.session.returnList = journeys;
        } else {
            call.session.outboundList = journeys;
        }
        Xml x = Xml.response().start("aircomponents");
        for (Journey j : journeys) {
            x.start("aircomponent").start("flights").start("flight");
            flightFields(x, j.leg());
            x.end().end().start("fares");
            for (Fare f : j.fares()) {
                x.start("fare").leaf("fareBasisCode", f.code()).leaf("fareName", f.name())
                        .leaf("keyLevel", f.level()).leaf("soldOut", false)
                        .leaf("baseAmount", money(f.amount()), "currency", f.currency()).end();
            }
            x.end().end();
        }
        return Answer.xml(x.end().leaf("note", note));
    }

    /** Fills the day's journeys and gives the note shown above them. */
    private String journeys(String from, String to, LocalDate day, List<Journey> into) {
        String route = data.airportName(from) + " to " + data.airportName(to);
        List<Route> routes = data.routes(from, to);
        if (routes.isEmpty()) {
            return "There are no flights from " + route + ".";
        }
        LocalDateTime now = LocalDateTime.now();
        long ahead = ChronoUnit.DAYS.between(now.toLocalDate(), day);
        if (ahead < 0) {
            return "Flights on " + day + " can no longer be booked.";
        }
        for (Route r : routes) {
            LocalDateTime departure = day.atTime(r.departure());
            List<Fare> fares = new ArrayList<>();
            // Sales close two hours before departure; the low fare sells out in the last three days.
            if (departure.isAfter(now.plusHours(2))) {
                BigDecimal low = price(r.price(), day, ahead);
                if (ahead >= 3) {
                    fares.add(new Fare("LOW" + r.carrier() + r.number(), "Low fare", 1, low, r.currency()));
                }
                fares.add(new Fare("FLX" + r.carrier() + r.number(), "Flexi fare", 2,
                        low.multiply(new BigDecimal("1.75")).setScale(2, RoundingMode.HALF_UP), r.currency()));
            }
            into.add(new Journey(new Leg(r.carrier(), r.number(), from, to, departure,
                    departure.plusMinutes(r.minutes())), fares));
        }
        return route + " on " + day.format(DateTimeFormatter.ofPattern("EEE dd MMM yyyy", Locale.ENGLISH))
                + ". Times are local. Fares are one way, per adult; an infant pays 20% of the adult fare.";
    }

    /** The route's base price, dearer close to departure and on Fridays and Sundays. */
    private static BigDecimal price(BigDecimal base, LocalDate day, long daysAhead) {
        double factor = daysAhead >= 60 ? 0.8 : daysAhead >= 21 ? 1.0 : daysAhead >= 7 ? 1.25 : 1.6;
        if (day.getDayOfWeek() == DayOfWeek.FRIDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            factor *= 1.15;
        }
        return base.multiply(BigDecimal.valueOf(factor)).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Checks the choice against the last list of that direction. A one-way trip after its
     * departure choice, or a return trip after its return choice, becomes the session's booking.
     */
    Answer select(Call call, boolean returnFlight) {
        Session s = call.session;
        Criteria c = criteria(s);
        List<Journey> list = returnFlight ? s.returnList : s.outboundList;
        if (returnFlight && !c.returnTrip) {
            throw fail("error.availability.oneway", "This is a one-way search: there is no return flight to choose.");
        }
        if (list == null || (returnFlight && s.outboundChoice == null)) {
            throw fail("error.selection.order", "Please choose your departure flight first.");
        }
        int index;
        try {
            index = Integer.parseInt(call.require("selFlight", "a flight"));
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (index < 0 || index >= list.size()) {
            throw fail("error.selection.flight", "That flight is not in the list. Please choose again.");
        }
        Journey journey = list.get(index);
        String code = call.require("selFare", "a fare");
        String level = call.param("selFareClassLevel");
        Fare fare = journey.fares().stream()
                .filter(f -> f.code().equals(code) && (level == null || level.equals(String.valueOf(f.level()))))
                .findFirst()
                .orElseThrow(() -> fail("error.selection.fare", "That fare is not available on this flight. Please choose again."));
        Choice choice = new Choice(journey.leg(), fare);
        if (!returnFlight) {
            s.outboundChoice = choice;
            if (!c.returnTrip) {
                book(s, List.of(choice));
            }
        } else if (choice.leg().departure().isBefore(s.outboundChoice.leg().arrival().plusHours(1))) {
            throw fail("error.selection.return", "The return flight leaves too soon after your outbound flight arrives. Please choose a later one.");
        } else {
            book(s, List.of(s.outboundChoice, choice));
        }
        return Answer.ack();
    }

    private void book(Session s, List<Choice> choices) {
        Criteria c = s.criteria;
        List<Passenger> passengers = new ArrayList<>();
        for (int i = 0; i < c.adults; i++) {
            passengers.add(i == 0 && s.user != null
                    ? new Passenger(s.user.title(), s.user.firstName(), s.user.lastName(), "ADT")
                    : new Passenger("", "Guest", "Adult" + (i + 1), "ADT"));
        }
        for (int i = 0; i < c.infants; i++) {
            passengers.add(new Passenger("", "Guest", "Infant" + (i + 1), "INF"));
        }
        BigDecimal perAdult = choices.stream().map(ch -> ch.fare().amount()).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal total = perAdult.multiply(BigDecimal.valueOf(c.adults))
                .add(perAdult.multiply(INFANT_SHARE).multiply(BigDecimal.valueOf(c.infants)))
                .setScale(2, RoundingMode.HALF_UP);
        Passenger contact = passengers.get(0);
        String pnr;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                b.append(PNR_LETTERS.charAt(random.nextInt(PNR_LETTERS.length())));
            }
            pnr = b.toString();
        } while (data.bookings.containsKey(pnr));
        Booking booking = new Booking(pnr, "Confirmed", contact.firstName(), contact.lastName(),
                s.user == null ? "" : s.user.email(), "", choices.stream().map(Choice::leg).toList(),
                passengers, total, choices.get(0).fare().currency());
        data.bookings.put(pnr, booking);
        s.booking = booking;
    }

    // ---- booking download and my bookings ----

    Answer booking(Call call) {
        Booking b = call.session.booking;
        if (b == null) {
            throw fail("error.booking.none", "There is no booking in this session.");
        }
        Xml x = Xml.response().start("reservation").leaf("pnr", b.pnr).leaf("status", b.status)
                .start("contactPerson").start("name").leaf("firstName", b.firstName).leaf("lastName", b.lastName).end()
                .leaf("email", b.email).leaf("mobileNumber", b.mobile).end()
                .start("aircomponents");
        for (Leg leg : b.legs) {
            x.start("aircomponent").start("flights").start("flight")
                    .leaf("departureAirportName", data.airportName(leg.from()))
                    .leaf("arrivalAirportName", data.airportName(leg.to()))
                    .leaf("flightNumber", leg.carrier() + leg.number())
                    .leaf("departureTime", Call.time(leg.departure()))
                    .leaf("arrivalTime", Call.time(leg.arrival())).end().end().end();
        }
        x.end().start("pricing").start("table").start("row", "total", "true")
                .leaf("value", money(b.total), "currency", b.currency);
        return Answer.xml(x);
    }

    /** Email, PNR, departure airport and ddMMyy date must all match a flight of one booking. */
    Answer myBookings(Call call) {
        String email = call.require("email", "your email address");
        String pnr = call.require("pnr", "your booking number").toUpperCase(Locale.ROOT);
        String dep = call.require("dep", "the departure airport");
        LocalDate date = call.shortDate("date", "the departure date");
        Booking b = data.bookings.get(pnr);
        if (b == null || !b.email.equalsIgnoreCase(email) || b.legs.stream()
                .noneMatch(l -> l.from().equals(dep) && l.departure().toLocalDate().equals(date))) {
            throw fail("error.mybookings.notfound", "No booking matches this booking number, email address, departure airport and date.");
        }
        call.session.booking = b;
        return Answer.ack();
    }

    // ---- check-in ----

    /** Finds the booking by PNR and a departure airport of one of its flights. */
    Answer checkInSearch(Call call) {
        String pnr = call.require("reservationNumber", "your booking number").toUpperCase(Locale.ROOT);
        String dep = call.require("departureCity", "the departure airport");
        Booking b = data.bookings.get(pnr);
        if (b == null || b.legs.stream().noneMatch(l -> l.from().equals(dep))) {
            throw fail("error.checkin.notfound", "We could not find booking " + pnr + " departing from "
                    + data.airportName(dep) + ".");
        }
        Session s = call.session;
        s.checkInBooking = b;
        s.checkInSelection.clear();
        s.checkInPhone = null;
        s.checkInEmail = null;
        LocalDateTime now = LocalDateTime.now();
        boolean toCheckIn = false;
        Xml x = Xml.response().start("options", "pnr", b.pnr);
        for (int l = 0; l < b.legs.size(); l++) {
            Leg leg = b.legs.get(l);
            String status = status(leg, now);
            String message = switch (status) {
                case "open" -> "Check-in closes at " + leg.departure().minusHours(1).format(SHOWN);
                case "closed" -> "Check-in closed at " + leg.departure().minusHours(1).format(SHOWN);
                default -> "Check-in opens at " + leg.departure().minusHours(48).format(SHOWN);
            };
            x.start("option").start("flight").leaf("checkinStatus", status).leaf("checkinMessage", message);
            flightFields(x, leg);
            x.end();
            for (int p = 0; p < b.passengers.size(); p++) {
                Passenger pax = b.passengers.get(p);
                boolean checkedIn = b.isCheckedIn(l, p);
                toCheckIn |= status.equals("open") && !checkedIn;
                x.start("passenger").start("name").leaf("title", pax.title()).leaf("firstName", pax.firstName())
                        .leaf("lastName", pax.lastName()).end().leaf("paxType", pax.paxType())
                        .leaf("isCheckedIn", checkedIn).end();
            }
            x.end();
        }
        return Answer.xml(x.end().leaf("hasPassengerToCheckIn", toCheckIn));
    }

    /** Open from 48 hours to 1 hour before departure; "notopen" before, "closed" after. */
    private static String status(Leg leg, LocalDateTime now) {
        return now.isBefore(leg.departure().minusHours(48)) ? "notopen"
                : now.isAfter(leg.departure().minusHours(1)) ? "closed" : "open";
    }

    /**
     * checkInSelection[i]=PNR-flightNumber-first-last: i counts the check boxes across the
     * options (one option per flight, each listing every passenger).
     */
    Answer checkInSelectFlights(Call call) {
        Session s = call.session;
        Booking b = checkInBooking(s);
        int count = b.passengers.size();
        List<int[]> chosen = new ArrayList<>();
        for (Map.Entry<String, String> e : call.params.entrySet()) {
            Matcher m = SELECTION.matcher(e.getKey());
            if (!m.matches()) {
                continue;
            }
            int i = Integer.parseInt(m.group(1));
            int[] at = i / count < b.legs.size() && e.getValue().equals(tag(b, i / count, i % count))
                    ? new int[] {i / count, i % count} : find(b, e.getValue());
            Leg leg = b.legs.get(at[0]);
            String status = status(leg, LocalDateTime.now());
            if (!status.equals("open")) {
                throw fail("error.checkin." + status, "Check-in for flight " + leg.carrier() + " " + leg.number()
                        + (status.equals("closed") ? " has closed." : " is not open yet."));
            }
            if (!b.isCheckedIn(at[0], at[1])) {
                chosen.add(at);
            }
        }
        if (chosen.isEmpty()) {
            throw fail("error.checkin.selection", "Please select the guests to check in.");
        }
        s.checkInSelection.clear();
        s.checkInSelection.addAll(chosen);
        return Answer.ack();
    }

    private static String tag(Booking b, int leg, int passenger) {
        Passenger p = b.passengers.get(passenger);
        return b.pnr + "-" + b.legs.get(leg).number() + "-" + p.firstName() + "-" + p.lastName();
    }

    private static int[] find(Booking b, String tag) {
        for (int l = 0; l < b.legs.size(); l++) {
            for (int p = 0; p < b.passengers.size(); p++) {
                if (tag(b, l, p).equals(tag)) {
                    return new int[] {l, p};
                }
            }
        }
        throw fail("error.checkin.selection", "The guest " + tag + " is not on booking " + b.pnr + ".");
    }

    Answer checkInContact(Call call) {
        Session s = call.session;
        checkInBooking(s);
        String phone = call.require("phoneNumber", "your mobile number");
        String email = call.require("emailAddress", "your email address");
        if (!phone.matches("\\+?[0-9]{6,15}")) {
            throw fail("error.checkin.phone", "The mobile number " + phone + " is not valid.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw fail("error.checkin.email", "The email address " + email + " is not valid.");
        }
        s.checkInPhone = phone;
        s.checkInEmail = email;
        return Answer.ack();
    }

    /** Checks in the selected guests and answers their boarding passes. */
    Answer checkIn(Call call) {
        Session s = call.session;
        Booking b = checkInBooking(s);
        if (!"ok".equals(call.param("tandc"))) {
            throw fail("error.checkin.terms", "Please accept the terms and conditions to check in.");
        }
        if (s.checkInSelection.isEmpty()) {
            throw fail("error.checkin.selection", "Please select the guests to check in.");
        }
        LocalDateTime now = LocalDateTime.now();
        for (int[] at : s.checkInSelection) {
            if (!status(b.legs.get(at[0]), now).equals("open")) {
                throw fail("error.checkin.closed", "Check-in for flight " + b.legs.get(at[0]).number() + " has closed.");
            }
        }
        List<int[]> done = new ArrayList<>(s.checkInSelection);
        done.forEach(at -> b.checkedIn.add(at[0] + ":" + at[1]));
        s.checkInSelection.clear();
        return boardingPasses(b, done);
    }

    /** The boarding passes of everyone checked in on the session's check-in booking. */
    Answer barcodes(Call call) {
        Booking b = call.session.checkInBooking;
        if (b == null) {
            throw fail("error.barcodes.none", "There are no boarding passes in this session.");
        }
        List<int[]> checkedIn = new ArrayList<>();
        for (int l = 0; l < b.legs.size(); l++) {
            for (int p = 0; p < b.passengers.size(); p++) {
                if (b.isCheckedIn(l, p)) {
                    checkedIn.add(new int[] {l, p});
                }
            }
        }
        return boardingPasses(b, checkedIn);
    }

    private Answer boardingPasses(Booking b, List<int[]> passes) {
        Xml x = Xml.response().start("boardingPasses");
        for (int[] at : passes) {
            Leg leg = b.legs.get(at[0]);
            Passenger p = b.passengers.get(at[1]);
            String text = b.pnr + "|" + leg.carrier() + leg.number() + "|" + leg.departure().toLocalDate()
                    + "|" + leg.from() + leg.to() + "|" + p.lastName() + "/" + p.firstName();
            x.start("boardingPass", "pnr", b.pnr, "departureCity", data.airportName(leg.from()),
                            "arrivalCity", data.airportName(leg.to()), "departureDate", Call.time(leg.departure()),
                            "encryptedParameters", Base64.getUrlEncoder().withoutPadding()
                                    .encodeToString(text.getBytes(StandardCharsets.UTF_8)))
                    .start("name").leaf("firstName", p.firstName()).leaf("lastName", p.lastName()).end()
                    .leaf("barcodeImage", Base64.getEncoder().encodeToString(Images.barcode(text))).end();
        }
        return Answer.xml(x);
    }

    // ---- shared ----

    /** The flight's children; the caller opens and closes the flight element. */
    private void flightFields(Xml x, Leg leg) {
        x.leaf("flightKey", leg.key())
                .leaf("departureAirportIata", leg.from()).leaf("departureAirportName", data.airportName(leg.from()))
                .leaf("arrivalAirportIata", leg.to()).leaf("arrivalAirportName", data.airportName(leg.to()))
                .leaf("carrierCode", leg.carrier()).leaf("flightNumber", leg.number())
                .leaf("departureTime", Call.time(leg.departure())).leaf("arrivalTime", Call.time(leg.arrival()));
    }

    private static Criteria criteria(Session s) {
        if (s.criteria == null) {
            throw fail(Call.TIMEOUT, "Your flight search has expired. Please search again.");
        }
        return s.criteria;
    }

    private static Booking checkInBooking(Session s) {
        if (s.checkInBooking == null) {
            throw fail(Call.TIMEOUT, "Your check-in has expired. Please look up your booking again.");
        }
        return s.checkInBooking;
    }

    private String airport(Call call, String name, String what) {
        String iata = call.require(name, what);
        if (!data.airports.containsKey(iata)) {
            throw fail("error.airport", "The airport " + iata + " is not known.");
        }
        return iata;
    }

    private static int count(Call call, String name, int min) {
        try {
            int n = Integer.parseInt(call.require(name, "the number of passengers"));
            if (n >= min && n <= 9) {
                return n;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw fail("error.search.passengers", "The number of passengers is not valid.");
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
