package com.zentafen.yssc.utils.id3;

import android.graphics.Bitmap;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Writes ID3v2 tags into an mp3 file.
 */
public class ID3TagUtils {

    /**
     * Writes the given tags into the mp3. With keepOtherTags the file's other ID3v2 tags stay and
     * only the given ones are replaced; without it the file gets a new tag holding only these.
     * Returns false if the file can't be read or written.
     */
    public static boolean setID3Tags(File mp3, ID3Tags tags, boolean keepOtherTags) {
        File tmp = new File(mp3.getPath() + ".tmp");
        try {
            Mp3File mp3File = new Mp3File(mp3);
            ID3v2 id3 = keepOtherTags && mp3File.hasId3v2Tag() ? mp3File.getId3v2Tag() : new ID3v24Tag();
            if (tags.title != null) id3.setTitle(tags.title);
            if (tags.album != null) id3.setAlbum(tags.album);
            if (tags.artist != null) id3.setArtist(tags.artist);
            if (tags.coverBitmap != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                tags.coverBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                id3.setAlbumImage(out.toByteArray(), "image/jpeg");
            }
            mp3File.setId3v2Tag(id3);
            // mp3agic writes to another file, which then takes the old one's place.
            mp3File.save(tmp.getPath());
            return tmp.renameTo(mp3);
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        }
    }
}
