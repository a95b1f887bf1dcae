// Stand-in for the airline's server, used by the tests and the start. Not the real service.
package standin.server;

import static standin.server.Call.fail;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import standin.server.Call.Answer;
import standin.server.Data.Airline;
import standin.server.Data.Airport;
import standin.server.Data.Promotion;
import standin.server.Data.User;

/** Airports, login, version, promotions and flight status. */
final class Info {

    /** The versionInformation children, in the order they are written when the data has them. */
    private static final List<String> VERSION_KEYS = List.of("latestVersion", "latestVersionName",
            "minimumVersion", "minimumVersionName", "upgradeUrl", "promoEnabled", "nativeApp",
            "flightScheduleEnabled", "infoMessage", "requiredUpgradeDisplayText",
            "suggestedUpgradeDisplayText", "maximumDaysAheadToSearch");
    private static final DateTimeFormatter SHOWN_DATE = DateTimeFormatter.ofPattern("EEE dd MMM yyyy", Locale.ENGLISH);

    private final Data data;

    Info(Data data) {
        this.data = data;
    }

    Answer airports(Call call) {
        Xml x = Xml.response().start("airports");
        for (Airport a : data.airports.values()) {
            x.start("airport").leaf("iata", a.iata()).leaf("name", a.name()).leaf("country", a.country())
                    .start("connectionPoints");
            data.connections(a.iata()).forEach(iata -> x.leaf("iata", iata));
            x.end().end();
        }
        return Answer.xml(x);
    }

    Answer login(Call call) {
        String email = call.require("username", "your email address");
        String password = Objects.requireNonNullElse(call.params.get("password"), "");
        User user = data.users.stream()
                .filter(u -> u.email().equalsIgnoreCase(email) && u.password().equals(password))
                .findFirst()
                .orElseThrow(() -> fail("error.login", "The email address or password is not correct."));
        call.session.user = user;
        return Answer.xml(Xml.response().start("passengers").start("passenger").start("name")
                .leaf("title", user.title()).leaf("firstName", user.firstName()).leaf("lastName", user.lastName()));
    }

    Answer version(Call call) {
        call.require("deviceType", "the device type");
        Xml x = Xml.response().start("versionInformation");
        for (String key : VERSION_KEYS) {
            String value = data.version.getProperty(key, "").trim();
            if (!value.isEmpty()) {
                x.leaf(key, value);
            }
        }
        return Answer.xml(x);
    }

    /** The promotions running today; with air and promo-selected-id, that promotion's fares. */
    Answer promotions(Call call) {
        if (call.param("air") != null && call.param("promo-selected-id") != null) {
            return promoFares(call);
        }
        LocalDate today = LocalDate.now();
        Xml x = Xml.response().start("promotions");
        for (Promotion p : data.promotions) {
            if (today.isBefore(p.promoStart()) || today.isAfter(p.promoEnd())) {
                continue;
            }
            x.start("promo").leaf("promoId", p.id()).leaf("title", p.title())
                    .leaf("promoStartDate", p.promoStart()).leaf("promoEndDate", p.promoEnd())
                    .leaf("travelStartDate", p.travelStart()).leaf("travelEndDate", p.travelEnd())
                    .start("promoLocale").leaf("promoLocaleId", p.localeId()).leaf("promoTitle", p.promoTitle())
                    .leaf("shortPromoDescription", p.description()).leaf("termsAndConditions", p.terms()).end();
            if (!p.airports().isEmpty()) {
                x.leaf("promoAirports", String.join(",", p.airports()));
            }
            x.end();
        }
        x.end().start("text").leaf("promo-section-heading", data.promoSection[0])
                .leaf("promo-section-subheading", data.promoSection[1]);
        return Answer.xml(x);
    }

    /**
     * For each other airport of the promotion: outbound from air, inbound to air, where a route
     * exists; the cheapest daily fare of the route less the promotion's discount.
     */
    private Answer promoFares(Call call) {
        String air = call.param("air");
        Promotion p = promotion(call.param("promo-selected-id"), false);
        if (!p.airports().contains(air)) {
            throw fail("error.promotion.airport", "This promotion has no fares from " + data.airportName(air) + ".");
        }
        Xml x = Xml.response().start("outbound");
        p.airports().stream().filter(o -> !o.equals(air)).forEach(o -> promoFare(x, p, air, o, o));
        x.end().start("inbound");
        p.airports().stream().filter(o -> !o.equals(air)).forEach(o -> promoFare(x, p, o, air, o));
        return Answer.xml(x);
    }

    private void promoFare(Xml x, Promotion p, String from, String to, String shown) {
        data.routes(from, to).stream().min((a, b) -> a.price().compareTo(b.price())).ifPresent(r -> {
            BigDecimal amount = r.price().multiply(BigDecimal.valueOf(100 - p.discountPercent()))
                    .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            x.start("promofare", "iata", shown).leaf("baseAmount", amount.toPlainString(), "currency", r.currency()).end();
        });
    }

    Answer promotionImage(Call call) {
        return Answer.png(Images.promotion(promotion(call.param("l"), true).localeId()));
    }

    private Promotion promotion(String id, boolean byLocaleId) {
        return data.promotions.stream()
                .filter(p -> String.valueOf(byLocaleId ? p.localeId() : p.id()).equals(id))
                .findFirst()
                .orElseThrow(() -> fail("error.promotion", "There is no promotion " + id + "."));
    }

    Answer flightStatusOptions(Call call) {
        Xml x = Xml.response().start("airlineCodes");
        for (Airline a : data.airlines.values()) {
            x.leaf("airline", a.name(), "code", a.code());
        }
        x.end().start("departureDates");
        LocalDate today = LocalDate.now();
        String[] names = {"Yesterday", "Today", "Tomorrow"};
        for (int i = 0; i < 3; i++) {
            LocalDate day = today.plusDays(i - 1);
            x.leaf("departureDate", names[i] + ", " + day.format(SHOWN_DATE),
                    "value", day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
        return Answer.xml(x);
    }

    /** By flight (flightNumber + operatedBy) or by route (dep + arr), on yesterday, today or tomorrow. */
    Answer flightStatusValidation(Call call) {
        String millis = call.require("departureDateInMilliseconds", "the departure date");
        LocalDate day;
        try {
            day = Instant.ofEpochMilli(Long.parseLong(millis)).atZone(ZoneId.systemDefault()).toLocalDate();
        } catch (NumberFormatException e) {
            throw fail("error.flightstatus.date", "The departure date is not valid.");
        }
        if (Math.abs(LocalDate.now().toEpochDay() - day.toEpochDay()) > 1) {
            throw fail("error.flightstatus.date", "Flight status is shown for yesterday, today and tomorrow only.");
        }
        String typed = call.param("flightNumber");
        if (typed != null) {
            String airline = call.require("operatedBy", "the airline");
            if (!data.airlines.containsKey(airline)) {
                throw fail("error.flightstatus.airline", "The airline " + airline + " is not known.");
            }
            String number = typed.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "");
            String digits = (number.startsWith(airline) ? number.substring(airline.length()) : number).replaceFirst("^0+(?=.)", "");
            if (data.routes.stream().noneMatch(r -> r.carrier().equals(airline) && r.number().equals(digits))) {
                throw fail("error.flightstatus.flight", "There is no flight " + airline + " " + digits + " in the schedule.");
            }
        } else {
            String dep = call.require("dep", "the departure airport");
            String arr = call.require("arr", "the arrival airport");
            if (data.routes(dep, arr).isEmpty()) {
                throw fail("error.flightstatus.route", "There are no flights from " + data.airportName(dep)
                        + " to " + data.airportName(arr) + ".");
            }
        }
        return Answer.ack();
    }
}
