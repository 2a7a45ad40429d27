// Stand-in for the Facebook SDK's SharePhoto (see com.facebook.FacebookSdk): a photo to share,
// which ShareDialog does not send anywhere, so the bitmap is not kept.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {

    public static class Builder {
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
