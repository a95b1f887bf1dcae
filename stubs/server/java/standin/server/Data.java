// Stand-in for the airline's server, used by the tests and the start. Not the real service.
package standin.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's data set, read from the class path under /server-data/ (the files of
 * stubs/server/data). Lines are semicolon separated; blank lines and lines starting with # are
 * skipped. Dates given as +N / -N are days from the day the server starts.
 */
final class Data {

    record Airport(String iata, String name, String country) {}

    /** One daily flight of a route. */
    record Route(String from, String to, String carrier, String number, LocalTime departure,
                 int minutes, BigDecimal price, String currency) {}

    record Airline(String code, String name) {}

    record User(String email, String password, String title, String firstName, String lastName) {}

    record Promotion(int id, int localeId, String title, String promoTitle, String description,
                     String terms, LocalDate promoStart, LocalDate promoEnd, LocalDate travelStart,
                     LocalDate travelEnd, List<String> airports, int discountPercent) {}

    /** A flight on a given day, as listed in availability or held in a booking. */
    record Leg(String carrier, String number, String from, String to, LocalDateTime departure,
               LocalDateTime arrival) {
        String key() {
            return carrier + "~" + number + "~" + from + "~" + to + "~"
                    + departure.toLocalDate().toString().replace("-", "")
                    + departure.toLocalTime().toString().replace(":", "");
        }
    }

    record Passenger(String title, String firstName, String lastName, String paxType) {}

    /** A reservation. Only the check-in state changes after it is made. */
    static final class Booking {
        final String pnr, status, firstName, lastName, email, mobile, currency;
        final List<Leg> legs;
        final List<Passenger> passengers;
        final BigDecimal total;
        /** "leg:passenger" indexes of those checked in. */
        final Set<String> checkedIn = ConcurrentHashMap.newKeySet();

        Booking(String pnr, String status, String firstName, String lastName, String email,
                String mobile, List<Leg> legs, List<Passenger> passengers, BigDecimal total,
                String currency) {
            this.pnr = pnr;
            this.status = status;
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
            this.mobile = mobile;
            this.legs = legs;
            this.passengers = passengers;
            this.total = total;
            this.currency = currency;
        }

        boolean isCheckedIn(int leg, int passenger) {
            return checkedIn.contains(leg + ":" + passenger);
        }
    }

    final Map<String, Airport> airports = new LinkedHashMap<>();
    final List<Route> routes = new ArrayList<>();
    final Map<String, Airline> airlines = new LinkedHashMap<>();
    final List<User> users = new ArrayList<>();
    final List<Promotion> promotions = new ArrayList<>();
    final String[] promoSection = {"Promotions", ""};
    /** Bookings by upper-case PNR: those of the data plus those made while the server runs. */
    final Map<String, Booking> bookings = new ConcurrentHashMap<>();
    final Properties version = new Properties();

    static Data load() {
        Data d = new Data();
        LocalDate today = LocalDate.now();
        for (String[] f : d.rows("airports.txt")) {
            d.airports.put(f[0], new Airport(f[0], f[1], f[2]));
        }
        for (String[] f : d.rows("routes.txt")) {
            d.routes.add(new Route(f[0], f[1], f[3], f[2], LocalTime.parse(f[4]),
                    Integer.parseInt(f[5]), new BigDecimal(f[6]), f[7]));
        }
        for (String[] f : d.rows("airlines.txt")) {
            d.airlines.put(f[0], new Airline(f[0], f[1]));
        }
        for (String[] f : d.rows("users.txt")) {
            d.users.add(new User(f[0], f[1], f[2], f[3], f[4]));
        }
        for (String[] f : d.rows("promotions.txt")) {
            if (f[0].equals("section")) {
                d.promoSection[0] = f[1];
                d.promoSection[1] = f[2];
            } else {
                List<String> airports = f[11].isEmpty() ? List.of() : Arrays.asList(f[11].split(","));
                d.promotions.add(new Promotion(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3],
                        f[4], f[5], f[6], day(f[7], today), day(f[8], today), day(f[9], today),
                        day(f[10], today), airports, Integer.parseInt(f[12])));
            }
        }
        d.loadBookings(today);
        try (InputStream in = open("version.properties")) {
            d.version.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return d;
    }

    /** booking / flight / passenger lines; flights and passengers belong to the booking above. */
    private void loadBookings(LocalDate today) {
        String[] head = null;
        List<Leg> legs = null;
        List<Passenger> pax = null;
        List<String[]> rows = rows("bookings.txt");
        rows.add(new String[] {"end"});
        for (String[] f : rows) {
            if (!f[0].equals("flight") && !f[0].equals("passenger") && head != null) {
                bookings.put(head[1].toUpperCase(), new Booking(head[1].toUpperCase(), head[2],
                        head[3], head[4], head[5], head[6], legs, pax, new BigDecimal(head[7]), head[8]));
            }
            switch (f[0]) {
                case "booking" -> {
                    head = f;
                    legs = new ArrayList<>();
                    pax = new ArrayList<>();
                }
                case "flight" -> {
                    LocalDateTime dep = today.plusDays(Integer.parseInt(f[5].replace("+", "")))
                            .atTime(LocalTime.parse(f[6]));
                    legs.add(new Leg(f[1], f[2], f[3], f[4], dep, dep.plusMinutes(Integer.parseInt(f[7]))));
                }
                case "passenger" -> pax.add(new Passenger(f[1], f[2], f[3], f[4]));
                default -> head = null;
            }
        }
    }

    /** "+N" / "-N" days from today, or a fixed yyyy-MM-dd date. */
    private static LocalDate day(String text, LocalDate today) {
        return text.matches("[+-]?\\d{1,5}")
                ? today.plusDays(Integer.parseInt(text.replace("+", "")))
                : LocalDate.parse(text);
    }

    private List<String[]> rows(String file) {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(open(file), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    String[] f = line.split(";", -1);
                    for (int i = 0; i < f.length; i++) {
                        f[i] = f[i].trim();
                    }
                    rows.add(f);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read /server-data/" + file, e);
        }
        return rows;
    }

    private static InputStream open(String file) {
        InputStream in = Data.class.getResourceAsStream("/server-data/" + file);
        if (in == null) {
            throw new IllegalStateException("/server-data/" + file + " is not on the class path");
        }
        return in;
    }

    // ---- look-ups used by the requests ----

    List<Route> routes(String from, String to) {
        return routes.stream().filter(r -> r.from().equals(from) && r.to().equals(to))
                .sorted((a, b) -> a.departure().compareTo(b.departure())).toList();
    }

    /** Airports reachable directly from the given one, in data order. */
    List<String> connections(String from) {
        return routes.stream().filter(r -> r.from().equals(from)).map(Route::to).distinct().toList();
    }

    /** How far ahead flights can be searched (the version setting; 330 when not set). */
    int maxDaysAhead() {
        String days = version.getProperty("maximumDaysAheadToSearch", "").trim();
        return days.isEmpty() ? 330 : Integer.parseInt(days);
    }

    String airportName(String iata) {
        Airport a = airports.get(iata);
        return a == null ? iata : a.name();
    }
}
