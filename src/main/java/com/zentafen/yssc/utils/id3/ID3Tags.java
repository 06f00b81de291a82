/*
 * Holds the tag values passed to the mp3 tag writer. A Builder collects them and build() copies
 * them into an immutable instance. A value left unset stays null, and the writer skips null
 * values.
 */
package com.zentafen.yssc.utils.id3;

import android.graphics.Bitmap;

/**
 * The tags written into an mp3: title, album, artist and cover.
 */
public class ID3Tags {

    /**
     * These fields are package-private, so only code in this package, such as the tag writer,
     * reads them.
     */
    final String title;
    final String album;
    final String artist;
    final Bitmap coverBitmap;

    private ID3Tags(Builder builder) {
        title = builder.title;
        album = builder.album;
        artist = builder.artist;
        coverBitmap = builder.coverBitmap;
    }

    public static class Builder {
        private String title;
        private String album;
        private String artist;
        private Bitmap coverBitmap;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setAlbum(String album) {
            this.album = album;
            return this;
        }

        public Builder setArtist(String artist) {
            this.artist = artist;
            return this;
        }

        public Builder setCoverBitmap(Bitmap coverBitmap) {
            this.coverBitmap = coverBitmap;
            return this;
        }

        /**
         * If a value is set twice, the last one is kept.
         */
        public ID3Tags build() {
            return new ID3Tags(this);
        }
    }
}
