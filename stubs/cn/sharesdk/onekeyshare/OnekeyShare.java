package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Stand-in for ShareSDK's one-tap share panel (MobTech's SDK can't be had). show() lists the
 * platforms; for the one chosen, the customize callback fills in the share, and the picture is
 * handed to Android's share sheet (through the app's FileProvider, authority
 * "&lt;package&gt;.share"). The listener hears onComplete once the sheet is open, or onError when
 * there is no picture to share.
 */
public class OnekeyShare {
    /** The action code reported to the listener: a share. */
    public static final int ACTION_SHARE = 9;
    private static final String[] PLATFORMS = {"SinaWeibo", "QQ", "QZone", "Wechat", "WechatMoments", "Facebook", "Twitter"};

    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    /** Single sign-on is a platform app's feature; the share sheet has none to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        new AlertDialog.Builder(context).setItems(PLATFORMS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                share(context, new Platform(PLATFORMS[which]));
            }
        }).show();
    }

    private void share(Context context, Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        File image = params.getImagePath() == null ? null : new File(params.getImagePath());
        if (image == null || !image.isFile()) {
            if (callback != null) {
                callback.onError(platform, ACTION_SHARE, new FileNotFoundException(String.valueOf(params.getImagePath())));
            }
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".share", image);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(send, platform.getName()));
        if (callback != null) {
            callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
        }
    }
}
