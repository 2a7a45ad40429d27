// Stand-in for the Facebook SDK's SharePhotoContent (see com.facebook.FacebookSdk): one share's
// content, which ShareDialog does not send anywhere, so the photos are not kept.
package com.facebook.share.model;

public final class SharePhotoContent {

    public static class Builder {
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
