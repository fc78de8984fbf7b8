// Stand-in for the Facebook SDK's SharePhotoContent: the photos of a photo share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Photos kept in the order Builder.addPhoto received them.
 */
public class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> mPhotos;

    private SharePhotoContent(Builder builder) {
        mPhotos = builder.mPhotos;
    }

    public List<SharePhoto> getPhotos() {
        return mPhotos;
    }

    public static class Builder {
        private final List<SharePhoto> mPhotos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            mPhotos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
