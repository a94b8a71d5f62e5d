/*
 * Turns a push message bundle into a system notification, optionally with a downloaded picture,
 * and briefly wakes the screen. onMessage stores the context and, when an image URL is present,
 * loads it asynchronously; both the success and failure paths end in notifyPush, which builds the
 * notification. If the ad id is empty, tapping opens MainActivity with the message fields copied
 * into extras; otherwise it opens the link URL in a viewer. The static wake lock is shared across
 * calls and only the latest one can be released.
 */
package com.jalnovex.pbkv.axmg1.handler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalnovex.pbkv.axmg1.JalnovexApplication;
import com.jalnovex.pbkv.axmg1.MainActivity;
import com.jalnovex.pbkv.axmg1.R;

import org.jboss.aerogear.android.unifiedpush.MessageHandler;

public class NotificationBarMessageHandler implements MessageHandler {
    /**
     * One shared instance, so the context field below holds whichever context the most recent
     * onMessage call passed in.
     */
    public static final NotificationBarMessageHandler instance = new NotificationBarMessageHandler();
    private static PowerManager.WakeLock wakeLock;
    public static final int NOTIFICATION_ID = 1;
    /**
     * Set by onMessage and read by notifyPush, so notifyPush must never run before onMessage has
     * stored it.
     */
    private Context context;

    @Override
    public void onMessage(Context context, final Bundle bundle) {
        this.context = context;
        String imageUrl = bundle.getString(JalnovexApplication.PUSH_MESSAGE_IMAGE);
        try {
            // A bundle without the image key gives null here; length() then throws, and the catch
            // below falls back to a text-only notification.
            if (imageUrl.length() > 0) {
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
                ImageLoader.getInstance().init(config);
                // Loading is asynchronous, so the notification appears only after the download
                // finishes or fails; both callbacks post the same bundle.
                ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        notifyPush(bundle, loadedImage);
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        notifyPush(bundle, null);
                    }
                });
            } else {
                notifyPush(bundle, null);
            }
        } catch (Exception e) {
            notifyPush(bundle, null);

        }
    }

    private void notifyPush(Bundle bundle, Bitmap img) {
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        final String channelId = "channel_apps_client_01";
        final CharSequence channelName = "channel_apps_client";
        final int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = null;

        // The channel exists only on Android O and later; mChannel stays null below that, which is
        // why getId() is only called under the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400});
            mNotificationManager.createNotificationChannel(mChannel);
        }

        String message = bundle.getString("alert");
        String pushMessageId = bundle.getString("aerogear-push-id");
        String imageUrl = bundle.getString(JalnovexApplication.PUSH_MESSAGE_IMAGE);
        String adId = bundle.getString(JalnovexApplication.PUSH_MESSAGE_AD);
        String header = bundle.getString(JalnovexApplication.PUSH_MESSAGE_HEADER);
        String linkUrl = bundle.getString(JalnovexApplication.PUSH_MESSAGE_LINK);
        String receivedSound = bundle.getString("sound");

        Uri soundUri;
        // Sound rules: no "sound" key uses the default tone, "vibration" in any case means
        // silence, and any other value names a raw resource, e.g. "chime" looks up raw/chime.
        if (receivedSound == null) {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else if(receivedSound.equalsIgnoreCase("vibration")) {
            soundUri = null;
        } else {
            int resID = context.getResources().getIdentifier(receivedSound , "raw", context.getPackageName());
            // getIdentifier returns 0 when no such resource exists, so an unknown sound name falls
            // back to the default tone.
            if(resID <=0){
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resID);
            }
        }

        if(adId == null) adId = "";
        /* adId가 비어있으면 메인클래스를 실행하고, 그렇지 않으면 링크(pl)를 연다. */
        if(adId.isEmpty()) {
            // Seconds since epoch, so messages in different seconds get separate notifications,
            // while two within the same second share an id and the later replaces the earlier.
            final int noti_id = (int) (System.currentTimeMillis() / 1000L);
            final Intent intent = new Intent(context, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .setAction(Intent.ACTION_MAIN)
                    .putExtra("alert", message)
                    .putExtra("aerogear-push-id", pushMessageId)
                    .putExtra(JalnovexApplication.PUSH_MESSAGE_IMAGE, imageUrl)
                    .putExtra(JalnovexApplication.PUSH_MESSAGE_AD, adId)
                    .putExtra(JalnovexApplication.PUSH_MESSAGE_HEADER, header)
                    .putExtra(JalnovexApplication.PUSH_MESSAGE_LINK, linkUrl)
                    .putExtra(JalnovexApplication.PUSH_MESSAGE_FROM_BACKGROUND, true);
            // Using noti_id as the request code keeps each notification's PendingIntent separate;
            // FLAG_UPDATE_CURRENT refreshes the extras when the id repeats.
            PendingIntent contentIntent = PendingIntent.getActivity(context, noti_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(context, mChannel.getId())
                        .setAutoCancel(true)
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                        .setContentTitle(context.getString(R.string.app_name))
                        .setTicker(message)
                        .setSound(soundUri)
                        .setLights(Color.GREEN, 1000, 1000)
                        .setContentText(message);
            } else {
                mBuilder = new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                        .setContentTitle(context.getString(R.string.app_name))
                        .setTicker(message)
                        .setSound(soundUri)
                        .setLights(Color.GREEN, 1000, 1000)
                        .setContentText(message);

                // Android vibration arrays start with a delay and then alternate on and off times,
                // so this vibrates at once for 2000 ms.
                long vibrate[] = {0, 2000};
                mBuilder.setVibrate(vibrate);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(channelId);
            }

            if (soundUri != null) {
                mBuilder.setSound(soundUri);
            }

            if (receivedSound != null && receivedSound.equalsIgnoreCase("vibration")) {
                // For "vibration" this replaces any earlier pattern with alternating 500 ms pauses
                // and 500 ms buzzes.
                long vibrate[] = {500,500,500,500};
                mBuilder.setVibrate(vibrate);
            }

            // Without a bitmap, the expanded view shows the full message text; with one, the
            // picture is shown and the message becomes its summary.
            if (img == null) {
                NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
                bigStyle.setBigContentTitle(context.getString(R.string.app_name));
                bigStyle.bigText(message);
                mBuilder.setStyle(bigStyle);
            } else {
                NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
                bigStyle.setBigContentTitle(context.getString(R.string.app_name));
                bigStyle.bigPicture(img);
                bigStyle.setSummaryText(message);
                mBuilder.setStyle(bigStyle);
                // Maximum priority is set only when a picture is attached.
                mBuilder.setPriority(Notification.PRIORITY_MAX);
            }

            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(noti_id, mBuilder.build());
        }else{
            // With an ad id but no link nothing is shown, and this early return also skips the
            // wake lock at the end.
            if (linkUrl == null || linkUrl.isEmpty())
                return;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
            // The fixed id 1 means each new link notification replaces the previous one, and its
            // intent is overwritten with the newest link.
            PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.yooicicon)
                    .setContentTitle(context.getString(R.string.jalnovex_title))
                    .setTicker(message)
                    .setSound(soundUri)
                    .setContentText(message);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(channelId);
            }

            if (img == null) {
                NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
                bigStyle.setBigContentTitle(context.getString(R.string.jalnovex_title));
                bigStyle.setSummaryText(message);
                mBuilder.setStyle(bigStyle);
            } else {
                NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
                bigStyle.setBigContentTitle(context.getString(R.string.jalnovex_title));
                bigStyle.bigPicture(img);
                bigStyle.setSummaryText(message);
                mBuilder.setStyle(bigStyle);
                mBuilder.setPriority(Notification.PRIORITY_MAX);
            }

            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
        // Runs after either branch posts a notification, turning the screen on briefly.
        acquireWakeLock(context);
    }

    @Override
    public void onDeleteMessage(Context context, Bundle bundle) {
        //Do nothing
    }

    @Override
    public void onError() {
        //Do nothing
    }

    public static void acquireWakeLock(final Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on instead of only keeping
        // the CPU awake; the tag is the caller's class name.
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.FULL_WAKE_LOCK, context.getClass().getName());
        if (wakeLock != null) {
            // The timeout lets the lock release itself after 2000 ms even if releaseWakeLock is
            // never called. Each call overwrites the static field with a new lock.
            wakeLock.acquire(2000);
        }
    }

    /**
     * Releases only the most recently stored lock and clears the field, so a second call does
     * nothing.
     */
    public static void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private int getNotificationIcon() {
        // Devices on Lollipop or later get the status-bar icon; older ones get the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_cont : R.drawable.ic_launcher;
    }
}
