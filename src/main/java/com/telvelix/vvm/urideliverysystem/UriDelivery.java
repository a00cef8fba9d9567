/*
 * An in-process publish/subscribe hub in which callbacks register under a key built from a target,
 * an action and an Intent. All UriDelivery instances share one static map from that key to each
 * owner's callbacks, and every access to it is guarded by synchronizing on the map. notify and
 * request return a Sender that collects query parameters; send queues delivery on one shared
 * single-thread executor and returns the message URI before any listener runs. A request reaches
 * RECEIVED listeners, then CHECK listeners, and only if every check reports OK does it reach
 * RESPONSE listeners. The outcome then goes to the request's own Result and to RESULT listeners.
 * Each instance records its own registrations so that discard and discardAll can remove them.
 */
package com.telvelix.vvm.urideliverysystem;

import android.net.Uri;
import android.util.Log;

import com.telvelix.acl2.util.ForEach;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.javatuples.Quartet;

public class UriDelivery {

	/**
	 * createKey and buildUri read this at call time, so changing it after registration makes later
	 * lookups build different keys that miss listeners stored under the old scheme.
	 */
	public static String ourScheme = "fpvvm";

	public static String getScheme() {
		return ourScheme;
	}

	public static void setScheme(String scheme) {
		ourScheme = scheme;
	}

	/**
	 * Outer keys are the URIs from createKey, and inner keys are each owner's personalKey, so
	 * several owners can listen on one key and each owner can hold several callbacks there.
	 */
	public static Map<Object/* fingerPrint */, Map<Object/* personal key */, List<DeliveredInterface>>> ourListeners = new TreeMap<>();

	/**
	 * A single thread processes sends one at a time in submission order, so a request that waits
	 * on its responders delays every later send, for up to 60 seconds.
	 */
	public static ExecutorService ourDispatcher = Executors.newSingleThreadExecutor();// Every communication is done through an asynchronous way.

	/**
	 * The key carries no owner or time. For example, ("inbox", "sync", CHECK) with the default
	 * scheme gives the path /inbox/sync/CHECK, so equal arguments always build equal keys.
	 */
	public static Object createKey(String target, String action, Intent intentType) {
		return new Uri.Builder().scheme(getScheme()).appendPath(target).appendPath(action).appendPath(intentType.toString()).build();
	}
	/**
	 * Gets one entry for each insertCatcher call. Registering the same catcher twice adds two
	 * entries.
	 */
	public ArrayList<Quartet<String/*target*/, String/*action*/, Intent/*intentType*/, DeliveredInterface/*catcher*/>> myDestinations = new ArrayList<>();
	
	public Object myObject;

	public Uri.Builder myUriBuilder = new Uri.Builder();
	public String myObjClass;

	public UriDelivery(Object object) {
		myObject = object;
		// Java's % keeps the sign, so a negative hashCode gives a suffix such as _-1234 after the
		// simple class name.
		myObjClass = personalKey().getClass().getSimpleName() + "_" + (personalKey().hashCode() % 10000);
	}

	/**
	 * Extends the key with the owner tag and the current milliseconds. The result serves as
	 * catcher addresses and outgoing message URIs, never as a lookup key.
	 */
	private Uri.Builder buildUri(String target, String action, Intent intentType) {
		return new Uri.Builder().scheme(getScheme()).appendPath(target).appendPath(action).appendPath(intentType.toString()).appendPath(myObjClass)
				.appendPath(Long.toString(System.currentTimeMillis()));
	}

	// checks

	public DeliveredInterface check(UriPath target, Check callback) {
		// Registers under the path's target and action with the CHECK intent and hands back the
		// same callback.
		check(target.getTarget(), target.getAction(), callback);
		return callback;
	}
	
	/**
	 * Drops this owner's whole callback list under one key, leaving other owners' lists there
	 * untouched.
	 */
	public void discard(String target, String action, Intent type) {
		synchronized (ourListeners) {
			Map<Object, List<DeliveredInterface>> inf = ourListeners.get(createKey(target, action, type));

			if (inf != null) {
				List<DeliveredInterface> listenerList = inf.remove(personalKey());
				if (listenerList != null) {
					// Quartet equality compares all four values. setAt3 returns a new Quartet, so
					// the loop reassigns it for each listener to match that listener's
					// myDestinations entry.
					Quartet<String, String, Intent, DeliveredInterface> path = new Quartet<String, String, Intent, DeliveredInterface>(target, action, type, null);
					for (DeliveredInterface l : listenerList) {
						path = path.setAt3(l);
						myDestinations.remove(path);
					}
					listenerList.clear();
				}
			}
		}
	}
	
	public void discardAll() {
		// discard removes entries from myDestinations, so iterating over it directly while calling
		// discard would throw ConcurrentModificationException; a copy is iterated instead.
		@SuppressWarnings("unchecked")
		Quartet<String, String, Intent, DeliveredInterface>[] tmp = new Quartet[myDestinations.size()];

		int i = 0;
		for (Quartet<String, String, Intent, DeliveredInterface> e : myDestinations) {
			tmp[i++] = e;
		}
		
		for(Quartet<String, String, Intent, DeliveredInterface> e: tmp){
			discard(e.getValue0(),e.getValue1(),e.getValue2());
		}
		
		// Clears entries whose lists were already gone and so were not removed by discard.
		synchronized (ourListeners) {
			myDestinations.clear();
		}
	}

	/**
	 * Creates the inner map and the owner's list on first use, then appends the catcher, so
	 * duplicates are kept and each one is called.
	 */
	public void insertCatcher(String target, String action, DeliveredInterface catcher, Intent flag) {
		List<DeliveredInterface> listenerList = null;
		synchronized (ourListeners) {
			Map<Object, List<DeliveredInterface>> inf = ourListeners.get(createKey(target, action, flag));

			if (inf == null) {
				inf = new HashMap<>(5);
				// createKey builds a new but equal URI, and the TreeMap matches it by comparison,
				// so later lookups find this entry.
				ourListeners.put(createKey(target, action, flag), inf);
				listenerList = new ArrayList<>();
				inf.put(personalKey(), listenerList);
				listenerList.add(catcher);
			} else {
				listenerList = inf.get(personalKey());
				if (listenerList == null) {
					listenerList = new ArrayList<>();
					inf.put(personalKey(), listenerList);
				}
				listenerList.add(catcher);
			}

			// The address is overwritten on every registration, so a catcher registered under
			// several keys keeps only the latest address.
			catcher.setAddress(buildUri(target, action, flag).build());

			myDestinations.add(new Quartet<String, String, Intent, DeliveredInterface>(target, action, flag, catcher));
		}
	}

	public Sender notify(UriPath target) {
		return notify(target.getTarget(), target.getAction());
	}

	public Object personalKey() {
		return myObject;
	}

	public DeliveredInterface receive(UriPath target, Receive callback) {
		receive(target.getTarget(), target.getAction(), callback);
		return callback;
	}
	
	public Sender request(UriPath target, Result callback) {
		return request(target.getTarget(), target.getAction(), callback);
	}
	
	
	//responds

	public DeliveredInterface respond(UriPath target, Response callback) {
		respond(target.getTarget(), target.getAction(), callback);
		return callback;
	}

	public DeliveredInterface result(UriPath target, Result callback) {
		result(target.getTarget(), target.getAction(), callback);
		return callback;
	}

	public DeliveredInterface check(final String target, final String action, Check callback) {

		insertCatcher(target, action, callback, Intent.CHECK);
		return callback;
	}
	/**
	 * A notice reaches only RECEIVED listeners. No check, response or result step runs.
	 */
	public Sender notify(final String target, final String action) {
		final Uri.Builder builder = buildUri(target, action, Intent.NOTICE);
		return new Sender() {
			@Override
			public <T> Sender add(String key, T value) {
				// value.toString() means a null value throws NullPointerException here, before
				// anything is sent.
				builder.appendQueryParameter(key, value.toString());
				return this;
			}

			@Override
			public Uri send() {
				final Uri uri = builder.build();

				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// Takes a snapshot under the lock and calls the listeners outside it, so a
						// listener may register or discard without altering the list being walked.
						final List<DeliveredInterface> receivers = new ArrayList<>();
						synchronized (ourListeners) {
							Map<Object, List<DeliveredInterface>> inf = ourListeners.get(createKey(target, action, Intent.RECEIVED));

							if (inf != null) {
								for (List<DeliveredInterface> callbackList : inf.values()) {
									receivers.addAll(callbackList);
								}
							}
						}
						for (DeliveredInterface l : receivers) {
							// Nothing catches here, so an exception from one receiver ends this
							// delivery and skips the receivers after it.
							l.receive(uri);
						}
					}
				};

				ourDispatcher.execute(runnable);
				return uri;
			}
		};
	}
	public DeliveredInterface receive(String target, String action, Receive callback) {

		insertCatcher(target, action, callback, Intent.RECEIVED);
		return callback;
	}
	
	/**
	 * The returned Sender shares one builder, so parameters added before send appear in the URI
	 * that every listener sees.
	 */
	public Sender request(final String target, final String action, Result resultHandler) {
		final Uri.Builder builder = buildUri(target, action, Intent.REQUEST);
		final Result resultCallback = resultHandler;
		return new Sender() {
			@Override
			public <T> Sender add(String key, T value) {
				builder.appendQueryParameter(key, value.toString());
				return this;
			}

			@Override
			public Uri send() {
				final Uri uri = builder.build();

				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						try {
							// A null handler is replaced by a no-op Result, so later calls on
							// result never need a null test.
							final Result result = (resultCallback != null ? resultCallback : new Result() {
								@Override
								public void result(Uri msgUri, Collection<Uri> callbackMsgUri, Response.Status status) {
									// dummy implementation
								}
							});
							
							Map<Object, List<DeliveredInterface>> inf;
							// RESULT listeners are collected once, before any other stage runs.
							// Ones added during this request are not told about it.
							final Collection<DeliveredInterface> result_listeners = new ArrayList<>();
							synchronized (ourListeners) {
								inf = ourListeners.get(createKey(target, action, Intent.RESULT));
								if (inf != null) {
									for (List<DeliveredInterface> callbackList : inf.values()) {
										result_listeners.addAll(callbackList);
									}
								}
							}

							final ArrayList<DeliveredInterface> receiver_listeners = new ArrayList<>();
							synchronized (ourListeners) {
								inf = ourListeners.get(createKey(target, action, Intent.RECEIVED));
								if (inf != null) {
									for (List<DeliveredInterface> callbackList : inf.values()) {
										receiver_listeners.addAll(callbackList);
									}
								}
							}
							// Receivers see the request before any check. An exception here
							// reaches the outer catch and ends the whole request.
							for (DeliveredInterface l : receiver_listeners) {
								l.receive(uri);
							}
							
							final ArrayList<DeliveredInterface> check_listeners = new ArrayList<>();
							synchronized (ourListeners) {
								inf = ourListeners.get(createKey(target, action, Intent.CHECK));
								if (inf != null) {
									for (List<DeliveredInterface> callbackList : inf.values()) {
										check_listeners.addAll(callbackList);
									}
								}
							}
							final Collection<Uri> failedList = new LinkedList<>();
							// Status order is OK, FAILED, ERROR by ordinal. For example, checks
							// reporting OK, FAILED and ERROR leave ERROR as the maximum.
							Response.Status maxStatus = Response.Status.OK;
							for (DeliveredInterface l : check_listeners) {

								Uri responseMsgUri = l.check(uri);
								Uri callbackMsgUri = l.address();
								// Each check's own status is taken before the failure test, so
								// the test looks at this listener's own status;
								// any status other than OK counts as a failure and is reported at
								// once to the request's own Result and to every registered RESULT
								// listener.
								Response.Status checkStatus = l.status();
								if (checkStatus != Response.Status.OK) {
									failedList.add((responseMsgUri));
									result.receiveStatus(callbackMsgUri,checkStatus, responseMsgUri);
									for (DeliveredInterface rl : result_listeners) {
										rl.receiveStatus(callbackMsgUri,checkStatus, responseMsgUri);
									}
									result.exeStatusFeedback(responseMsgUri, checkStatus, responseMsgUri);
									for (DeliveredInterface rl : result_listeners) {
										rl.exeStatusFeedback(responseMsgUri, checkStatus, responseMsgUri);
									}
								}

								if (l.status().ordinal() > maxStatus.ordinal()) {
									maxStatus = l.status();
								}
							}
							// When any check fails, responders never run and only the request's
							// own Result gets result(). The early return also skips the drain of
							// pending discard requests.
							if (maxStatus != Response.Status.OK) {
								result.result(uri, failedList, maxStatus);
								return;
							}
							
							// Reads the inner map under one lock and copies its lists under a
							// second lock, so the copy reflects the map at that second moment.
							synchronized (ourListeners) {
								inf = ourListeners.get(createKey(target, action, Intent.RESPONSE));
							}
							if (inf != null) {
								final ArrayList<DeliveredInterface> responses_listeners = new ArrayList<>();
								synchronized (ourListeners) {
									for (List<DeliveredInterface> callbackList : inf.values()) {
										responses_listeners.addAll(callbackList);
									}
								}

								// One count per response listener; each listener's thread counts
								// down once when it finishes, even if it fails, so the wait ends
								// when all have answered.
								final CountDownLatch locker = new CountDownLatch(responses_listeners.size());// number of callbacks
								// A one-element array lets the responder runnables, which can only
								// capture final variables, raise the shared maximum status; they
								// update it while holding its lock.
								final Response.Status[] tmpStatus = new Response.Status[] {Response.Status.OK};
								// Responder threads add concurrently, so the list is synchronized.
								final List<Uri> resultedList = Collections.synchronizedList(new ArrayList<Uri>());
								for (final DeliveredInterface l : responses_listeners) {
									final DeliveredInterface callback = l;
									Runnable tr = new Runnable() {
										@Override
										public void run() {
											try {
												// Only IllegalStateException is caught and logged.
												// Any other exception still counts down through
												// finally but ends that responder's thread.
												Uri responseMsgUri = callback.response(uri);
												resultedList.add(responseMsgUri);
												result.receiveStatus(callback.address(),callback.status(),responseMsgUri);
												for (DeliveredInterface rl : result_listeners) {
													rl.receiveStatus(callback.address(),callback.status(),responseMsgUri);
												}
												result.exeStatusFeedback(callback.address(),callback.status(),responseMsgUri);
												for (DeliveredInterface rl : result_listeners) {
													rl.exeStatusFeedback(callback.address(),callback.status(),responseMsgUri);
												}
												synchronized (tmpStatus) {
													tmpStatus[0] = (callback.status().ordinal() > tmpStatus[0].ordinal() ? callback.status() : tmpStatus[0]);
												}
												
											} catch (IllegalStateException e) {
												Log.e("fpvvm uridelivery", callback.address().toString());
												e.printStackTrace();
											} finally {
												locker.countDown();
											}
										}
									};

									// Each responder gets its own thread named after its address,
									// so the responders run in parallel while this dispatcher
									// thread waits.
									new Thread(tr, callback.address().toString()).start();

								}

								try {
									// Returns once every responder has counted down or 60 seconds
									// pass. On timeout the result carries only the responses
									// gathered so far.
									locker.await(60, TimeUnit.SECONDS);// waits for only 1 minute
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								// For example, responders reporting OK and FAILED give FAILED.
								// With no responders at all the status stays OK.
								Response.Status status = tmpStatus[0];
								// Order: result() goes to the request's handler and then to RESULT
								// listeners, and only after that do the exeResultFeedback calls
								// follow.
								result.result(uri, resultedList, status);
								for (DeliveredInterface rl : result_listeners) {
									rl.result(uri, resultedList, status);
								}
								result.exeResultFeedback(uri, resultedList, status);
								for (DeliveredInterface rl : result_listeners) {
									rl.exeResultFeedback(uri, resultedList, status);
								}
							}

							// Drains callbacks queued by discardRequest. Each is first removed
							// from this instance's registrations; failing that, its first
							// occurrence is removed from any owner.
							AbsBasedDelivered.processDiscardRequests(new ForEach<DeliveredInterface>() {
								@Override
								public void each(DeliveredInterface item) {
									if (!discard(item)) {
										discardFromAllOwners(item);
									}
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				

				
				ourDispatcher.execute(runnable);
				return uri;
			}
		};
	}
	public DeliveredInterface respond(final String target, final String action, Response callback) {
		insertCatcher(target, action, callback, Intent.RESPONSE);
		return callback;
	}
	
	public DeliveredInterface result(final String target, final String action, Result callback) {
		insertCatcher(target, action, callback, Intent.RESULT);
		return callback;
	}
	/**
	 * Uses the first myDestinations entry for this callback and removes one occurrence from this
	 * owner's list. The myDestinations entry itself stays.
	 */
	public boolean discard(DeliveredInterface callback) {
		synchronized (ourListeners) {
			for (Quartet<String, String, Intent, DeliveredInterface> path : myDestinations) {
				if (path.getValue3().equals(callback)) {
					Map<Object, List<DeliveredInterface>> inf = ourListeners.get(createKey(path.getValue0(), path.getValue1(), path.getValue2()));

					if (inf != null) {
						List<DeliveredInterface> listenerList = inf.get(personalKey());
						if (listenerList != null) {
							listenerList.remove(callback);
							return true;
						}
					}

				}
			}
		}
		return false;
	}

	/**
	 * Walks keys in TreeMap order and owners in hash order, and stops after the first removal, so
	 * only one occurrence is removed.
	 */
	private static void discardFromAllOwners(DeliveredInterface callback) {
		synchronized (ourListeners) {
			for (Map<Object, List<DeliveredInterface>> inf : ourListeners.values()) {
				for (List<DeliveredInterface> listenerList : inf.values()) {
					if (listenerList.remove(callback)) {
						return;
					}
				}
			}
		}
	}
	
	public void discard(UriPath target, Intent intent) {
		discard(target.getTarget(), target.getAction(), intent);
	}
	
	/**
	 * Supplies the target and action that the UriPath overloads pass on to the string forms.
	 */
	public static interface UriPath {

		public String getTarget();


		public String getAction();
		

		public String getPath();

	}

	/**
	 * Each event a message can trigger is one method. The base classes throw IllegalStateException
	 * for the events a role does not handle.
	 */
	public static interface DeliveredInterface {
		/*
		 * Should be thread safe. But using threads within is not recommended.
		 */
		void setAddress(Uri address);

		Uri address();

		Intent getIntentType();

		Response.Status status() throws IllegalStateException;

		void receive(Uri msgUri) throws IllegalStateException;

		Uri response(Uri msgUri) throws IllegalStateException;

		Uri check(Uri msgUri) throws IllegalStateException;

		void result(Uri msgUri, Collection<Uri> resultedList, Response.Status status) throws IllegalStateException;

		void receiveStatus(Uri msgUri, Response.Status status, Uri callbackMsgUri) throws IllegalStateException;

		void exeStatusFeedback(Uri msgUri, Response.Status status, Uri callbackMsgUri) throws IllegalStateException;

		void exeResultFeedback(Uri msgUri, Collection<Uri> resultedList, Response.Status status) throws IllegalStateException;
	}

	/**
	 * The listener keys used here are RECEIVED, CHECK, RESPONSE and RESULT; NOTICE and REQUEST
	 * appear only in outgoing message URIs.
	 */
	public static enum Intent {
		NOTICE, STOP, RECEIVED, REQUEST, BLOCK, CHECK, RESPONSE, QUERY, PREVENT, RESULT
	}

	/**
	 * Implements every event as throwing IllegalStateException, so subclasses enable only the
	 * events their role handles; it also stores the address set at registration.
	 */
	public static abstract class AbsBasedDelivered implements DeliveredInterface {

		/**
		 * A queue shared by all callbacks. It is drained only at the end of a request that passed
		 * its checks.
		 */
		public static List<DeliveredInterface> ourDeleteRequestList = Collections.synchronizedList(new LinkedList<DeliveredInterface>());

		public static void processDiscardRequests(ForEach<DeliveredInterface> iterator) {
			// Iterating a synchronizedList requires holding its own lock, which also keeps
			// discardRequest from adding while the queue is drained.
			synchronized (ourDeleteRequestList) {
				for (DeliveredInterface dl : ourDeleteRequestList) {
					iterator.each(dl);
				}
				ourDeleteRequestList.clear();
			}
		}

		public Uri myAddress;

		@Override
		public Response.Status status() throws IllegalStateException {
			// The request stage calls status() on every check listener, so a callback registered
			// as CHECK must override this, as Response does.
			throw new IllegalStateException();
		}

		public void discardRequest() {
			ourDeleteRequestList.add(this);
		}

		@Override
		public Uri response(Uri msgUri) throws IllegalStateException {
			throw new IllegalStateException();
		}

		@Override
		public Uri check(Uri msgUri) throws IllegalStateException {
			throw new IllegalStateException();
		}

		@Override
		public void receive(Uri msgUri) throws IllegalStateException {
			throw new IllegalStateException();
		}

		@Override
		public void result(Uri msgUri, Collection<Uri> resultedList, Response.Status status) throws IllegalStateException {
			throw new IllegalStateException();
		}

		@Override
		public void receiveStatus(Uri msgUri, Response.Status status, Uri callbackMsgUri) throws IllegalStateException {
			throw new IllegalStateException();
		}

		@Override
		public void exeStatusFeedback(Uri msgUri, Response.Status status, Uri callbackMsgUri) throws IllegalStateException {
			throw new IllegalStateException();
		}

		@Override
		public void exeResultFeedback(Uri msgUri, Collection<Uri> resultedList, Response.Status status) throws IllegalStateException {
			throw new IllegalStateException();
		}

		@Override
		public void setAddress(Uri address) {
			myAddress = address;
		}

		@Override
		public Uri address() {
			return myAddress;
		}

	}

	/**
	 * Handles RECEIVED delivery. Subclasses implement receive, and response is closed off.
	 */
	public static abstract class Receive extends AbsBasedDelivered {
		@Override
		public Intent getIntentType() {
			return Intent.RECEIVED;
		}

		@Override
		public final Uri response(Uri operationMsgUri) throws IllegalStateException {
			throw new IllegalStateException();
		}

		@Override
		abstract public void receive(Uri operationMsgUri);
	}

	/**
	 * Status is set by the responder itself and read by the request stage after check or response
	 * returns.
	 */
	public static abstract class Response extends AbsBasedDelivered {
		public static enum Status {
			OK, FAILED, ERROR
		}

		/**
		 * Starts as OK and keeps whatever was last set, so a reused responder must reset it
		 * itself.
		 */
		public Status myStatus = Status.OK;

		/**
		 * Also marks this responder ERROR. For example, an address path
		 * /inbox/sync/RESPONSE/Owner_42/<millis> gains /ERROR/CODE/<errorCode>. It needs address()
		 * set, which happens at registration.
		 */
		public Uri.Builder buildErrorRsponseUri(String errorCode) {
			setStatus(Status.ERROR);
			return new Uri.Builder().scheme(address().getScheme()).encodedPath(address().getEncodedPath()).appendPath("ERROR").appendPath("CODE").appendPath(errorCode);
		}

		@Override
		public final void receive(Uri msgUri) throws IllegalStateException {
			throw new IllegalStateException();
		}

		@Override
		public void result(Uri msgUri, Collection<Uri> resultedList, Status status) {
			throw new IllegalStateException();
		}

		public void setStatus(Status status) {
			myStatus = status;
		}

		@Override
		public Status status() {
			return myStatus;
		}

		@Override
		public Intent getIntentType() {
			return Intent.RESPONSE;
		}

		@Override
		public void exeResultFeedback(Uri msgUri, Collection<Uri> resultedList, Status status) {
			throw new IllegalStateException();
		}

		@Override
		public final void receiveStatus(Uri msgUri, Status status, Uri callbackMsgUri) {
			throw new IllegalStateException();
		}

		@Override
		abstract public Uri response(Uri operationMsgUri) throws IllegalStateException;

		@Override
		public void exeStatusFeedback(Uri msgUri, Status status, Uri callbackMsgUri) {
			throw new IllegalStateException();
		}

	}

	/**
	 * Extends Response to reuse its status handling. response is final here, so a Check can only
	 * answer through check.
	 */
	abstract public static class Check extends Response {

		@Override
		public final Uri response(Uri operationMsgUri) throws IllegalStateException {
			throw new IllegalStateException();
		}

		@Override
		abstract public Uri check(Uri operationMsgUri) throws IllegalStateException;

		@Override
		public void exeResultFeedback(Uri msgUri, Collection<Uri> resultedList, Status status) {
			// dummy implementation
		}

		@Override
		public void exeStatusFeedback(Uri msgUri, Status status, Uri callbackMsgUri) {
			// dummy implementation
		}

		@Override
		public Intent getIntentType() {
			return Intent.CHECK;
		}
	}

	/**
	 * Receives the outcome of a request. The feedback hooks are no-ops unless overridden.
	 */
	public static abstract class Result extends AbsBasedDelivered {

		@Override
		abstract public void result(Uri operationMsgUri, Collection<Uri> resultList, Response.Status status);

		@Override
		public final Uri response(Uri operationMsgUri) throws IllegalStateException {
			throw new IllegalStateException();
		}

		@Override
		public final void receive(Uri msgUri) throws IllegalStateException {
			throw new IllegalStateException();
		}

		/**
		 * Final and always throwing, so a Result must never be registered as a CHECK or RESPONSE
		 * listener, where status() is read.
		 */
		@Override
		public final Response.Status status() throws IllegalStateException {
			throw new IllegalStateException();
		}

		@Override
		public void exeStatusFeedback(Uri msgUri, Response.Status status, Uri callbackMsgUri) {
			// dummy implementation
		}

		@Override
		public void receiveStatus(Uri msgUri, Response.Status status, Uri callbackMsgUri) {
			// dummy implementation
		}

		@Override
		public void exeResultFeedback(Uri msgUri, Collection<Uri> resultedList, Response.Status status) {
			// dummy implementation
		}

		@Override
		public Intent getIntentType() {
			return Intent.RESULT;
		}
	}

	/**
	 * An inner class, so each Sender belongs to a UriDelivery instance. add appends query
	 * parameters and send queues delivery, returning the built message URI.
	 */
	public abstract class Sender {

		abstract public <T> Sender add(String key, T value);

		abstract public Uri send();
	}

}
