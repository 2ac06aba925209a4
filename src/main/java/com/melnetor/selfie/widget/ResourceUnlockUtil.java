/*
 * Shows a share-to-unlock dialog for one resource and reports through a ShareResultListener
 * whether the user shared. showDialog attaches a headless LifeCycleFragment to the activity,
 * tagged with the resource's preference key, then builds the dialog and wires four share buttons.
 * A button click goes through startShare, which launches an ACTION_SEND chooser, dismisses the
 * unlock dialog and keeps a follow-up dialog in the static currentDialog. The fragment turns the
 * activity's lifecycle into the result: a stop after a share click counts as success, and the
 * listener hears it on the next resume. markFree records an unlocked resource in AppConfig under
 * the same key.
 */
package com.melnetor.selfie.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.analytics.CategoryTracker;
import com.melnetor.base.ResourceEvent;
import com.melnetor.base.ShareResultListener;
import com.melnetor.stat.StatsLogger;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ImageLoader;
import com.melnetor.util.MarketUtil;
import com.melnetor.util.ToastUtil;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.valentine.DialogFactory;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.share.module.ShareItem;

import java.util.HashMap;
import java.util.Map;

public class ResourceUnlockUtil {

    /**
     * Set by showDialog, with each call replacing it, and dismissed by startShare once a share
     * intent has been launched.
     */
    private Dialog dialog = null;
    /**
     * Set only by startShare after it launches a share intent, and cleared at the start of each
     * showDialog; the click handler passes a click to the fragment only when this is true, so a
     * not-installed toast does not count as a share.
     */
    private boolean shared = false;
    /**
     * Follow-up dialog from the latest launched share, static so every LifeCycleFragment can reach
     * it; onPause dismisses it, and onResume, if it is still showing, holds back the result until
     * it is dismissed.
     */
    private static Dialog currentDialog;

    // Hint text depends on the resource category: 16 makeup, 4 filter, 5 collage, 7 sticker.
    private void setHintText(TextView view, ResourceEvent resourceEvent) {
        switch (resourceEvent.getCategory()) {
            case 16:
                view.setText(R.string.share_to_unlock_makeup_hint);
                break;
            case 4:
                view.setText(R.string.share_to_unlock_filter_hint);
                break;
            case 5:
                view.setText(R.string.share_to_unlock_collage_hint);
                break;
            case 7:
                view.setText(R.string.share_to_unlock_sticker_hint);
                break;
            default:
                view.setText(R.string.share_to_unlock_hint);
                break;
        }
    }

    /**
     * Headless fragment, added without a view, that watches the host activity after a share click:
     * clickShare records that a share was launched, shareResult that the activity was stopped
     * afterwards, and onResume reads both, calls the listener and clears them.
     */
    public static class LifeCycleFragment extends Fragment {
        boolean clickShare = false;
        boolean shareResult = false;
        private ShareResultListener listener = null;
        public LifeCycleFragment setListener(ShareResultListener l){
            listener = l;
            return this;
        }

        @Override
        public void onStop(){
            super.onStop();
            // Leaving the activity after a share click, as when another app comes to the front, is
            // what marks the share as successful; a stop with no prior click changes nothing.
            if (clickShare){
                shareResult = true;
            }
        }


        @Override
        public void onPause(){
            super.onPause();
            Log.e("selfie_debug","LifeCycleFragment onPause");
            // The dialog is static, so the onPause of any fragment instance dismisses it.
            if(currentDialog!=null&&currentDialog.isShowing()){
                currentDialog.dismiss();
            }
        }

        /**
         * True only records the click for onResume to report; false reports a failed share to the
         * listener at once, or does nothing if no listener is set.
         */
        public void setClickShare(boolean b){
            clickShare = b;
            Log.e("selfie_debug","setClickShare clickShare ="+b+", listener != null "+(listener != null));

            if(!b && listener != null) {
                Log.e("selfie_debug", "LifeCycleFragment onResume onResultAttached  clickShare " + b);
                listener.onShareResult(b);
            }
        }

        @Override
        public void onResume(){
            super.onResume();

            // While the follow-up dialog is up, the result is delivered from its dismiss listener,
            // so the report comes only after the dialog is gone; the flags are cleared there as
            // well.
            if(currentDialog!=null&&currentDialog.isShowing()){
                currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                       @Override
                                                       public void onDismiss(DialogInterface dialog) {
                                                           if (clickShare && listener != null) {
                                                               Log.e("selfie_debug", "LifeCycleFragment onResume onResultAttached  clickShare " + clickShare);
                                                               if (shareResult){
                                                                   listener.onShareResult(clickShare);
                                                               }
                                                               else{
                                                                   listener.onShareResult(false);
                                                               }
                                                               shareResult = false;
                                                               clickShare = false;
                                                           }
                                                       }
                                                   }

                );
                currentDialog.dismiss();
            }
            else if (clickShare && listener != null) {
                Log.e("selfie_debug","LifeCycleFragment onResume onResultAttached  clickShare "+clickShare);
                // A click followed by onStop and then this resume reports true; a click followed
                // by a resume with no stop in between reports false.
                if (shareResult){
                    listener.onShareResult(clickShare);
                }
                else{
                    listener.onShareResult(false);
                }
                // Clearing both flags makes each click report once; a later resume without a new
                // click calls nothing.
                shareResult = false;
                clickShare = false;
            }
            Log.e("selfie_debug","LifeCycleFragment onResume");



        }

       /**
        * Drops the listener and the click flag before the fragment is reused for a new dialog;
        * shareResult is left as it is.
        */
       public LifeCycleFragment reset(){
            listener = null;
           clickShare = false;
           return this;
       }
    }

    /**
     * Source tag sent with both stats events whenever it is non-empty.
     */
    private String from = null;

    public ResourceUnlockUtil() {
        from = "recommond";
    }

    /**
     * Shared by all instances and created in showDialog on first need.
     */
    private static ImageLoader imageLoader;

    public void show(Activity activity, ResourceEvent resourceEvent, ShareResultListener listener) {
        showDialog(false, activity, resourceEvent, listener);
    }

    public void showDialog(boolean shopVisit, final Activity activity, ResourceEvent resourceEvent, final ShareResultListener listener) {
        // The key doubles as the fragment tag, so a later call for the same category and resource
        // key finds and reuses the fragment added earlier.
        String key = getSpKey(resourceEvent);
        // Cleared so that a share launched from an earlier dialog does not count for this one.
        shared = false;
        FragmentManager manager = activity.getFragmentManager();
        Fragment fragment = manager.findFragmentByTag(key);
        LifeCycleFragment lifeCycleFragment = null;
        // An existing fragment under the tag is reset and given the new listener; a fragment of
        // another type under that tag is left untouched.
        if(fragment!=null) {
            if (fragment instanceof LifeCycleFragment) {
                lifeCycleFragment = (LifeCycleFragment) fragment;
                lifeCycleFragment.reset().setListener(listener);
            }
        }
        else{
            lifeCycleFragment = new LifeCycleFragment().setListener(listener);
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, at the cost of the fragment not being restored with it.
            manager.beginTransaction().add(lifeCycleFragment, key).commitAllowingStateLoss();
        }

        dialog = new Dialog(activity, R.style.Theme_dialog);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_resourceunlock, null);
        dialog.setContentView(view);
        TextView dialogShareToUnlockHint = view.findViewById(R.id.dialog_text_share_to_unlock_hint);
        setHintText(dialogShareToUnlockHint, resourceEvent);

        // Touching outside does not close it; only the close button, the back key or a launched
        // share dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        // setLayoutDirection exists from API 17, so older devices keep the layout's own direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            View view1 = dialog.findViewById(R.id.dialog_unlock_main_rl);
            view1.setLayoutDirection(AppConfig.isRtlLayout() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back reports false and returns false so the dialog's own back handling still
                // runs; every other key returns true and is consumed.
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    dialog.dismiss();
                    listener.onShareResult(false);
                    return false;
                }
                return true;
            }
        });
        dialog.findViewById(R.id.dialog_unlock_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onShareResult(false);
            }
        });

        View rootlayout = dialog.findViewById(R.id.rl_rootlayout);
        ViewGroup.LayoutParams layoutParams = rootlayout.getLayoutParams();
        final ImageView mainImage = dialog.findViewById(R.id.share_unlock_main_image);

        ViewGroup.LayoutParams params = mainImage.getLayoutParams();
        int width = 0;
        // Category 16 shows a 3:4 image, all others a square one.
        if (resourceEvent.getCategory() != 16) {
            // Example: if dp2px gives 500 for 250dp and 60 for 30dp, other categories get a 500 by
            // 500 image, while category 16 gets 375 wide (500 * 3 / 4) by 500 high; both sit in a
            // 560-wide root.
            width = DensityUtil.dp2px(activity, 250.0F);
            params.width = width;
            params.height = width;
            layoutParams.width = width + DensityUtil.dp2px(activity, 30.0F);
        } else {
            width = DensityUtil.dp2px(activity, 250.0F);
            params.height = width;
            params.width = width * 3 / 4;
            layoutParams.width = width + DensityUtil.dp2px(activity, 30.0F);
            mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        rootlayout.setLayoutParams(layoutParams);
        mainImage.setLayoutParams(params);

        // Categories 14, 12 and 17, and any resource without an image URL, show the bundled common
        // image; the rest load the URL asynchronously with the application context, and the view
        // gets the bitmap and the visible state only once loading calls back.
        if (resourceEvent.getCategory() == 14 || resourceEvent.getCategory() == 12 || resourceEvent.getCategory() == 17) {
            mainImage.setImageResource(R.drawable.share_unlock_common);
            mainImage.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(resourceEvent.getImageUrl())) {
            mainImage.setImageResource(R.drawable.share_unlock_common);
            mainImage.setVisibility(View.VISIBLE);
        } else {
            if (imageLoader == null) {
                imageLoader = new ImageLoader();
            }
            imageLoader.loadImage(activity.getApplicationContext(), resourceEvent.getImageUrl(), new ImageLoader.OnLoadListener() {

                @Override
                public void onLoaded(Bitmap bitmap, String path) {
                    mainImage.setImageBitmap(bitmap);
                    mainImage.setVisibility(View.VISIBLE);
                }

            });

        }

        // Final copy for the click handler, which hands launched shares to this fragment.
        final LifeCycleFragment finalLifeCycleFragment = lifeCycleFragment;
        View.OnClickListener listener1 = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, String> stamParam = new HashMap<String, String>();
                if (!TextUtils.isEmpty(from)) {
                    stamParam.put("from", from);
                }
                ShareItem shareitem = null;

                // The "more" button, like any unmatched id, leaves shareitem null, which
                // startShare turns into a chooser over every app that accepts plain text.
                switch (v.getId()) {
                    case R.id.iv_share_facebook:
                        shareitem = ShareItem.FACEBOOK;
                        stamParam.put("share", "facebook");
                        break;

                    case R.id.iv_share_whatsapp:
                        shareitem = ShareItem.WHATSAPP;
                        stamParam.put("share", "whatsapp");
                        break;

                    case R.id.iv_share_instagram:
                        shareitem = ShareItem.INSTAGRAM;
                        stamParam.put("share", "instagram");
                        break;

                    case R.id.iv_share_more:
                        stamParam.put("share", "more");
                        break;

                    default:
                        break;
                }

                // Local flag, separate from the field of the same name. It is true when startShare
                // returns without throwing, including the case where it only showed a
                // not-installed toast; the field tells whether a share was started.
                boolean shared = false;
                // With no network, no share is tried; that case, and a thrown
                // ActivityNotFoundException or IllegalArgumentException, all end in the
                // network-error toast.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    try {
                        startShare(activity, shareitem);
                        shared = true;
                    } catch (ActivityNotFoundException anf) {
                    } catch (IllegalArgumentException iae) {
                    }
                }
                if (shared){
                    // Only a launched share intent sets the field, so a click on an app that is
                    // not installed never reaches the fragment.
                    if (ResourceUnlockUtil.this.shared) {
                        finalLifeCycleFragment.setClickShare(shared);
                    }
                }
                else{
                    ToastUtil.showToast(activity, R.string.common_network_error);
                }

                // The click is logged whatever the outcome, with the source and the chosen channel
                // when known.
                StatsLogger.onEvent(activity.getApplicationContext(), "resource_unlockdialog_share_itemclick", stamParam);

            }

        };

        dialog.findViewById(R.id.iv_share_facebook).setOnClickListener(listener1);
        dialog.findViewById(R.id.iv_share_whatsapp).setOnClickListener(listener1);
        dialog.findViewById(R.id.iv_share_instagram).setOnClickListener(listener1);
        dialog.findViewById(R.id.iv_share_more).setOnClickListener(listener1);

        // After showing, a show event is logged whose category name is stored under "category" and
        // also used as the key that holds the resource id.
        dialog.show();
        Map<String, String> showParams = new HashMap<String, String>();
        if (!TextUtils.isEmpty(from)) {
            showParams.put("from", from);
        }
        String category = CategoryTracker.getCategoryName(resourceEvent.getCategory());
        showParams.put("category", category);
        showParams.put(category, String.valueOf(resourceEvent.getResourceId()));
        StatsLogger.onEvent(activity.getApplicationContext(), "resource_unlockdialog_share_show", showParams);
    }

    /**
     * Both branches send the same plain-text message, the app's share text, a newline and the
     * store link, through a chooser; a named item also limits the intent to its package and is
     * tried only when that package is installed.
     */
    private void startShare(Activity activity, ShareItem shareItem) throws ActivityNotFoundException, IllegalArgumentException {

        if (shareItem == null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String downloadUrl = "https://play.google.com/store/apps/details?id=com.melnetor.selfie"
                    + "&referrer=utm_source%3Dresource_share";
            String text = activity.getString(R.string.setting_share_app_text) + "\n";
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text + downloadUrl);
            activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getText(R.string.share_send_to)));
            // Set only after startActivity returns, so an exception thrown by it leaves the field
            // false and the unlock dialog open.
            shared = true;
            dialog.dismiss();
            currentDialog = DialogFactory.showDialog(activity);
        } else {
            if (MarketUtil.isAppInstalled(activity, shareItem.getPackageName())) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.setPackage(shareItem.getPackageName());
                String downloadUrl = "https://play.google.com/store/apps/details?id=com.melnetor.selfie"
                        + "&referrer=utm_source%3Dresource_share";
                String text = activity.getString(R.string.setting_share_app_text) + "\n";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text + downloadUrl);
                activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getText(R.string.share_send_to)));
                shared = true;
                dialog.dismiss();
                currentDialog = DialogFactory.showDialog(activity);
            } else {
                int msgId = 0;
                // Share item ids: 65544 Facebook, 65557 WhatsApp, 65554 Instagram.
                switch (shareItem.getId()) {
                    case 65544:
                        msgId = R.string.facebook_notinstall_alert;
                        break;
                    case 65557:
                        msgId = R.string.whatsapp_notinstall_alert;
                        break;
                    case 65554:
                        msgId = R.string.instagram_notinstall_alert;
                        break;
                }
                // An id outside the three cases keeps msgId 0, so no toast is shown and the field
                // stays false.
                if (msgId != 0) {
                    ToastUtil.showToast(activity, msgId);
                }
            }
        }
    }

    /**
     * Example: category 7 with "abc" gives "sp_key_shopres_isfree_7abc"; a null cateId is written
     * as "null" in the key.
     */
    public static String buildSpKey(int category, String cateId){
        return String.format("sp_key_shopres_isfree_%d%s", category, cateId);
    }

    /**
     * Same key serves as the stored unlock flag and as the LifeCycleFragment tag.
     */
    public static String getSpKey(ResourceEvent resourceEvent){
        return buildSpKey(resourceEvent.getCategory(), resourceEvent.getResourceKey());
    }

    /**
     * Stores true under the resource's key in AppConfig; a null event is ignored.
     */
    public static void markFree(ResourceEvent resourceEvent){
        if(resourceEvent == null)
            return;
        AppConfig.getInstance().putBoolean(getSpKey(resourceEvent), true);
    }
}
