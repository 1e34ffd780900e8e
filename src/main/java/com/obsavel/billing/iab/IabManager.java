/*
 * Manages in-app billing for the app as a single shared instance: it registers the SKUs offered on
 * the current channel, starts the billing helper, and reports results to a caller's Handler
 * through message codes. initialize builds the SkuInfo map and starts setup. When setup completes,
 * it starts a background SKU-details fetch and a one-time inventory query whose listener syncs the
 * stored VIP and subscription flags. launchPurchaseFlow only starts a purchase after setupDone is
 * set, so it relies on an earlier initialize having finished. queryOwnedPurchases and
 * querySkuDetails run on their own threads and need billingService and activity set by an earlier
 * successful setup.
 */
package com.obsavel.billing.iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.store.billing.remote.BillingService;
import com.obsavel.billing.util.BillingHelper;
import com.obsavel.billing.util.IabHelper;
import com.obsavel.billing.util.IabResult;
import com.obsavel.billing.util.Purchase;
import com.obsavel.billing.util.Security;
import com.obsavel.billing.util.SkuDetails;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.PurchaseStateStore;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Helper class for using in-application billing
 *
 */
public class IabManager {
    /**
     * Set by initialize and reset to null when setup fails; the listeners treat null as a sign
     * that setup failed or the helper was discarded, and stop.
     */
    private IabHelper iabHelper;
    /**
     * Taken from the helper in the setup callback; querySkuDetails and queryOwnedPurchases read it
     * on their own threads and stop early while it is null.
     */
    private BillingService billingService;

    /**
     * Lazily created by getInstance, which assigns it the first time it is found null.
     */
    public static IabManager instance;
    /**
     * Only becomes true after a successful setup callback; together with a non-null iabHelper, it
     * makes later initialize calls return before creating a new helper.
     */
    private boolean setupDone = false;
    /**
     * Set from the start of setup until its callback, so an initialize call made in that window
     * returns early instead of starting a second setup.
     */
    private boolean setupInProgress = false;
    /**
     * Set once the inventory query has been started, and never cleared here, so at most one query
     * succeeds in starting for the life of this manager.
     */
    private boolean inventoryQueried = false;


    /**
     * Keyed by SKU. initialize fills it with default prices. querySkuDetails adds the price and
     * title and sets state 3, PurchaseListener sets state 1 and the owned flag, and
     * consumeListener sets state 2 and raises consumeCount.
     */
    private HashMap<String,SkuInfo> skuInfos = new HashMap<String,SkuInfo>();


    /**
     * Verified purchases from queryOwnedPurchases, keyed by SKU; a later purchase of the same SKU
     * replaces the earlier one.
     */
    private Map<String, Purchase> purchases = new HashMap<String, Purchase>();
    /**
     * Read by isPurchased. The inventory query listener replaces it with a new object;
     * queryOwnedPurchases creates it when null and adds each verified purchase to it.
     */
    public BillingHelper inventory = null;




    /** Subscription SKUs of the first channel, queried together with {@link #inAppSkus}. */
    static final String[] skusSetOne = {
            "videoshow.month.3",
            "videoshow.year.3",
            "videoshow.year.new",
            "videoshow.vip.new1",
            "videoshow.month1.3",
            "videoshow.year1.3",
            "videoshow.week1.3",
            "videoshow.month2.3",
            "videoshow.year2.3",
            "videoshow.week2.3",
            "videoshow.month3.3",
            "videoshow.year3.3",
            "videoshow.week3.3"
    };
	/** Subscription SKUs of the second channel */
    static final String[] skusSetTwo = {
            "videoshow.month.3",
            "videoshow.year.3",
            "videoshow.6month.3",
            "videoshow.month1.3",
            "videoshow.year1.3",
            "videoshow.week1.3",
            "videoshow.month2.3",
            "videoshow.year2.3",
            "videoshow.week2.3",
            "videoshow.month3.3",
            "videoshow.year3.3",
            "videoshow.week3.3"
    };
	/** Subscription SKUs of the fifth channel */
    static final String[] skusSetThree = {
            "videoshow.week.3",
            "videoshow.month.3",
            "videoshow.year.3",
            "videoshow.week1.3",
            "videoshow.month1.3",
            "videoshow.year1.3",
            "videoshow.week2.3",
            "videoshow.month2.3",
            "videoshow.year2.3",
            "videoshow.week3.3",
            "videoshow.month3.3",
            "videoshow.year3.3"
    };
    /** Subscription SKUs of the third channel */
    static final String[] skusSetFour = {
            "videoshow.month.3",
            "videoshow.year.3",
            "videoshow.6month.3",
    };

    /**
     * Default prices matched to skusSetOne by index; initialize reads pricesSetOne[i] for each
     * index of skusSetOne, so this array must be at least as long.
     */
    static final int[] pricesSetOne = {
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1
    };
    /**
     * Default prices matched to skusSetTwo by index, read in the same way by initialize.
     */
    static final int[] pricesSetTwo = {
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1
    };
    /**
     * Default prices matched to skusSetFour by index; that set and these prices are used for the
     * third channel.
     */
    static final int[] pricesSetFour = {
            1,
            1,
            1,
    };

    /**
     * Default prices matched to skusSetThree by index; that set and these prices are used for the
     * fifth channel.
     */
    static final int[] pricesSetThree = {
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1
    };

    /**
     * One-time products. Only the first channel registers and queries them, with type "inapp"
     * instead of "subs".
     */
    static final String[] inAppSkus = {
            "videoshow.vip.1",
            "videoshow.month.new"
    };

    /**
     * Read by index for each inAppSkus entry, so only the first inAppSkus.length values are used;
     * with two SKUs, that is indexes 0 and 1.
     */
    static final int[] inAppPrices = {
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1
    };


    /**
     * On the first channel, syncVipState checks these SKUs to decide the stored subscription flag.
     */
    public static String[] subscriptionSkus = {
            "videoshow.month.3",
            "videoshow.year.3",
            "videoshow.month.new",
            "videoshow.year.new",
    };
    /**
     * On the first channel, syncVipState checks these SKUs to decide the stored VIP flag.
     */
    public static String[] vipSkus = {
            "videoshow.vip.1",
            "videoshow.vip.new1"
    };


    public IabManager() {
    }

    /**
     * Creates the shared manager on the first call and returns the same object afterwards; the
     * field is public, so code can also replace it directly.
     */
    public static IabManager getInstance() {
        if (instance == null) {
            instance = new IabManager();
        }
        return instance;
    }

    /**
     * The activity from the latest initialize call. It supplies the package name for the
     * background queries, the context for PurchaseStateStore, and the sender of the ready
     * broadcast.
     */
    Activity activity;
    private final String publicKeyBase = "YOUR_BASE64_PUBLIC_KEY";
    /**
     * Receives the result message codes; initialize and launchPurchaseFlow replace it, so results
     * go to the most recent caller's handler.
     */
    private Handler handler = null;

    /**
     * Set to true when setup fails, a purchase flow ends, or a consumption ends.
     */
    private boolean flowFinished = false;

    public static Boolean cached;

    /**
     * Passes the check straight through to VideoEditorApplication.
     */
    public static boolean isEditorReady() {
        return VideoEditorApplication.isEditorReady();
    }

    /**
     * The requestCode only changes whether a setup failure is logged; launchPurchaseFlow passes 5
     * so that its failures are logged.
     */
    public void initialize(Activity activity, Handler handler, int requestCode) {

        LogUtil.d("ObsaVelIABManager", "Creating IAB helper.");


        // Channel to SKU mapping: the first channel gets skusSetOne plus inAppSkus, the second
        // skusSetTwo, the third skusSetFour, and the fifth skusSetThree; the fourth channel and
        // any other channel register no SKUs.
        if(VideoEditorApplication.getInstance().isChannelOne()){
            for (int i = 0; i < skusSetOne.length; i++) {
                SkuInfo info = new SkuInfo();
                info.sku = skusSetOne[i];
                info.defaultPrice = pricesSetOne[i];
                // put replaces any entry already stored for the SKU, so repeated calls leave one
                // entry per SKU, holding only the default price.
                skuInfos.put(info.sku,info);
            }


            for (int i = 0; i < inAppSkus.length; i++) {
                SkuInfo info = new SkuInfo();
                info.sku = inAppSkus[i];
                info.defaultPrice = inAppPrices[i];
                skuInfos.put(info.sku,info);
            }
        }else if(VideoEditorApplication.getInstance().isChannelTwo()){
            for (int i = 0; i < skusSetTwo.length; i++) {

                SkuInfo info = new SkuInfo();
                info.sku = skusSetTwo[i];
                info.defaultPrice = pricesSetTwo[i];
                skuInfos.put(info.sku,info);

            }
        }else if(VideoEditorApplication.getInstance().isChannelThree()){
            for (int i = 0; i < skusSetFour.length; i++) {

                SkuInfo info = new SkuInfo();
                info.sku = skusSetFour[i];
                info.defaultPrice = pricesSetFour[i];
                skuInfos.put(info.sku,info);

            }
        }else if(VideoEditorApplication.getInstance().isChannelFive()){
            for (int i = 0; i < skusSetThree.length; i++) {

                SkuInfo info = new SkuInfo();
                info.sku = skusSetThree[i];
                info.defaultPrice = pricesSetThree[i];
                skuInfos.put(info.sku,info);
            }
        }

        // This check runs after the SKU entries are rebuilt, so an early return still replaces the
        // SkuInfo objects and drops prices fetched earlier.
        if (setupInProgress == true || (iabHelper != null && setupDone == true)) {
            return;
        }
        setupInProgress = true;

        // A helper from an earlier call that never reached setupDone is ended and disposed before
        // the new one is created.
        if (iabHelper != null) {
            iabHelper.flagEndAsync();
            iabHelper.dispose();
            iabHelper = null;
        }


        // Same channel-to-key choice as queryOwnedPurchases; unlike the SKU mapping, the fourth
        // channel has a key of its own here.
        String publicKey=publicKeyDefault;
        if(VideoEditorApplication.getInstance().isChannelOne()){
            publicKey=publicKeyDefault;
        }else if(VideoEditorApplication.getInstance().isChannelTwo()){
            publicKey=publicKeyRegionM;
        }else if(VideoEditorApplication.getInstance().isChannelThree()){
            publicKey=publicKeyRegionN;
        }else if(VideoEditorApplication.getInstance().isChannelFour()){
            publicKey=publicKeyRegionO;
        }else if(VideoEditorApplication.getInstance().isChannelFive()){
            publicKey=publicKeyRegionP;
        }

        iabHelper = new IabHelper(activity, publicKey);
        this.activity = activity;
        this.handler = handler;
        iabHelper.enableDebugLogging(false);

        LogUtil.d("ObsaVelIABManager", "Starting setup.");
        // Copied into a final local so the anonymous setup listener below can read it.
        final int reqCode = requestCode;
        iabHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                LogUtil.d("ObsaVelIABManager", "Setup finished.");

                // Checks for a null helper before anything else, in case it was cleared while
                // setup ran.
                if (iabHelper == null)
                    return;

                // The service is fetched and the details fetch started before the result is
                // checked; after a failed setup, querySkuDetails still runs and returns early if
                // the service is null.
                billingService = iabHelper.getService();

                querySkuDetails();

                // Clearing the helper and setupInProgress lets the next initialize call create a
                // fresh helper and retry setup.
                if (!result.isSuccess()) {
                    if (reqCode == 5) {
                        logError("Problem setting up in-app billing: " + result);
                    }
                    iabHelper = null;
                    flowFinished = true;
                    setupInProgress = false;
                    return;
                }

                LogUtil.d("ObsaVelIABManager", "Setup successful. Querying inventory.");

                setupDone = true;
                setupInProgress = false;

                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper != null) {

                    try {
                        // Clears the helper's in-progress marker for async work so that
                        // queryInventoryAsync can start.
                        iabHelper.flagEndAsync();
                        // query the available SKUs only once
                        if (!inventoryQueried) {
                            // Built in the same channel order as the SKU registration above, so
                            // the query asks about exactly the SKUs put in skuInfos.
                            List<String> allSkuList = new ArrayList<String>();

                            if(VideoEditorApplication.getInstance().isChannelOne()){
                                for (int i = 0; i < skusSetOne.length; i++) {
                                    allSkuList.add(skusSetOne[i]);
                                }

                                for (int i = 0; i < inAppSkus.length; i++) {
                                    allSkuList.add(inAppSkus[i]);
                                }
                            }else if(VideoEditorApplication.getInstance().isChannelTwo()){
                                for (int i = 0; i < skusSetTwo.length; i++) {
                                    allSkuList.add(skusSetTwo[i]);
                                }
                            }else if(VideoEditorApplication.getInstance().isChannelThree()){
                                for (int i = 0; i < skusSetFour.length; i++) {
                                    allSkuList.add(skusSetFour[i]);
                                }
                            }else if(VideoEditorApplication.getInstance().isChannelFive()){
                                for (int i = 0; i < skusSetThree.length; i++) {
                                    allSkuList.add(skusSetThree[i]);
                                }
                            }

                            // The flag is set only after this call returns; if the call throws
                            // IllegalStateException, the flag stays false and the next successful
                            // setup tries the query again.
                            iabHelper.queryInventoryAsync(true, allSkuList, queryListener);
                            inventoryQueried = true;
                        }
                    } catch (IllegalStateException ex) {
                        // The exception is only logged, and the marker is cleared so that later
                        // async calls can go ahead.
                        LogUtil.d("ObsaVelIABManager", "Creating IAB helper error,exception message:" + ex.getMessage());
                        if (iabHelper != null)
                            iabHelper.flagEndAsync();
                    }
                }
            }
        });
    }


    /**
     * On a first call, initialize has only started setup, so setupDone is still false and the
     * handler gets 1001 with nothing launched. Once setup has succeeded, initialize returns early
     * and the purchase flow starts. If setup failed and cleared the helper, the newly created
     * helper is non-null and not set up, so 1001 is sent again.
     */
    public void launchPurchaseFlow(Activity activity, final Handler handler, String productId, String type) {
        LogUtil.d("ObsaVelIABManager", "Launching purchase flow for " + productId);

        // With request code 5, a setup failure started by this call is logged.
        initialize(activity, handler, 5);

        final String purhcaseProductId = productId;
        final String purchaseType = type;

        if (iabHelper != null) {
        iabHelper.flagEndAsync();

        this.handler = handler;
        if(setupDone){
            try{
                
                // A productId that was not registered for this channel starts nothing and sends no
                // message to the handler.
                if (skuInfos.get(purhcaseProductId) != null) {
                    
                            // A type of "subs" goes to the subscription flow and any other value
                            // to the one-time flow; both use request code 1001, and
                            // PurchaseListener receives this SKU's SkuInfo.
                            if(purchaseType.equals("subs")){
                                iabHelper.launchSubscriptionPurchaseFlow(activity, purhcaseProductId, 1001, new PurchaseListener(skuInfos.get(purhcaseProductId)));
                            }else{
                                iabHelper.launchPurchaseFlow(activity, purhcaseProductId, 1001, new PurchaseListener(skuInfos.get(purhcaseProductId)));
                            }
                }

            }catch (Exception e){
                // Exceptions here are printed but the handler is not told.
                e.printStackTrace();
            }
        }else{
                // Reached when a helper exists but its setup has not completed successfully; the
                // caller sees message 1001.
                logError("Google Play init failed,please try it again");
                if(handler != null) {
                    handler.sendEmptyMessage(1001);
                }
        }
        } else {
            if(handler != null) {
                // Reached only when no helper exists after initialize; the caller sees message 1.
                handler.sendEmptyMessage(1);
            }
        }
    }

    /** Fetches the details of the known SKUs in the background and stores them in the SKU infos. */
    public void querySkuDetails() {
        // Runs on a new thread. Results only update SkuInfo entries already in skuInfos; details
        // for SKUs not registered there are ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (billingService == null) {
                    return;
                }
                ArrayList<String> skuList = new ArrayList<String>();
                ArrayList<String> inAppList = new ArrayList<String>();
                if(VideoEditorApplication.getInstance().isChannelOne()){
                    for (int i = 0; i < skusSetOne.length; i++) {
                        skuList.add(skusSetOne[i]);
                    }
                    for (int i = 0; i < inAppSkus.length; i++) {
                        inAppList.add(inAppSkus[i]);
                    }
                }else if(VideoEditorApplication.getInstance().isChannelTwo()){
                    for (int i = 0; i < skusSetTwo.length; i++) {
                        skuList.add(skusSetTwo[i]);
                    }
                }else if(VideoEditorApplication.getInstance().isChannelThree()){
                    for (int i = 0; i < skusSetFour.length; i++) {
                        skuList.add(skusSetFour[i]);
                    }
                }else if(VideoEditorApplication.getInstance().isChannelFive()){

                    for (int i = 0; i < skusSetThree.length; i++) {
                        skuList.add(skusSetThree[i]);

                    }
                }
                // Both lists go under the "ITEM_ID_LIST" key. On channels other than the first,
                // the in-app list is empty and is still sent.
                Bundle inAppQuerySkus = new Bundle();
                inAppQuerySkus.putStringArrayList("ITEM_ID_LIST", inAppList);
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                try {
                    // API version 3; subscriptions are asked for as "subs" and one-time products
                    // as "inapp" in the second call.
                    Bundle skuDetails = billingService.getSkuDetails(
                            3, activity.getPackageName(), "subs", querySkus);
                    ArrayList purchaseList = skuDetails.getStringArrayList("DETAILS_LIST");

                    Bundle skuInappDetails = billingService.getSkuDetails(
                            3, activity.getPackageName(), "inapp",inAppQuerySkus);
                    ArrayList<String> inAppPurchaseList = skuInappDetails.getStringArrayList("DETAILS_LIST");

                    // Merges the two detail lists. If the subscription list is null, the in-app
                    // list is used alone; otherwise the in-app entries are appended to it.
                    if(inAppPurchaseList != null){
                        if(purchaseList == null){
                            purchaseList = skuInappDetails.getStringArrayList("DETAILS_LIST");
                        }else {
                            purchaseList.addAll(inAppPurchaseList);
                        }
                    }
                    if(purchaseList != null){
                        // Each entry is one JSON string; an entry that fails to parse is printed
                        // and skipped, and the rest are still processed.
                        for (String thisResponse : (ArrayList<String>) purchaseList) {
                            try {
                                SkuDetails mDetails = new SkuDetails(thisResponse);
                                LogUtil.d("Videogoogle", mDetails.toString());
                                SkuInfo skuinfo = skuInfos.get(mDetails.getSku());
                                if (skuinfo != null) {
                                    skuinfo.price = mDetails.getPrice();
                                    // State 3 is set only here, once store details have arrived
                                    // for the SKU.
                                    skuinfo.state = 3;
                                    skuinfo.title = mDetails.getTitle();
                                    skuInfos.put(mDetails.getSku(), skuinfo);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (RemoteException e) {
                    // A RemoteException from either call stops the whole fetch, so no SKU is
                    // updated.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** Queries the owned items and reports the result to the given handler */
    public void queryOwnedPurchases(final Handler resultHandler, final Activity activity) {

        // Runs on a new thread and reports through resultHandler. It sends 100 with no service, 1
        // for each verified in-app purchase, 0 for each verified subscription, and 2 when nothing
        // is owned or parsing fails; several messages can arrive from one call.
        new Thread(new Runnable () {
            @Override
            public void run() {

                if(billingService == null) {
                    resultHandler.sendEmptyMessage(100);
                    return;
                }

                // Query all owned items
                try {
                    // The package name comes from the activity stored by initialize, not from the
                    // activity parameter, so an earlier initialize is needed.
                    Bundle subOwnedItems = billingService.getPurchases(
                            3, IabManager.this.activity.getPackageName(), "subs", null);

                    ArrayList<String> inAppIdsInList = subOwnedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> inAppDataInList = subOwnedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> inAppSigInList = subOwnedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                    Bundle inAppItems = billingService.getPurchases(
                            3, IabManager.this.activity.getPackageName(), "inapp", null);

                    ArrayList<String> inAppItemsInList = inAppItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> inAppItemsDataInList = inAppItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> inAppItemsSigInList = inAppItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                    // Uses the same channel-to-key choice as initialize, so signatures are checked
                    // against the key the helper was built with.
                    String publicKey=publicKeyDefault;
                    if(VideoEditorApplication.getInstance().isChannelOne()){
                        publicKey=publicKeyDefault;
                    }else if(VideoEditorApplication.getInstance().isChannelTwo()){
                        publicKey=publicKeyRegionM;
                    }else if(VideoEditorApplication.getInstance().isChannelThree()){
                        publicKey=publicKeyRegionN;
                    }else if(VideoEditorApplication.getInstance().isChannelFour()){
                        publicKey=publicKeyRegionO;
                    }else if(VideoEditorApplication.getInstance().isChannelFive()){
                        publicKey=publicKeyRegionP;
                    }
                    // In-app purchases come first. If any exist, the subscription lists are not
                    // read; for example, one owned in-app item plus one subscription yields only
                    // message 1.
                    if (inAppItemsDataInList != null && inAppItemsDataInList.size() > 0) {

                        for (int i = 0; i < inAppItemsDataInList.size(); ++i) {

                            String purchaseData = inAppItemsDataInList.get(i);
                            // The three lists are parallel, and index i selects the same purchase
                            // in each.
                            String signature = inAppItemsSigInList.get(i);
                            String sku = inAppItemsInList.get(i);

                            LogUtil.log("test","purchaseData==="+purchaseData);

                            try {
                                // Purchases whose signature fails the check are skipped, and no
                                // message is sent for them.
                                if (Security.verifyPurchase(publicKey, purchaseData, signature)) {

                                    Purchase inAppPurchase = new Purchase("inapp",purchaseData, signature);
                                    if (TextUtils.isEmpty(inAppPurchase.getDeveloperPayload())) {
                                        LogUtil.d("Videogoogle", "Purchase data: " + purchaseData);
                                    }

                                    // Stored both in purchases and in inventory; isPurchased reads
                                    // inventory.
                                    purchases.put(inAppPurchase.getSku(), inAppPurchase);
                                    if(inventory == null){
                                        inventory = new BillingHelper();
                                    }
                                    inventory.addPurchase(inAppPurchase);
                                    if (sku != null) {
                                        // One message 1 for each verified purchase whose SKU entry
                                        // is non-null.
                                        resultHandler.sendEmptyMessage(1);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                resultHandler.sendEmptyMessage(2);
                            }
                        }
                    }else if (inAppDataInList != null && inAppDataInList.size() > 0) {

                        // Reached only when there is no in-app purchase data; each verified
                        // subscription sends message 0.
                        for (int i = 0; i < inAppDataInList.size(); ++i) {

                            String purchaseData = inAppDataInList.get(i);
                            String signature = inAppSigInList.get(i);
                            String sku = inAppIdsInList.get(i);

                            LogUtil.log("test","purchaseData==="+purchaseData);

                            try {
                                if (Security.verifyPurchase(publicKey, purchaseData, signature)) {

                                    // Built with type "subs", while the branch above uses "inapp".
                                    Purchase inAppPurchase = new Purchase("subs",purchaseData, signature);
                                    if (TextUtils.isEmpty(inAppPurchase.getDeveloperPayload())) {
                                        LogUtil.d("Videogoogle", "Purchase data: " + purchaseData);
                                    }

                                    purchases.put(inAppPurchase.getSku(), inAppPurchase);
                                    if(inventory == null){
                                        inventory = new BillingHelper();
                                    }
                                    inventory.addPurchase(inAppPurchase);
                                    if (sku != null) {
                                        resultHandler.sendEmptyMessage(0);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                resultHandler.sendEmptyMessage(2);
                            }
                        }
                    }else {
                        // Neither list had entries, so the caller gets 2.
                        resultHandler.sendEmptyMessage(2);
                    }
                    // Runs on every path that reaches it; syncVipState returns at once if no
                    // verified purchase created inventory and no inventory query set it.
                    syncVipState(inventory);

                } catch (RemoteException e) {
                    e.printStackTrace();
                    resultHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }




    /**
     * Carries the SkuInfo of the product being bought. Only failed results send a message; a
     * successful purchase only sets flowFinished.
     */
    class PurchaseListener implements IabHelper.PurchaseFinishedListener {
        SkuInfo skuInfo = null;

        public PurchaseListener(SkuInfo info){
            skuInfo = info;
        }
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            LogUtil.d("ObsaVelIABManager", "Purchase finished: " + result + ", purchase: " + purchase);
            flowFinished = true;
            if (result.isFailure()) {
                logError("Error purchasing: " + result);
                // response 7: the item is already owned
                if (result.getResponse() == 7) {

                    skuInfo.owned = true;
                    skuInfo.state = 1;
                    if(handler != null) {
                        Message message = new Message();
                        message.obj = skuInfo;
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } else {

                    // Any other failure sends what 2 with the SkuInfo marked not owned, state 1.
                    skuInfo.owned = false;
                    skuInfo.state = 1;
                    if(handler != null) {
                        Message message = new Message();
                        message.obj = skuInfo;
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }
                return;
            }
        }
    }



    /**
     * Every error goes through here with one tag and prefix.
     */
    void logError(String msg) {
        LogUtil.error("ObsaVelIABManager", "**** Error: " + msg);
    }

    /**
     * One public key per channel; initialize and queryOwnedPurchases choose among them with the
     * same channel checks, using publicKeyDefault on the first channel and as the fallback.
     */
    private String publicKeyRegionM = "YOUR_REGION_M_BASE64_PUBLIC_KEY";
    /**
     * default key
     */
    private String publicKeyDefault="YOUR_DEFAULT_BASE64_PUBLIC_KEY";

    private String publicKeyRegionN="YOUR_REGION_N_BASE64_PUBLIC_KEY";

    private String publicKeyRegionO="YOUR_REGION_O_BASE64_PUBLIC_KEY";
    private String publicKeyRegionP="YOUR_REGION_P_BASE64_PUBLIC_KEY";


    /**
     * True only when inventory holds the SKU and its purchase state is 0; false when inventory is
     * null or the SKU is missing.
     */
    public boolean isPurchased(String sku){
        if(inventory != null && inventory.getPurchaseMap().containsKey(sku) && inventory.getPurchaseMap().get(sku).getPurchaseState() == 0){
            return true;
        }
        return false;

    }

    /**
     * Returns early while the inventory field is null, and works from that field through
     * isPurchased rather than from the parameter. On the fourth channel, and on any channel none
     * of the checks match, no flag is written.
     */
    public void syncVipState(BillingHelper inventory){

        if(this.inventory == null)return ;
        if(VideoEditorApplication.getInstance().isChannelOne()){
            // Writes false for each unpurchased SKU until the first purchased one writes true and
            // stops the loop. For example, if month.3 is unpurchased and year.3 is purchased, the
            // flag is written false and then true; if none is purchased, it ends false.
            for(int i = 0;i<subscriptionSkus.length;i++){
                if(isPurchased(subscriptionSkus[i])){
                    PurchaseStateStore.setSubscriptionPurchased(activity,true);
                    break;
                }else{
                    PurchaseStateStore.setSubscriptionPurchased(activity,false);
                }
            }

            for(int i = 0;i<vipSkus.length;i++){
                // Each VIP SKU is checked only while PurchaseStateStore reports no VIP purchase,
                // and the check writes true or false.
                if("videoshow.vip.1".equals(vipSkus[i]) && !PurchaseStateStore.isVipPurchased(activity)){
                    if(isPurchased(vipSkus[i])){
                        PurchaseStateStore.setVipPurchased(activity,true);
                    }else{
                        PurchaseStateStore.setVipPurchased(activity,false);
                    }
                }else if("videoshow.vip.new1".equals(vipSkus[i]) && !PurchaseStateStore.isVipPurchased(activity)){
                    if(isPurchased(vipSkus[i])){
                        PurchaseStateStore.setVipPurchased(activity,true);
                    }else{
                        PurchaseStateStore.setVipPurchased(activity,false);
                    }
                }
            }
        } else if(VideoEditorApplication.getInstance().isChannelTwo() ){
            // Same rule as the first channel, over skusSetTwo.
            for(int i = 0;i<skusSetTwo.length;i++){
                if(isPurchased(skusSetTwo[i])){
                    PurchaseStateStore.setSubscriptionPurchased(activity,true);
                    break;
                }else{
                    PurchaseStateStore.setSubscriptionPurchased(activity,false);
                }
            }
        }else if(VideoEditorApplication.getInstance().isChannelThree() ){
            // Uses skusSetFour, the set registered for the third channel.
            for(int i = 0;i<skusSetFour.length;i++){
                if(isPurchased(skusSetFour[i])){
                    PurchaseStateStore.setSubscriptionPurchased(activity,true);
                    break;
                }else{
                    PurchaseStateStore.setSubscriptionPurchased(activity,false);
                }
            }
        }else if(VideoEditorApplication.getInstance().isChannelFive()){
            // Uses skusSetThree, the fifth channel's set; return stops the loop like break does in
            // the other branches, since nothing follows.
            for(int i = 0;i<skusSetThree.length;i++){
                if(isPurchased(skusSetThree[i])){
                    PurchaseStateStore.setSubscriptionPurchased(activity,true);
                    return;
                }else {
                    PurchaseStateStore.setSubscriptionPurchased(activity,false);
                }
            }
        }
    }

    /**
     * Handles the one-time inventory query. On success it replaces inventory and syncs the stored
     * flags, then either consumes an owned test purchase or signals that the app is ready.
     */
    IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, BillingHelper inv) {
            Log.d("ObsaVelIABManager", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            if (result.isFailure()) {
                logError("Failed to query inventory: " + result);
                return;
            }

            Log.d("ObsaVelIABManager", "Query inventory was successful.");
            // Replaces any inventory built by queryOwnedPurchases.
            inventory = inv;

            syncVipState(inv);

            // Consume the test purchase if it is owned
            if(inv.getPurchase("android.test.purchased") != null){
                Log.d("ObsaVelIABManager", "We have gas. Consuming it.");
                try {
                    iabHelper.consumeAsync(inv.getPurchase("android.test.purchased"), consumeListener);
                }catch (Exception e){
                    logError("Error consuming gas. Another async operation in progress.");
                }
                return;
            }


            Log.d("ObsaVelIABManager", "Initial inventory query finished; enabling main UI.");

            // handler is used here without a null check, so the handler passed to initialize must
            // be non-null when this point is reached.
            handler.sendEmptyMessage(5);

            // Broadcasts the "home_google_play_up" action so that receivers learn the first
            // inventory query has finished.
            Intent googlePlayUpIntent = new Intent("home_google_play_up");
            activity.sendBroadcast(googlePlayUpIntent);

        }
    };


    /**
     * Called when a consumption ends. It sets state 2 on the SKU's entry and reports through
     * handler: what 3 with an incremented consumeCount on success, what 4 on failure.
     */
    IabHelper.ConsumeFinishedListener consumeListener = new IabHelper.ConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogUtil.d("ObsaVelIABManager", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            // The consumed SKU must be in skuInfos, because its entry is written without a null
            // check.
            SkuInfo skuInfo = skuInfos.get(purchase.getSku());
            skuInfo.state = 2;

            if (result.isSuccess()) {

                LogUtil.d("ObsaVelIABManager", "Consumption successful. Provisioning.");
                // Raised only on success, so consumeCount counts successful consumptions of this
                // SKU since its entry was last rebuilt by initialize.
                skuInfo.consumeCount++;
                skuInfos.put(purchase.getSku(), skuInfo);

                if(handler != null){
                    Message message = new Message();
                    message.obj = skuInfo;
                    message.what = 3;
                    handler.sendMessage(message);
                }


            }
            else {
                // On failure consumeCount is left unchanged, and the handler gets what 4.
                logError("Error while consuming: " + result);
                if(handler != null){
                    Message message = new Message();
                    message.obj = skuInfo;
                    message.what = 4;
                    handler.sendMessage(message);
                }
            }
            flowFinished = true;
            LogUtil.d("ObsaVelIABManager", "End consumption flow.");
        }
    };

}
