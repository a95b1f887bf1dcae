/*
 * Wires core interfaces to their concrete implementations for RoboGuice; MainApplication adds this
 * module to its module list. Every binding here is in Singleton scope, so each interface resolves
 * to one shared instance for the injector's lifetime. Service classes that keep values in fields
 * therefore share those values across all callers. The database helper also gets its static
 * members injected.
 */
package com.ixrerex.m2planehybrid.ak.configuration;

import com.google.inject.Singleton;
import com.ixrerex.m2planehybrid.ak.service.AirAsiaAirportService;
import com.ixrerex.m2planehybrid.ak.service.AirAsiaAuthService;
import com.ixrerex.m2planehybrid.ak.service.AirAsiaAvailabilityService;
import com.ixrerex.m2planehybrid.ak.service.AirAsiaBarcodeService;
import com.ixrerex.m2planehybrid.ak.service.AirAsiaCheckInService;
import com.ixrerex.m2planehybrid.ak.service.AirAsiaFlightStatusService;
import com.ixrerex.m2planehybrid.ak.service.AirAsiaMyBookingsService;
import com.ixrerex.m2planehybrid.ak.service.AirAsiaPromoFareService;
import com.ixrerex.m2planehybrid.ak.service.AirAsiaPromotionsService;
import com.ixrerex.m2planehybrid.ak.service.AirAsiaStoredBookingService;
import com.ixrerex.m2planehybrid.ak.service.AirAsiaVersionService;
import com.ixrerex.m2planehybrid.ak.service.AirAsiaWebService;
import com.ixrerex.m2planehybrid.ak.storage.AirAsiaDatabaseHelper;
import com.ixrerex.m2planehybrid.ak.ui.CustomOptionsMenuHandler;
import com.ixrerex.m2planehybrid.ak.ui.DefaultOptionsMenuBehavior;
import com.ixrerex.m2planehybrid.ak.ui.DialogFactory;
import com.ixrerex.m2planehybrid.ak.ui.DialogFactoryImpl;
import com.ixrerex.m2planehybrid.ak.ui.OptionsMenuBehavior;
import com.ixrerex.m2planehybrid.ak.ui.OptionsMenuHandler;
import com.ixrerex.m2planehybrid.core.network.ConfigurableConnectionHandlerImpl;
import com.ixrerex.m2planehybrid.core.network.ConnectionHandler;
import com.ixrerex.m2planehybrid.core.network.RequestHandler;
import com.ixrerex.m2planehybrid.core.network.RequestHandlerImpl;
import com.ixrerex.m2planehybrid.core.service.AirportService;
import com.ixrerex.m2planehybrid.core.service.AuthService;
import com.ixrerex.m2planehybrid.core.service.AvailabilityService;
import com.ixrerex.m2planehybrid.core.service.BarcodeService;
import com.ixrerex.m2planehybrid.core.service.CheckInService;
import com.ixrerex.m2planehybrid.core.service.FlightStatusService;
import com.ixrerex.m2planehybrid.core.service.MyBookingsService;
import com.ixrerex.m2planehybrid.core.service.PromoFareService;
import com.ixrerex.m2planehybrid.core.service.PromotionsService;
import com.ixrerex.m2planehybrid.core.service.StoredBookingService;
import com.ixrerex.m2planehybrid.core.service.VersionService;
import com.ixrerex.m2planehybrid.core.service.WebViewService;
import com.ixrerex.m2planehybrid.core.store.CacheStorage;
import com.ixrerex.m2planehybrid.core.store.CacheStorageImpl;
import com.ixrerex.m2planehybrid.core.store.ImageCacheStorage;
import com.ixrerex.m2planehybrid.core.store.ImageCacheStorageImpl;

import roboguice.config.AbstractAndroidModule;

public class MainModule extends AbstractAndroidModule {
	@Override
	protected void configure() {
		// Cache storage for general data and images; each is bound to one implementation class, so
		// changing storage means changing only these lines.
		bind(CacheStorage.class).to(CacheStorageImpl.class).in(Singleton.class);
		bind(ImageCacheStorage.class).to(ImageCacheStorageImpl.class).in(Singleton.class);

		// Network layer: a single ConnectionHandler instance and a single RequestHandler instance
		// for the whole app.
		bind(ConnectionHandler.class).to(ConfigurableConnectionHandlerImpl.class).in(Singleton.class);
		bind(RequestHandler.class).to(RequestHandlerImpl.class).in(Singleton.class);

		// Data services backed by the AirAsia implementations; to point a feature at another
		// backend, change the target class here rather than at the injection sites.
		bind(AirportService.class).to(AirAsiaAirportService.class).in(Singleton.class);
		bind(BarcodeService.class).to(AirAsiaBarcodeService.class).in(Singleton.class);
		bind(StoredBookingService.class).to(AirAsiaStoredBookingService.class).in(Singleton.class);
		bind(VersionService.class).to(AirAsiaVersionService.class).in(Singleton.class);
		bind(PromotionsService.class).to(AirAsiaPromotionsService.class).in(Singleton.class);
		bind(PromoFareService.class).to(AirAsiaPromoFareService.class).in(Singleton.class);
		bind(AvailabilityService.class).to(AirAsiaAvailabilityService.class).in(Singleton.class);

		// Services for web views, login and logout, check-in, bookings and flight status, bound
		// the same way.
		bind(WebViewService.class).to(AirAsiaWebService.class).in(Singleton.class);
		bind(AuthService.class).to(AirAsiaAuthService.class).in(Singleton.class);
		bind(CheckInService.class).to(AirAsiaCheckInService.class).in(Singleton.class);
		bind(MyBookingsService.class).to(AirAsiaMyBookingsService.class).in(Singleton.class);
		bind(FlightStatusService.class).to(AirAsiaFlightStatusService.class).in(Singleton.class);

		// UI helpers for the options menu and dialogs are also shared singletons, so any state
		// they hold is not tied to a single activity.
		bind(OptionsMenuHandler.class).to(CustomOptionsMenuHandler.class).in(Singleton.class);
		bind(OptionsMenuBehavior.class).to(DefaultOptionsMenuBehavior.class).in(Singleton.class);
		bind(DialogFactory.class).to(DialogFactoryImpl.class).in(Singleton.class);

		// DB helpers - static injection plus a singleton binding
		requestStaticInjection(AirAsiaDatabaseHelper.class);
		// Binding the class to itself in singleton scope makes every injected
		// AirAsiaDatabaseHelper the same object, and the static injection request before it fills
		// its static injectable members once, when the injector is created.
		bind(AirAsiaDatabaseHelper.class).in(Singleton.class);
	}

}
