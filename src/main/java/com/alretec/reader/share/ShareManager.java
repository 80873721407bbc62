/*
 * Lets the user choose a share platform from a dialog, then sends the entity's title, text and
 * link through the system share chooser. share() turns showid into an ordered list of platforms
 * without repeats, with a matching list of labels, and the tapped row indexes into it before
 * shareTo builds a plain-text Intent. The optional listener gets onCancel if the dialog is
 * dismissed, or onStart and then onResult or onError for the chosen platform. getInstance hands
 * out one shared instance.
 */
package com.alretec.reader.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.alretec.reader.share.entity.ShareEntity;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares a ShareEntity: offers the platforms its showid names, then hands title, text and link
 * to the system share sheet and tells the listener how that went.
 */
public class ShareManager {

    /**
     * PLATFORMS and PLATFORM_NAMES are parallel arrays: showid id n selects index n-1 in both, so
     * they must keep the same order and length.
     */
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};
    private static final String[] PLATFORM_NAMES = {"微信好友", "微信朋友圈", "QQ空间", "QQ好友"};

    /**
     * Created on the first getInstance call; the method is synchronized, so concurrent first calls
     * still get one instance.
     */
    private static ShareManager instance;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void share(Activity activity, ShareEntity entity) {
        share(activity, entity, null);
    }

    public void share(final Activity activity, final ShareEntity entity, final UMShareListener listener) {
        if (activity == null || entity == null) {
            return;
        }
        final List<SHARE_MEDIA> platforms = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // A missing or empty showid offers all four platforms in order.
        String showid = TextUtils.isEmpty(entity.getShowid()) ? "1,2,3,4" : entity.getShowid();
        for (String id : showid.split(",")) {
            try {
                // Ids are 1-based and trimmed, so " 3" gives index 2. Out-of-range ids,
                // non-numbers and repeats are skipped, so "4,4,9,x" offers a single platform.
                int index = Integer.parseInt(id.trim()) - 1;
                if (index >= 0 && index < PLATFORMS.length && !platforms.contains(PLATFORMS[index])) {
                    platforms.add(PLATFORMS[index]);
                    names.add(PLATFORM_NAMES[index]);
                }
            } catch (NumberFormatException e) {
                // an unknown platform id is not offered
            }
        }
        // When no id is valid, no dialog appears and the listener is not called.
        if (platforms.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the filtered list, and names was built in step with it, so
                        // the tapped label and the platform always match.
                        shareTo(activity, entity, platforms.get(which), listener);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            // The cancel callback gets null as its platform, because none was
                            // chosen.
                            listener.onCancel(null);
                        }
                    }
                })
                .show();
    }

    private void shareTo(Activity activity, ShareEntity entity, SHARE_MEDIA platform, UMShareListener listener) {
        if (listener != null) {
            listener.onStart(platform);
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(entity.getContent())) {
            text.append(entity.getContent());
        }
        // The link is added only when the content does not already contain it, with a space after
        // any earlier text; content "Read" and link L give "Read L".
        if (!TextUtils.isEmpty(entity.getLink()) && text.indexOf(entity.getLink()) < 0) {
            text.append(text.length() > 0 ? " " : "").append(entity.getLink());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, entity.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            // onResult fires as soon as the chooser starts, not when sharing finishes.
            activity.startActivity(Intent.createChooser(intent, entity.getTitle()));
            if (listener != null) {
                listener.onResult(platform);
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
        }
    }
}
