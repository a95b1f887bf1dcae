/*
 * Exercises check-in and the storing of boarding passes and bookings under Robolectric, against
 * the server behind the StandIn rule. The check-in tests walk from the home menu's splash through
 * booking info, flight selection, barcode delivery and dangerous goods to the confirmation,
 * checking each step's refusal dialogs; other tests call the app's services directly. The result
 * helper turns a service call with a callback into a blocking call. The page helper opens the web
 * wrapper and reports its page as started, so its JavaScript interface can fetch passes or
 * bookings into storage. Stored items are then read back through notifications, lists and detail
 * screens, and the booking parser and reminder times are also checked on their own.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import static com.ixrerex.m2planehybrid.StandIn.dialogMessage;
import static com.ixrerex.m2planehybrid.StandIn.next;
import static com.ixrerex.m2planehybrid.StandIn.pickAirport;
import static com.ixrerex.m2planehybrid.StandIn.service;
import static com.ixrerex.m2planehybrid.StandIn.text;
import static com.ixrerex.m2planehybrid.StandIn.toastText;
import static com.ixrerex.m2planehybrid.StandIn.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrerex.m2planehybrid.R;
import com.ixrerex.m2planehybrid.StandIn;
import com.ixrerex.m2planehybrid.ak.xml.BookingParser;
import com.ixrerex.m2planehybrid.core.model.Barcode;
import com.ixrerex.m2planehybrid.core.model.Booking;
import com.ixrerex.m2planehybrid.core.model.CheckInFlightOption;
import com.ixrerex.m2planehybrid.core.model.CheckInSearchResult;
import com.ixrerex.m2planehybrid.core.model.Flight;
import com.ixrerex.m2planehybrid.core.model.Passenger;
import com.ixrerex.m2planehybrid.core.network.AsyncCallback;
import com.ixrerex.m2planehybrid.core.network.AsyncCallbackAdapter;
import com.ixrerex.m2planehybrid.core.network.ConnectionHandler;
import com.ixrerex.m2planehybrid.core.service.BarcodeService;
import com.ixrerex.m2planehybrid.core.service.CheckInService;
import com.ixrerex.m2planehybrid.core.service.MyBookingsService;
import com.ixrerex.m2planehybrid.core.service.StoredBookingService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.server.AirlineServer;

@RunWith(RobolectricTestRunner.class)
public class CheckInAndStorageTest {

    /**
     * Milliseconds in one hour; cache file ages, reminder lead times and reminder lengths are all
     * built from it.
     */
    private static final long HOUR = 3600000L;

    /**
     * Gives each test its server; one test stops it and starts another on the same port.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void checkInSearchWithNobodyToCheckInOpensTheCheckInFormWithTheSession() {
        // The form is reached from the home menu through the splash, as a user would reach it.
        CheckInBookingInfoActivity info = checkInForm();
        info.findViewById(R.id.continue_button).performClick();
        // Continuing with no departure stops at a dialog before the booking number is looked at.
        assertEquals(info.getString(R.string.checkin_booking_info_select_departure_airport), dialogMessage());
        pickAirport(info, R.id.checkin_departure_airport, "kua", "Kuala Lumpur");

        TextView pnr = info.findViewById(R.id.checkin_booking_number);
        // AB1 draws the invalid-number message, while an empty field draws its own separate
        // message, so the two checks are distinct.
        pnr.setText("AB1");
        info.findViewById(R.id.continue_button).performClick();
        assertEquals(info.getString(R.string.checkin_booking_info_invalid_pnr), dialogMessage());
        pnr.setText("");
        info.findViewById(R.id.continue_button).performClick();
        assertEquals(info.getString(R.string.checkin_booking_info_empty_pnr), dialogMessage());

        // The demo link is a clickable span inside the text. The first span's onClick is called
        // directly, and it opens the wrapper on the demo path.
        TextView demo = info.findViewById(R.id.checkin_demo_link);
        ((Spanned) demo.getText()).getSpans(0, demo.length(), ClickableSpan.class)[0].onClick(demo);
        assertEquals("/web/checkin/demo", next(info, WebWrapper.class).getIntent().getStringExtra(WebWrapper.PATH_EXTRA));

        pnr.setText("ZZZ999");
        // The count is taken before the tap, so the wait ends only on a new toast, the one
        // carrying the server's not-found text.
        int toasts = ShadowToast.shownToastCount();
        info.findViewById(R.id.continue_button).performClick();
        StandIn.await("the server's message", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("We could not find booking ZZZ999 departing from Kuala Lumpur.", toastText());

        // QWE456's check-in is not open yet.
        pnr.setText("QWE456");
        // The booking exists but check-in is not open yet. Instead of the native steps, the web
        // form opens with the booking number and departure in its query.
        info.findViewById(R.id.continue_button).performClick();
        WebWrapper form = next(info, WebWrapper.class);
        String endpoint = standIn.server().endpoint();
        assertTrue(shadowOf(webView(form)).getLastLoadedUrl().startsWith(endpoint + "/web/checkin/form?pnr=QWE456&dep=KUL&"));
        String session = service(ConnectionHandler.class).getSessionId();
        // The form page shares the native session through the JSESSIONID cookie.
        assertEquals("JSESSIONID=" + session, CookieManager.getInstance().getCookie(endpoint));
    }

    @Test
    public void anAirportPickedWhileTheAirportsCannotBeHadIsTheOneSearched() {
        CheckInBookingInfoActivity info = checkInForm();
        pickAirport(info, R.id.checkin_departure_airport, "kua", "Kuala Lumpur");
        // A week on, the airports are due again, and the server is out of reach while Singapore is picked.
        for (File file : info.getCacheDir().listFiles()) {
            // Setting the files eight days back puts every cached file past a week.
            // setLastModified returns false on failure, and that would leave the cache fresh and
            // defeat the test.
            assertTrue(file.setLastModified(System.currentTimeMillis() - 8 * 24 * HOUR));
        }
        // The port is kept so that a new server can take the address the app already uses.
        int port = standIn.server().port();
        // With the server down, reloading the airports fails; the pick made below must still be
        // used.
        standIn.server().stop();
        ((View) info.findViewById(R.id.checkin_departure_airport).getParent()).performClick();
        // The started intent is taken off the queue and answered at once with SIN, as the airport
        // list would answer it.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(AirportListActivity.AIRPORT_RESULT_KEY, "SIN"));
        // Without airport names the row shows the raw code.
        StandIn.await("the picked code", () -> text(info, R.id.checkin_departure_airport).equals("SIN"));

        // Starts a fresh server on the same port; the finally block stops it even when the check
        // fails.
        AirlineServer server = AirlineServer.start(port);
        try {
            ((TextView) info.findViewById(R.id.checkin_booking_number)).setText("XYZ789");
            info.findViewById(R.id.continue_button).performClick();
            // The search still uses SIN, the picked code, as the departure.
            assertTrue(shadowOf(webView(next(info, WebWrapper.class))).getLastLoadedUrl().contains("/web/checkin/form?pnr=XYZ789&dep=SIN&"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void nativeCheckInStepsCheckInTheTickedGuestAndShowTheirBoardingPass() {
        CheckInBookingInfoActivity info = checkInForm();
        pickAirport(info, R.id.checkin_departure_airport, "kua", "Kuala Lumpur");
        ((TextView) info.findViewById(R.id.checkin_booking_number)).setText("ABC123");
        info.findViewById(R.id.continue_button).performClick();
        CheckInFlightSelectionActivity selection = next(info, CheckInFlightSelectionActivity.class);
        List<CheckBox> boxes = boxes(selection);
        // boxes lists every guest box of every flight option in order. There are four here, and
        // the second holds the guest checked below.
        assertEquals(4, boxes.size());
        assertEquals("MRS Mary Smith", boxes.get(1).getText().toString());
        selection.findViewById(R.id.continue_button).performClick();
        // Continuing with nothing ticked is refused.
        assertEquals(selection.getString(R.string.checkin_flight_selection_checkin_guests_no_guests_selected), dialogMessage());
        boxes.get(1).performClick();
        selection.findViewById(R.id.continue_button).performClick();

        CheckInBarcodeDeliveryActivity delivery = next(selection, CheckInBarcodeDeliveryActivity.class);
        ((TextView) delivery.findViewById(R.id.checkin_mobile)).setText("60123456789");
        ((TextView) delivery.findViewById(R.id.checkin_email)).setText("mary@example.com");
        // The delivery step moves on with a mobile number given without a leading plus.
        delivery.findViewById(R.id.continue_button).performClick();

        CheckInDangerousGoodsActivity goods = next(delivery, CheckInDangerousGoodsActivity.class);
        goods.findViewById(R.id.continue_button).performClick();
        // Continuing before the confirm box is ticked shows the not-allowed dialog.
        assertEquals(goods.getString(R.string.checkin_dangerous_goods_not_allowed), dialogMessage());
        goods.findViewById(R.id.checkin_confirm).performClick();
        goods.findViewById(R.id.continue_button).performClick();

        CheckInConfirmationActivity confirmation = next(goods, CheckInConfirmationActivity.class);
        // Mary's boarding pass, then the built-in sample.
        List<Barcode> stored = service(BarcodeService.class).getStoredBarcodes();
        // The count is two stored passes, with the checked-in guest's pass first.
        assertEquals(2, stored.size());
        assertEquals("Mary Smith", stored.get(0).getGuestName());
        // The downloaded pass is announced by one notification.
        assertEquals(1, notifications().size());
        assertEquals("60123456789", text(confirmation, R.id.checkin_confirmation_mobile));
        assertEquals("mary@example.com", text(confirmation, R.id.checkin_confirmation_email));
        ViewGroup links = confirmation.findViewById(R.id.checkin_confirmation_details);
        // There is one entry for the one guest checked in. Its barcode link opens the wrapper on
        // the boarding pass path, followed by that pass's encrypted parameters.
        assertEquals(1, links.getChildCount());
        links.getChildAt(0).findViewById(R.id.checkin_confirmation_barcode).performClick();
        // The barcodes travel in the confirmation's intent as a serializable list, and the cast to
        // List<Barcode> is unchecked.
        Barcode pass = ((List<Barcode>) confirmation.getIntent().getSerializableExtra(CheckInConfirmationActivity.BARCODES)).get(0);
        assertEquals("/web/checkin/boardingpass?p=" + pass.getEncryptedParameters(),
                next(confirmation, WebWrapper.class).getIntent().getStringExtra(WebWrapper.PATH_EXTRA));
        // Continuing leads back to the home screen.
        confirmation.findViewById(R.id.continue_button).performClick();
        next(confirmation, HomeScreenActivity.class);

        // Mary is checked in now: her box is ticked and cannot be changed.
        info.findViewById(R.id.continue_button).performClick();
        boxes = boxes(next(info, CheckInFlightSelectionActivity.class));
        assertTrue(boxes.get(1).isChecked());
        assertFalse(boxes.get(1).isEnabled());
        // The other guest's box, box 0, stays open to choose.
        assertTrue(boxes.get(0).isEnabled());
    }

    @Test
    public void flightOptionsShowTheirCheckInStatusAndSendTheTagsOfTickedGuests() {
        CheckInSearchResult result = new CheckInSearchResult();
        result.setPnr("PNR001");
        // There are three options: open with flights 101 and 202, closed with 303 and the second
        // guest already checked in, and not open yet with 404. Each option has two guests, so the
        // boxes run 0 to 5 with the first guest at 0, 2 and 4.
        result.setOptions(Arrays.asList(option("open", false, "101", "202"), option("closed", true, "303"), option("later", false, "404")));
        CheckInFlightSelectionActivity selection = selection(result);

        ViewGroup options = selection.findViewById(R.id.checkin_flight_selection_flight_options);
        int[] texts = { R.string.checkin_flight_selection_flight_checkin_status_open,
                R.string.checkin_flight_selection_flight_checkin_status_closed,
                R.string.checkin_flight_selection_flight_checkin_status_not_open_yet };
        int[] colours = { R.color.checkin_status_open_color, R.color.checkin_status_closed_color,
                R.color.checkin_status_not_yet_open_color };
        // The status text and colour follow each option's status, in option order.
        for (int i = 0; i < 3; i++) {
            TextView status = options.getChildAt(i).findViewById(R.id.checkin_flight_status);
            assertEquals(selection.getString(texts[i]), status.getText().toString());
            assertEquals(selection.getResources().getColor(colours[i]), status.getCurrentTextColor());
        }

        List<CheckBox> boxes = boxes(selection);
        // Ticks the first guest on the first and third options.
        boxes.get(0).performClick();
        boxes.get(4).performClick();
        // Calls the private getFlightPassengerSelections by name, so renaming it breaks this line
        // only when the test runs.
        Map<Integer, String> sent = ReflectionHelpers.callInstanceMethod(selection, "getFlightPassengerSelections");
        Map<Integer, String> expected = new HashMap<Integer, String>();
        // The key is the ticked box's position in boxes(), 0 and 4, not the option's position, 0
        // and 2. The value is the booking number and a dash, then for each flight its number and
        // the guest's first and last names joined by dashes, with nothing between flights:
        // 101-John-Smith then 202-John-Smith.
        expected.put(0, "PNR001-101-John-Smith202-John-Smith");
        expected.put(4, "PNR001-404-John-Smith");
        assertEquals(expected, sent);
    }

    @Test
    public void barcodeDeliveryChecksTheMobileNumberThenTheEmailAddress() {
        CheckInBarcodeDeliveryActivity delivery = Robolectric.buildActivity(CheckInBarcodeDeliveryActivity.class).setup().get();
        // Each case gives a mobile number, an email and the name of the expected message resource.
        // The first two cases have a good email and fail on the mobile. The last two have a good
        // mobile, written with a leading plus, and fail on the email.
        String[][] cases = { { "", "x@example.com", "checkin_barcode_delivery_empty_mobile" },
                { "12-345", "x@example.com", "checkin_barcode_delivery_invalid_mobile" },
                { "+60123456789", "", "checkin_barcode_delivery_empty_email" },
                { "+60123456789", "x@example", "checkin_barcode_delivery_invalid_email" } };
        for (String[] c : cases) {
            ((TextView) delivery.findViewById(R.id.checkin_mobile)).setText(c[0]);
            ((TextView) delivery.findViewById(R.id.checkin_email)).setText(c[1]);
            delivery.findViewById(R.id.continue_button).performClick();
            // The name becomes a resource id at run time; an unknown name gives 0, and getString
            // then throws.
            int id = delivery.getResources().getIdentifier(c[2], "string", delivery.getPackageName());
            assertEquals(delivery.getString(id), dialogMessage());
        }
        // No case moves on to another screen.
        assertNull(shadowOf(delivery).peekNextStartedActivity());
    }

    @Test
    public void barcodeDeliveryAfterTheCheckInSessionIsGoneOffersToStartAgainFromHome() {
        // Delivery is continued with no check-in search done first, so no check-in session exists
        // for it to use.
        CheckInBarcodeDeliveryActivity delivery = delivery("mary@example.com");
        // The expected message is the timeout text with the OK button's label filled in.
        String expired = delivery.getString(R.string.timeout_dialog_message, delivery.getString(R.string.basic_dialogue_ok));
        // The dialog appears only after the server answers, so the latest alert dialog is polled
        // until it carries the timeout message.
        StandIn.await("the session timeout dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && expired.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Its positive button leads back to the home screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(delivery, HomeScreenActivity.class);
    }

    @Test
    public void barcodeDeliverySendsAnEmailAddressWithAPlusSignIntact() {
        // The search sets up the check-in session, so delivery can go through. Reaching the
        // dangerous goods step shows that the address with its plus sign was accepted.
        search("ABC123", "KUL");
        next(delivery("mary+trip@example.com"), CheckInDangerousGoodsActivity.class);
    }

    @Test
    public void boardingPassesFetchedByTheCheckInPageAreStoredAnnouncedAndListed() throws Exception {
        // The check-in page checks John in on the session of the check-in search.
        CheckInService checkIn = service(CheckInService.class);
        // Each recording call must answer true, and checkIn answers with the passes it produced.
        search("ABC123", "KUL");
        // The selection is keyed 0, with the value in the booking-flight-first-last form that the
        // flight selection screen sends.
        assertTrue(result(callback -> checkIn.recordFlightSelectionDetails(Collections.singletonMap(0, "ABC123-102-John-Smith"), callback)));
        assertTrue(result(callback -> checkIn.recordMobileAndEmailDetails("60123456789", "john@example.com", callback)));
        List<Barcode> checkedIn = result(checkIn::checkIn);
        WebWrapper page = page("/web/checkin/form?pnr=ABC123&dep=KUL");
        // Only the page keeps the session now, so only its session id can fetch the passes.
        service(ConnectionHandler.class).clearSession();
        ((WebWrapper.AirAsiaJavascriptInterface) shadowOf(webView(page)).getJavascriptInterface("Android")).fetchBarcodes();
        // fetchBarcodes is called on the interface registered as Android, just as the page's
        // script would call it. Its result shows up later as a notification, hence the wait.
        StandIn.await("the notification", () -> !notifications().isEmpty());
        // The notification's ticker is the barcode-downloaded string.
        assertEquals(page.getString(R.string.barcode_downloaded), notifications().get(0).tickerText.toString());

        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // The footer's barcode item opens the stored passes: the new one and the sample, two in
        // all.
        shadowOf(home).clickMenuItem(R.id.footer_menu_barcode);
        BarcodeListActivity list = next(home, BarcodeListActivity.class);
        assertEquals(2, list.getListAdapter().getCount());
        shadowOf(list.getListView()).performItemClick(0);
        BarcodeActivity pass = next(list, BarcodeActivity.class);
        assertEquals("Kuala Lumpur to Bangkok", text(pass, R.id.barcode_route));
        assertEquals("ABC123", text(pass, R.id.barcode_pnr));
        // The pass shows its departure as tomorrow at 13:30, in the yyyy MM dd HH:mm pattern.
        assertEquals(new SimpleDateFormat("yyyy MM dd HH:mm").format(at(1, "13:30")), text(pass, R.id.barcode_departure_date));
        assertEquals("John Smith", text(pass, R.id.barcode_guest));
        Bitmap image = ((BitmapDrawable) ((ImageView) pass.findViewById(R.id.barcode_image)).getDrawable()).getBitmap();
        // The served image is the check-in's Base64 text, decoded with the MIME decoder, which
        // skips line breaks, and read with ImageIO. Only its width and height are compared with
        // the shown bitmap.
        BufferedImage served = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(checkedIn.get(0).getBarcodeImageAsText())));
        assertEquals(served.getWidth() + "x" + served.getHeight(), image.getWidth() + "x" + image.getHeight());
    }

    @Test
    public void bookingFetchedByTheBookingPageIsStoredAnnouncedAndShownWithItsActions() throws Exception {
        // Three days ahead at 09:00, far enough that a 36-hour lead still falls in the future.
        Date departure = at(3, "09:00");
        // The booking lookup takes the date as two digits each for day, month and year.
        String day = new SimpleDateFormat("ddMMyy").format(departure);
        // The lookup must find QWE456 for that address, departure and day before the page is
        // opened on the same query.
        assertTrue(result(callback -> service(MyBookingsService.class).hasMatchingBooking("tom.tan@example.com", "QWE456", "KUL", day, callback)));
        WebWrapper page = page("/web/mybookings/view?email=tom.tan@example.com&pnr=QWE456&date=" + day + "&dep=KUL");
        service(ConnectionHandler.class).clearSession();
        ((WebWrapper.AirAsiaJavascriptInterface) shadowOf(webView(page)).getJavascriptInterface("Android")).fetchBooking();
        // fetchBooking is called on the Android interface the way fetchBarcodes is, and its result
        // is likewise seen through the notification.
        StandIn.await("the notification", () -> !notifications().isEmpty());
        Notification notification = notifications().get(0);
        assertEquals(page.getString(R.string.booking_downloaded), notification.tickerText.toString());

        // The notification's content intent is read back and used to open the stored booking list,
        // as a tap would.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        StoredBookingListActivity list = Robolectric.buildActivity(StoredBookingListActivity.class, tap).setup().get();
        assertEquals(1, list.getListAdapter().getCount());
        shadowOf(list.getListView()).performItemClick(0);
        StoredBookingActivity booking = next(list, StoredBookingActivity.class);
        String when = new SimpleDateFormat("yyyy MM dd HH:mm").format(departure);
        // Each id is paired by position with the text it must show.
        int[] ids = { R.id.booking_header, R.id.booking_route, R.id.booking_status, R.id.booking_flight_number,
                R.id.booking_departure_date, R.id.booking_guest_name, R.id.booking_phone, R.id.booking_email, R.id.booking_total };
        String[] shown = { "Booking number QWE456", "Kuala Lumpur to Penang", "Confirmed", "EX300", when, "Tom Tan",
                "60187654321", "tom.tan@example.com", "158.00 MYR" };
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(booking, ids[i]));
        }

        // Email starts an ACTION_SEND addressed to the booking's email. Its subject names the
        // route, and its body puts flight, departure, booking number, guest and contacts one per
        // line.
        booking.findViewById(R.id.email_booking).performClick();
        Intent email = shadowOf(booking).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("tom.tan@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("My flight from Kuala Lumpur to Penang", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Flight from Kuala Lumpur to Penang\nDeparture: " + when + "\nBooking number: QWE456\nGuest: Tom Tan"
                + "\nEmail: tom.tan@example.com\nMobile: 60187654321", email.getStringExtra(Intent.EXTRA_TEXT));
        booking.findViewById(R.id.create_check_in_reminder).performClick();
        // Both reminders begin 36 hours before departure. With departure at 09:00 three days
        // ahead, that is 21:00 tomorrow.
        assertReminder(shadowOf(booking).getNextStartedActivity(), departure.getTime() - 36 * HOUR,
                "Check in for your flight departing " + when);
        booking.findViewById(R.id.create_flight_reminder).performClick();
        assertReminder(shadowOf(booking).getNextStartedActivity(), departure.getTime() - 36 * HOUR,
                "Flight from Kuala Lumpur to Penang");
        booking.findViewById(R.id.stored_booking_details).performClick();
        // Details open the itinerary page with the booking number and the guest's first and last
        // names.
        assertEquals("/web/itinerary/view?pnr=QWE456&first=Tom&last=Tan",
                next(booking, WebWrapper.class).getIntent().getStringExtra(WebWrapper.PATH_EXTRA));
    }

    @Test
    public void theBookingsTotalIsThePricingRowMarkedTotal() throws Exception {
        // There are two pricing rows: 100.00 first and 120.00 marked total. The total is taken
        // from the marked row, not from the first one.
        String pricing = "<pricing><table><row><value currency=\"MYR\">100.00</value></row>"
                + "<row total=\"true\"><value currency=\"MYR\">120.00</value></row></table></pricing>";
        // The response wraps the pricing table with only a bare contact name and one flight with a
        // departure time.
        List<Booking> bookings = new BookingParser().parse(new ByteArrayInputStream(("<response><reservation><contactPerson><name/>"
                + "</contactPerson><aircomponents><aircomponent><flights><flight><departureTime>2024-06-01 10:00:00</departureTime>"
                + "</flight></flights></aircomponent></aircomponents>" + pricing + "</reservation></response>").getBytes()));
        assertEquals("120.00 MYR", bookings.get(0).getTotal());
    }

    @Test
    public void remindersWithinTheLast36HoursBeforeDepartureAreSetForNow() {
        // Departure is one hour away, inside 36 hours, so a reminder 36 hours ahead would fall in
        // the past.
        Booking soon = new Booking.Builder().withDepartureAirport("Kuala Lumpur").withArrivalAirport("Penang")
                .withDepartureDate(new Date(System.currentTimeMillis() + HOUR)).build();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoredBookingActivity.class).putExtra(StoredBookingActivity.BOOKING, soon);
        StoredBookingActivity booking = Robolectric.buildActivity(StoredBookingActivity.class, intent).setup().get();
        // begin must lie between the times read before and after the click, that is, at the moment
        // of the tap.
        long before = System.currentTimeMillis();
        booking.findViewById(R.id.create_flight_reminder).performClick();
        long begin = shadowOf(booking).getNextStartedActivity().getLongExtra("beginTime", 0);
        assertTrue(begin >= before && begin <= System.currentTimeMillis());
    }

    @Test
    public void storedBoardingPassesAndBookingsReadBackNewestFirstToTheMinute() throws Exception {
        // Seconds are included so the read-back can show them cut to the minute.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        BarcodeService barcodes = service(BarcodeService.class);
        // AAA111's 05:06:59 comes back as 05:06:00, the same minute as BBB222. BBB222, stored
        // later, reads first, and the sample stays last.
        barcodes.store(pass("AAA111", format.parse("2031-03-04 05:06:59")));
        barcodes.store(pass("BBB222", format.parse("2031-03-04 05:06:00")));
        List<Barcode> passes = barcodes.getStoredBarcodes();
        assertEquals(3, passes.size());
        assertEquals(pass("BBB222", format.parse("2031-03-04 05:06:00")).toString(), passes.get(0).toString());
        assertEquals(pass("AAA111", format.parse("2031-03-04 05:06:00")).toString(), passes.get(1).toString());
        assertEquals("SAMPLE", passes.get(2).getPnr());

        StoredBookingService bookings = service(StoredBookingService.class);
        // Bookings follow the same rule: DDD444, stored second, reads back first. toString is
        // compared, so whatever it prints must come back unchanged.
        Booking first = booking("CCC333", format.parse("2031-05-06 07:08:00"));
        Booking second = booking("DDD444", format.parse("2031-05-07 07:08:00"));
        bookings.store(first);
        bookings.store(second);
        assertEquals(Arrays.asList(second.toString(), first.toString()), Arrays.asList(
                bookings.getStoredBookings().get(0).toString(), bookings.getStoredBookings().get(1).toString()));
    }

    /**
     * Builds a pass with a fixed guest and route; only the booking number and departure vary.
     */
    private static Barcode pass(String pnr, Date departure) {
        return new Barcode.Builder().withGuestName("Ann Lee").withPnr(pnr).withDepartureAirport("Singapore")
                .withArrivalAirport("Kuala Lumpur").withDepartureDate(departure).withBarcodeImageAsText("R0lGODlhAQABAAAAACw=").build();
    }

    private static Booking booking(String pnr, Date departure) {
        return new Booking.Builder().withPnr(pnr).withBookingStatus("Confirmed").withFirstName("Ann").withLastName("Lee")
                .withDepartureAirport("Singapore").withArrivalAirport("Kuala Lumpur").withDepartureDate(departure)
                .withDepartureFlightNumber("EA201").withMobileNumber("6598765432").withEmail("ann.lee@example.com")
                .withTotal("109.00 MYR").build();
    }

    /**
     * A reminder is an ACTION_EDIT intent of the calendar event item type. It is timed rather than
     * all-day, lasts two hours from begin, and carries the given title.
     */
    private static void assertReminder(Intent reminder, long begin, String title) {
        assertEquals(Intent.ACTION_EDIT, reminder.getAction());
        assertEquals("vnd.android.cursor.item/event", reminder.getType());
        assertEquals(begin, reminder.getLongExtra("beginTime", 0));
        assertFalse(reminder.getBooleanExtra("allDay", true));
        assertEquals(begin + 2 * HOUR, reminder.getLongExtra("endTime", 0));
        assertEquals(title, reminder.getStringExtra("title"));
    }

    /** The given number of days from today, at the given time. */
    private static Date at(int days, String time) throws ParseException {
        // Only the date part of the moved day is formatted, with a trailing space, and the time is
        // appended before parsing. So at(1, "13:30") is tomorrow at 13:30 local time, whatever the
        // current time.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy MM dd HH:mm").parse(new SimpleDateFormat("yyyy MM dd ").format(day.getTime()) + time);
    }

    /** The page opened on the path, once its WebView has reported that the page started. */
    private static WebWrapper page(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebWrapper.class).putExtra(WebWrapper.PATH_EXTRA, path);
        WebWrapper page = Robolectric.buildActivity(WebWrapper.class, intent).setup().get();
        // No page really loads here, so the client is told by hand that the last loaded address
        // started. The tests use the JavaScript interface only after this.
        shadowOf(webView(page)).getWebViewClient().onPageStarted(webView(page), shadowOf(webView(page)).getLastLoadedUrl(), null);
        return page;
    }

    /** A flight option with one flight per number, and John Smith and Ann Lee (checked in or not). */
    private static CheckInFlightOption option(String status, boolean annCheckedIn, String... numbers) {
        CheckInFlightOption option = new CheckInFlightOption();
        List<Flight> flights = new ArrayList<Flight>();
        for (String number : numbers) {
            // Every flight of an option shares the given status, with a fixed route and times of
            // now.
            flights.add(new Flight.FlightBuilder("KUL", "BKK").carrierCode("EA").flightNumber(number).checkInStatus(status)
                    .checkInMessage("Closes 1h before").departureDate(new Date()).arrivalDate(new Date())
                    .departureAirport("Kuala Lumpur").arrivalAirport("Bangkok").build());
        }
        option.setFlights(flights);
        // The first guest is built without withIsCheckedIn; only the second guest takes the flag.
        option.setPassengers(Arrays.asList(new Passenger.Builder().withTitle("MR").withFirstName("John").withLastName("Smith").build(),
                new Passenger.Builder().withTitle("MS").withFirstName("Ann").withLastName("Lee").withIsCheckedIn(annCheckedIn).build()));
        return option;
    }

    /** The check-in form, opened from the home screen's menu. */
    private static CheckInBookingInfoActivity checkInForm() {
        // Menu item 3 opens the check-in splash, whose continue leads on to the booking info form.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.menu)).getChildAt(3).performClick();
        CheckInSplashActivity splash = next(home, CheckInSplashActivity.class);
        splash.findViewById(R.id.continue_button).performClick();
        return next(splash, CheckInBookingInfoActivity.class);
    }

    /** The barcode delivery step, filled in with a mobile number and the email address, continued. */
    private static CheckInBarcodeDeliveryActivity delivery(String email) {
        // The activity is built without an intent, then continued with a fixed mobile number in
        // international form and the given address.
        CheckInBarcodeDeliveryActivity delivery = Robolectric.buildActivity(CheckInBarcodeDeliveryActivity.class).setup().get();
        ((TextView) delivery.findViewById(R.id.checkin_mobile)).setText("+60123456789");
        ((TextView) delivery.findViewById(R.id.checkin_email)).setText(email);
        delivery.findViewById(R.id.continue_button).performClick();
        return delivery;
    }

    private static CheckInSearchResult search(String pnr, String departure) {
        // Runs the check-in search on the app's own service; later service calls and delivery
        // steps then work on its session.
        return result(callback -> service(CheckInService.class).retrieveCheckInSearch(pnr, departure, callback));
    }

    private static CheckInFlightSelectionActivity selection(CheckInSearchResult result) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckInFlightSelectionActivity.class)
                .putExtra(CheckInFlightSelectionActivity.CHECK_IN_SEARCH_RESULT, result);
        return Robolectric.buildActivity(CheckInFlightSelectionActivity.class, intent).setup().get();
    }

    private static List<CheckBox> boxes(Activity selection) {
        // Flattens the boxes option by option, then guest by guest. With two guests per option,
        // box 2k is the first guest of option k.
        List<CheckBox> boxes = new ArrayList<CheckBox>();
        ViewGroup options = selection.findViewById(R.id.checkin_flight_selection_flight_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            ViewGroup guests = options.getChildAt(i).findViewById(R.id.checkin_guests);
            for (int j = 0; j < guests.getChildCount(); j++) {
                boxes.add((CheckBox) guests.getChildAt(j));
            }
        }
        return boxes;
    }

    /** Runs a service call of the app and waits for its answer. */
    @SuppressWarnings("unchecked")
    private static <T> T result(Consumer<AsyncCallback<T>> call) {
        // The callback may run on another thread, so the answer passes through an AtomicReference.
        // An error is stored as an AssertionError wrapping it and rethrown here, so the test fails
        // with the cause. A success carrying null leaves the reference empty, and the wait does
        // not end on it.
        AtomicReference<Object> answer = new AtomicReference<Object>();
        call.accept(new AsyncCallbackAdapter<T>() {
            @Override
            public void onSuccess(T result) {
                answer.set(result);
            }

            @Override
            public void onError(Throwable e) {
                answer.set(new AssertionError(e));
            }
        });
        StandIn.await("the answer", () -> answer.get() != null);
        if (answer.get() instanceof AssertionError) {
            throw (AssertionError) answer.get();
        }
        return (T) answer.get();
    }

    private static List<Notification> notifications() {
        // Returns the notifications that the app's notification manager holds; the tests read the
        // first one.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

}
