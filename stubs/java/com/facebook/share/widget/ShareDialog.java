// Stand-in for the Facebook SDK's ShareDialog (see com.facebook.FacebookSdk): sharing needs the
// Facebook service, so show() shares nothing.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    public void show(SharePhotoContent content) {
    }
}
