// Stand-in for the Facebook SDK's ShareDialog (see com.facebook.FacebookSdk): sharing needs the
// Facebook service, so show() only logs what would be shared.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    public void show(SharePhotoContent content) {
        Log.i("ShareDialog", "share " + content.getPhotos().size() + " photo(s)");
    }
}
