package com.mirabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ArrayAdapter;

import com.mirabex.api.MirabexHttpUtils;
import com.mirabex.favorites.FavoriteBase;
import com.mirabex.favorites.FavoritesDataAdapter;
import com.norvazo.api.IAsyncCallback;
import com.norvazo.utils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The rules of the requests and lists that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    /** Collects what a request hands back: "result: body" or the failure. */
    private static class Answers implements IAsyncCallback {
        final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

        @Override
        public void onResult(String body) {
            answers.add("result: " + body);
        }

        @Override
        public void onError(String message, Throwable error) {
            answers.add(error);
        }

        Object next() throws InterruptedException {
            return answers.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void requestsEncodeTheirValuesReportFailuresAndOutliveACancel() throws Exception {
        RadioHost.station();
        Kernel.init(RuntimeEnvironment.getApplication());

        Answers tag = new Answers();
        MirabexHttpUtils.setTag("1001", "s1", 1, "2026-12-12 10:00:00", tag);
        String body = (String) tag.next();
        assertTrue(FavoriteBase.isAddingSuccesful(body.substring("result: ".length())));
        List<String> requests = RadioHost.station().requestLog();
        assertTrue(requests.get(requests.size() - 1).contains("c_datetime=2026-12-12+10%3A00%3A00"));

        Answers refused = new Answers();
        HttpUtils.executeRequestAsync("http://127.0.0.1:1/data_services/x.php", refused);
        assertTrue(refused.next() instanceof ConnectException);
        assertNull(refused.answers.poll(500, TimeUnit.MILLISECONDS));

        HttpUtils.stopProccessingAllRequest();
        Answers later = new Answers();
        HttpUtils.executeRequestAsync(RadioHost.station().baseUrl() + "getTrnLtySite.php?station_id=1001", later);
        assertTrue(((String) later.next()).contains("getTrnLtySite"));
    }

    @Test
    public void favouriteSectionsLeaveOutEmptyOnesAndTheirHeadersAreNotRows() {
        FavoritesDataAdapter adapter = new FavoritesDataAdapter(RuntimeEnvironment.getApplication());
        ArrayAdapter<String> songs = new ArrayAdapter<>(RuntimeEnvironment.getApplication(), R.layout.playlist_separator);
        songs.add("Morning Light");
        songs.add("Open Road");
        adapter.addSection("Podcasts", new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), R.layout.playlist_separator));
        adapter.addSection("Songs", songs);

        assertEquals(3, adapter.getCount());
        assertEquals("Songs", adapter.getItem(0));
        assertEquals("Open Road", adapter.getItem(2));
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));
        assertEquals(3, adapter.getViewTypeCount());
    }
}
