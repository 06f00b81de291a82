package com.zentafen.yssc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zentafen.yssc.model.bean.sqlite.Sentence;
import com.zentafen.yssc.model.bean.sqlite.WorksData;

import org.junit.Test;
import org.litepal.FluentQuery;
import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;
import org.litepal.crud.callback.FindCallback;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.SaveCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The local database as the pages use it: the saved recordings (LocalOpusFragment,
 * OpusEditFragment) and the liked lines (DiscoveryAdapter, SentenceCollectFragment), with their
 * own where and order strings.
 */
public class LocalDbTest extends AppTest {

    @Test
    public void recordingsNewestFirstNotUploadedOnesAndDelete() {
        start();
        // as OpusEditFragment.saveWorkData keeps a made mp3
        for (String[] take : new String[][]{{"春望", "1000"}, {"静夜思", "3000"}, {"相思", "2000"}}) {
            WorksData data = new WorksData();
            data.setWork_name(take[0]);
            data.setOpus_file("/sdcard/yssc/opus/" + take[0] + ".mp3");
            data.setOpus_duration(5000);
            data.setSaveTime(Long.parseLong(take[1]));
            data.setPost(false);
            data.save();
        }
        List<WorksData> all = recordings(LitePal.order("saveTime desc"));
        assertEquals("[静夜思, 相思, 春望]", names(all));
        assertEquals(5000, all.get(0).getOpus_duration());

        // an upload marks the row it was read from, without adding one
        WorksData uploaded = all.get(1);
        uploaded.setPost(true);
        uploaded.save();
        assertEquals("[静夜思, 相思, 春望]", names(recordings(LitePal.order("saveTime desc"))));
        List<WorksData> notPosted = recordings(LitePal.where("isPost = ?", "0").order("saveTime desc"));
        assertEquals("[静夜思, 春望]", names(notPosted));

        // delete from the list removes that row only
        notPosted.get(0).delete();
        assertEquals("[相思, 春望]", names(recordings(LitePal.order("saveTime desc"))));
    }

    @Test
    public void linesLikedFoundByInfoAndCollectedNewestFirst() {
        start();
        // DiscoveryAdapter stores each fetched line unliked, and starts with the last stored one
        Sentence night = line("床前明月光，疑是地上霜。", "静夜思");
        Sentence spring = line("国破山河在，城春草木深。", "春望");
        save(night);
        save(spring);
        assertEquals("春望", LitePal.findLast(Sentence.class).getInfo());
        assertNull(liked("春望"));

        // liking saves the same row with isLike 1
        spring.setLike(1);
        save(spring);
        night.setLike(1);
        save(night);
        assertNotNull(liked("春望"));
        assertEquals("春望", LitePal.findLast(Sentence.class).getInfo());
        List<Sentence> collected = collected();
        assertEquals("[春望, 静夜思]", infos(collected));

        // unliking in the collection drops it from the liked query
        collected.get(0).setLike(0);
        collected.get(0).save();
        assertEquals("[静夜思]", infos(collected()));
        assertNull(liked("春望"));
        assertNotNull(liked("静夜思"));
    }

    private static Sentence line(String title, String info) {
        Sentence sentence = new Sentence();
        sentence.setTitle(title);
        sentence.setAuthor("古人");
        sentence.setInfo(info);
        return sentence;
    }

    private static void save(LitePalSupport row) {
        final Boolean[] ok = new Boolean[1];
        row.saveAsync().listen(new SaveCallback() {
            @Override
            public void onFinish(boolean success) {
                ok[0] = success;
            }
        });
        waitFor(() -> ok[0] != null);
        assertEquals(true, ok[0]);
    }

    /** DiscoveryAdapter's check of a shown line. */
    private static Sentence liked(String info) {
        final Object[] got = new Object[1];
        final boolean[] done = new boolean[1];
        LitePal.where("info = ? and isLike = ?", info, "1").findFirstAsync(Sentence.class).listen(new FindCallback() {
            @Override
            public <T> void onFinish(T t) {
                got[0] = t;
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return (Sentence) got[0];
    }

    /** SentenceCollectFragment's list. */
    private static List<Sentence> collected() {
        return find(LitePal.where("isLike = ?", "1").order("id desc"), Sentence.class);
    }

    private static List<WorksData> recordings(FluentQuery query) {
        return find(query, WorksData.class);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> find(FluentQuery query, Class<T> type) {
        final List<?>[] got = new List<?>[1];
        query.findAsync(type).listen(new FindMultiCallback() {
            @Override
            public <R> void onFinish(List<R> t) {
                got[0] = t;
            }
        });
        waitFor(() -> got[0] != null);
        return (List<T>) got[0];
    }

    private static String names(List<WorksData> list) {
        List<String> names = new ArrayList<>();
        for (WorksData data : list) names.add(data.getWork_name());
        return names.toString();
    }

    private static String infos(List<Sentence> list) {
        List<String> infos = new ArrayList<>();
        for (Sentence sentence : list) infos.add(sentence.getInfo());
        return infos.toString();
    }
}
