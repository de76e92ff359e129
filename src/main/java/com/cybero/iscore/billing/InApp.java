/*
 * Wraps one Play Billing client for the app's in-app products as a process-wide singleton. The
 * first getInstance call builds the client and connects, and every call rebinds the activity used
 * for toasts, the billing flow and add-on reloads. Once connected, it requests details of the mlb
 * SKUs and keeps one of them in m_mlbProduct. doPurchase checks purchase history first and
 * registers an already owned SKU instead of selling it again. Otherwise it launches the store
 * flow, whose results reach the updates listener and then handlePurchase.
 */
package com.cybero.iscore.billing;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cybero.iscore.AddOns;
import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InApp
{
	String SKU_TEST_PURCHASED = "android.test.purchased";
	String SKU_TEST_CANCELED = "android.test.canceled";
	String SKU_TEST_REFUNDED = "android.test.refunded";
	String SKU_TEST_UNAVAILABLE = "android.test.item_unavailable";
	public static final String SKU_TEAM_WEBSITE = "teamwebsite";
	
	public static final String TAG = "IAB";
	
	/**
	 * Each entry holds the sku, data and signature of a registered purchase. Entries are only
	 * appended here, so registering the same SKU twice adds it twice.
	 */
	public static List<Map<String, String>> m_mlbPurchases = new ArrayList<Map<String, String>>();
	/**
	 * Stays null until the details query after connecting returns a product whose SKU starts with
	 * "mlb".
	 */
	private static SkuDetails m_mlbProduct = null;
	public static SkuDetails getMlbProduct() { return(m_mlbProduct); }
	public static List<Map<String, String>> getMLBPurchases() { return(m_mlbPurchases); }
	
	/**
	 * Built once in startInAppHelper, so the methods that use it depend on getInstance having run
	 * first.
	 */
	private static BillingClient m_billingClient = null;
	private static InApp m_inApp = null;
	
	private Activity m_activity = null;
	
	private InApp()
	{
	}
	
	public static InApp getInstance(Activity a)
	{
		// Only the first call creates the helper and starts the billing connection. Later calls
		// just swap in the new activity.
		if(m_inApp == null)
		{
			m_inApp = new InApp();
			m_inApp.startInAppHelper();
		}
		
		m_inApp.m_activity = a;
		
		return(m_inApp);
	}

	/**
	 * Records the purchase locally, posts it with this device's id, then has the current activity,
	 * cast to AddOns, reload its add-on data on the UI thread.
	 */
	public void registerMLBPurchase(String sku, String data, String signature)
	{
		Map<String, String> purchase = new HashMap<String, String>();
		purchase.put("sku", sku);
		purchase.put("data", data);
		purchase.put("signiture", signature);
		
		m_mlbPurchases.add(purchase);

		String guid = Utility.getDeviceId();
		
		// A random number from 0 to 10,000,000 sent as nocache, so each request differs.
		String randomNum = ""+Math.round(Math.random()*(10000000));
		String nocache = randomNum;
		// Drops the three-letter "mlb" prefix; the sku must be at least three characters long or
		// substring throws.
		String yearStr = sku.substring(3);
		
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("sport", "baseball"));
		postData.add(new BasicNameValuePair("nocache", nocache));
		postData.add(new BasicNameValuePair("type", "mlbandroid"));
		postData.add(new BasicNameValuePair("pid", sku));
		postData.add(new BasicNameValuePair("guid", guid));
		postData.add(new BasicNameValuePair("data", data));
		postData.add(new BasicNameValuePair("sig", signature));
		
		try
		{
			Utility.postData("https://data.app-backend.example/inapppurchase5.php",
			                 postData,
			                 false);
			
			// The reload is scheduled only when the post returned without throwing. Either failure
			// is just printed, and the log line at the end still runs.
			try
			{
				m_activity.runOnUiThread(new Runnable() {
					public void run() {
						AddOns addOns = (AddOns)m_activity;
						addOns.loadAddOnData();
					}
				});
			}
			catch(Exception e)
			{
				System.out.println(e.toString());
			}
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
		}
		
		Log.d(TAG, "Purchase is MLB" + yearStr);
	}
	
	/**
	 * Acknowledges a completed purchase that is not yet acknowledged, and registers each of its
	 * mlb SKUs only after the acknowledgement succeeds. Pending or already acknowledged purchases
	 * skip this step.
	 */
	void handlePurchase(Purchase purchase, final int retryCount)
	{
		if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
		{
			if(!purchase.isAcknowledged())
			{
				AcknowledgePurchaseParams acknowledgePurchaseParams =
						AcknowledgePurchaseParams.newBuilder()
												 .setPurchaseToken(purchase.getPurchaseToken())
												 .build();
				m_billingClient.acknowledgePurchase(acknowledgePurchaseParams,
						billingResult -> {
							// A failed acknowledgement is retried at most three more times:
							// retryCount 0, 1 and 2 wait 10, 20 and 30 seconds before trying
							// again, then a log line ends it.
							if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
							{
								for (String sku : purchase.getSkus())
								{
									if (sku.startsWith("mlb"))
									{
										registerMLBPurchase(sku, purchase.getOriginalJson(), purchase.getSignature());
										String yearStr = sku.substring(3);
										alert("Your MLB " + yearStr + " Rosters have been activated. Use Refresh to update.");
									}
								}
							}
							else if(retryCount < 3)
							{
								// Give it another try, waiting a little longer each time.
								new Handler().postDelayed(
										() -> handlePurchase(purchase, retryCount+1),
										(retryCount + 1)* 10 * 1000);
							}
							else // Too many retries.
							{
								Log.d(TAG, "MLB IAP Failed to ackknoledge SKU=" + purchase.getSkus());
							}
						});
			}
		}
		
		// This runs for any purchase state. Consuming the team website product lets it be bought
		// again.
		for (String sku : purchase.getSkus())
		{
			if(sku.equals(SKU_TEAM_WEBSITE))
			{
				Log.d(TAG, "Purchase is Team Website. Consuming Team Website.");

				ConsumeParams consumeParams =
						ConsumeParams.newBuilder()
								 .setPurchaseToken(purchase.getPurchaseToken())
								 .build();

				ConsumeResponseListener listener = (billingResult, purchaseToken) ->
				{
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
					{
						// Handle the success of the consume operation.
						Log.d(TAG, "MLB IAP consumed team website purchase, SKU=" + purchase.getSkus());
					}
				};

				m_billingClient.consumeAsync(consumeParams, listener);

			}
		}
	}
	
	public void startInAppHelper()
	{
		PurchasesUpdatedListener listener = (billingResult, purchases) ->
		{
			// ITEM_ALREADY_OWNED counts as success. When it arrives with no purchase list, the
			// listener returns without showing any message.
			boolean successPurchase = (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
			if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
				successPurchase = true;
			
			if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && purchases == null)
			{
				// JUST KICK THEM OUT!
				return;
			}

			// Any other failure, or an OK with a null list, is shown as a toast, with separate
			// wording for a user cancel.
			if(!successPurchase || purchases == null)
			{
				if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
				{
					alert("Purchase has been cancelled");
				}
				else
				{
					alert("Unable to buy item: " + billingResult.toString());
				}
				return;
			}
			else
			{
				for (Purchase purchase : purchases)
				{
					handlePurchase(purchase, 0);
				}
			}
		};
		
		m_billingClient = BillingClient.newBuilder(Utility.getContext())
									 .setListener(listener)
									 .enablePendingPurchases()
									 .build();
		m_billingClient.startConnection(new BillingClientStateListener()
		{
			@Override
			public void onBillingSetupFinished(BillingResult billingResult)
			{
				// Product details are requested only after the connection reports OK. The
				// disconnect callback does nothing, so nothing here reconnects.
				if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
				{
					List<String> skuList = new ArrayList<>();
					skuList.add("mlb2022");
					skuList.add("mlb2023");
					skuList.add("mlb2024");
					skuList.add("mlb2025");
					SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
					params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
					m_billingClient.querySkuDetailsAsync(params.build(),
							(skuDetailsResult, skuDetailsList) ->
							{
								if (skuDetailsList != null)
								{
									for (SkuDetails skuDetails : skuDetailsList)
									{
										if(skuDetails.getSku().startsWith("mlb"))
										{
											// Each recognized SKU overwrites the previous one, so
											// the last mlb SKU in the returned list is the one
											// kept.
											m_mlbProduct = skuDetails;

											Log.d(TAG, "MLB IAP querySkuDetailsAsync sku recognized: " + skuDetails.getSku()
													   + ", " + skuDetails.getDescription());
										}
										else
										{
											Log.d(TAG, "MLB IAP querySkuDetailsAsync sku not recognized: " + skuDetails.getSku()
													   + ", " + skuDetails.getDescription());
										}
									}
								}
							});
				}
			}
			
			@Override
			public void onBillingServiceDisconnected() {}
		});
	}
	
	/**
	 * Searches purchase history for the given SKU. The first match is registered and announced,
	 * and the method returns without starting a purchase. If there is no match, or the query
	 * fails, the purchase flow starts when startPurchaseIfNotFound is true (a null SKU is
	 * reported as unable to buy instead).
	 */
	public void restorePreviousPurchases(final SkuDetails sku, final boolean startPurchaseIfNotFound)
	{
		m_billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
				new PurchaseHistoryResponseListener()
				{
					@Override
					public void onPurchaseHistoryResponse(BillingResult billingResult,
														  List<PurchaseHistoryRecord> purchasesList)
				{
					// As in the purchase listener, ITEM_ALREADY_OWNED is treated as success.
					boolean successPurchase = (billingResult.getResponseCode()
											   == BillingClient.BillingResponseCode.OK);
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
						successPurchase = true;

					if (!successPurchase || purchasesList == null)
					{
						Log.d(TAG, "MLB IAP restorePreviousPurchases failed: "
								   + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
					}
					else
					{
						for (PurchaseHistoryRecord purchase : purchasesList)
						{
							for (String s : purchase.getSkus())
							{
								// Compares every SKU of every history record with the requested
								// one. The early return is what stops doPurchase from selling an
								// owned SKU again.
								if (s.equals(sku.getSku()))
								{
									registerMLBPurchase(s, purchase.getOriginalJson(),
											purchase.getSignature());
									String yearStr = s.substring(3);
									alert("Your MLB " + yearStr + " Rosters have been activated. Use Refresh to update.");
									return;
								}
							}
						}
					}

					if (startPurchaseIfNotFound)
					{
						// No product came from the store (none on the device): say so as the
						// purchase listener does, since the flow cannot be built without a SKU.
						if (sku == null)
						{
							alert("Unable to buy item: " + billingResult.toString());
							return;
						}
						BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
																			   .setSkuDetails(sku)
																			   .build();

						// The outcome of the flow arrives in the listener set up in
						// startInAppHelper, not here.
						m_billingClient.launchBillingFlow(m_activity, billingFlowParams);
					}
				}
			});
	}
	
	void complain(String message)
	{
		Log.e(TAG, "**** IAB Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * Uses the singleton's activity, which is the one passed to the latest getInstance call.
	 */
	void alert(String message)
	{
		Utility.showToastMessage(m_inApp.m_activity, message);
	}
	
	/**
	 * Only logs; the billing client and the static purchase state are left as they are.
	 */
	public void onDestroy()
	{
		Log.d(TAG, "Destroying helper.");
	}
	
	/**
	 * Every purchase goes through the history check first, with the store flow as the fallback.
	 */
	public void doPurchase(SkuDetails sku)
	{
		restorePreviousPurchases(sku, true);
	}
}
