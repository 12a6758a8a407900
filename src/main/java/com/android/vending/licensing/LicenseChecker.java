package com.android.vending.licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;

import common.vsin.log.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Asks Google Play's licensing service whether this app is licensed. Each check gets a listener
 * (i) that hands the answer to its validator (n) on this checker's own thread, or refuses when no
 * answer comes within ten seconds. Without a public key every check refuses.
 */
public final class LicenseChecker implements ServiceConnection {
	private static final String SERVICE = "com.android.vending.licensing.ILicensingService";

	/** The app's public key; null when none is given. */
	final PublicKey c;
	final Handler f_2;
	/** Checks waiting for their answer. */
	final Set i = Collections.synchronizedSet(new HashSet());

	private final Context context;
	private final Policy policy;
	private final LinkedList pending = new LinkedList();
	private final SecureRandom random = new SecureRandom();
	/**
	 * service is non-null only while connected; bound says an unbindService call is still owed.
	 */
	private IBinder service = null;
	private boolean bound = false;

	public LicenseChecker(Context context, Policy policy, String key) {
		this.context = context;
		this.policy = policy;
		c = toPublicKey(key);

		HandlerThread thread = new HandlerThread("license checks");
		thread.start();
		// f_2 runs on this thread, off the caller's and binder threads; onDestroy quits its
		// looper.
		f_2 = new Handler(thread.getLooper());
	}

	private static PublicKey toPublicKey(String key) {
		// A null or empty key gives no key, and then n.a refuses every check.
		if (key == null || key.length() == 0)
			return null;
		try {
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
		} catch (Exception e) {
			Logger.error("LicenseChecker", "invalid public key: " + e);
			return null;
		}
	}

	public final synchronized void checkAccess(LicenseCheckerCallback callback) {
		// Each check gets a fresh random nonce, which n.a requires in the signed answer.
		pending.add(new n(policy, callback, random.nextInt(), context.getPackageName()));

		if (service != null) {
			runChecks();
		} else if (!bound) {
			Intent intent = new Intent(SERVICE);
			intent.setPackage("com.android.vending");
			// Binds only once; later checks wait in pending until onServiceConnected runs them.
			bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
			if (!bound)
				failPending();
		}
	}

	private void runChecks() {
		n validator;
		// Each validator enters i before its request is sent, so finishCheck can later remove it.
		while ((validator = (n) pending.poll()) != null) {
			i.add(validator);
			i listener = new i(this, validator);
			Parcel data = Parcel.obtain();
			try {
				data.writeInterfaceToken(SERVICE);
				data.writeLong(validator.nonce);
				data.writeString(validator.packageName);
				data.writeStrongBinder(listener);
				// This is a one-way call; no reply parcel comes back here.
				service.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
			} catch (RemoteException e) {
				// If the send fails, the check is refused at once and removed from i.
				f_2.removeCallbacks(listener.c);
				b(validator);
				finishCheck(validator);
			} finally {
				data.recycle();
			}
		}
	}

	/** The service could not be reached or gave no answer: the check refuses. */
	final void b(n validator) {
		validator.a(c, n.ERROR_CONTACTING_SERVER, null, null);
	}

	private void failPending() {
		n validator;
		while ((validator = (n) pending.poll()) != null)
			b(validator);
		unbind();
	}

	static void access$700(LicenseChecker checker, n validator) {
		checker.finishCheck(validator);
	}

	private synchronized void finishCheck(n validator) {
		i.remove(validator);
		// Unbinds only when no check is waiting for an answer or queued.
		if (i.isEmpty() && pending.isEmpty())
			unbind();
	}

	private void unbind() {
		if (bound) {
			try {
				context.unbindService(this);
			} catch (IllegalArgumentException e) {
				Logger.error("LicenseChecker", "unbindService: " + e);
			}
			bound = false;
		}
		service = null;
	}

	@Override
	public final synchronized void onServiceConnected(ComponentName name, IBinder binder) {
		service = binder;
		// A null binder counts as an unreachable service: queued checks refuse and the binding is
		// released.
		if (service == null)
			failPending();
		else
			runChecks();
	}

	@Override
	public final synchronized void onServiceDisconnected(ComponentName name) {
		// checks still waiting for an answer end through their timeout
		service = null;
	}

	public final synchronized void onDestroy() {
		unbind();
		// Stops the thread started in the constructor; nothing posted to f_2 runs after this.
		f_2.getLooper().quit();
	}
}
