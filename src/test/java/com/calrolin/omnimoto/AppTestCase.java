package com.calrolin.omnimoto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.omnimoto.manager.FragmentsManager;
import com.edimotive.omnimoto.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

/** Starts the stub portal behind the JVM's proxy settings (trusting its certificate) and MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected PortalServer portal;
	protected MainActivity activity;

	@Before
	public void startApp() throws Exception {
		// Port 0 lets the stub choose free ports. The chosen ports are kept in the proxy
		// properties so that portalUp can reopen the same ones.
		portal = PortalServer.start(0);
		// Through the JVM proxy settings, every request the app makes goes to the stub, whatever
		// its host.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(portal.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(portal.tlsPort()));
		// HTTPS connections trust the stub's certificate through this socket factory.
		HttpsURLConnection.setDefaultSSLSocketFactory(PortalServer.tls().getSocketFactory());
		// The FragmentsManager singleton would otherwise keep the previous test's activity and
		// fragments.
		Field instance = FragmentsManager.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	/** The network fails: every request is refused until portalUp(). */
	protected void portalDown() {
		portal.stop();
	}

	/** The portal answers again, on the same port. */
	protected void portalUp() throws Exception {
		portal = PortalServer.start(Integer.parseInt(System.getProperty("http.proxyPort")), Integer.parseInt(System.getProperty("https.proxyPort")));
	}

	/** Runs the main looper until the condition holds (HTTP answers come from other threads). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call()))
					return;
			} catch (RuntimeException e) {
				// not there yet
			}
			// Gives the worker threads time to progress between passes of the looper.
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	protected Fragment content() {
		return FragmentsManager.getInstance().getActualContentFragment();
	}

	protected <T extends View> T find(int id) {
		return activity.findViewById(id);
	}

	/** DrawerLayout never animates by itself here: step it. */
	protected void stepDrawer() {
		// 60 frames of 16 ms each, about one second of drawer animation.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			((DrawerLayout) find(R.id.drawer_layout)).computeScroll();
		}
	}

	protected boolean drawerOpen() {
		return ((DrawerLayout) find(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT);
	}

	/** The names the drawer's list shows. */
	protected ArrayList<String> menuNames() {
		ListAdapter adapter = ((ListView) find(R.id.main_menu_list)).getAdapter();
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(String.valueOf(((Map<?, ?>) adapter.getItem(i)).get("name")));
		return names;
	}

	/** Opens the drawer and picks an entry, as a finger would. */
	protected void pickMenu(String name) throws Exception {
		activity.onClickMenu(null);
		stepDrawer();
		ListView list = find(R.id.main_menu_list);
		int position = menuNames().indexOf(name);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		stepDrawer();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every TextView text below a view, in order. */
	protected static ArrayList<String> texts(View view) {
		ArrayList<String> out = new ArrayList<String>();
		// Only visible TextViews are collected, but groups are walked whatever their visibility.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}
}
