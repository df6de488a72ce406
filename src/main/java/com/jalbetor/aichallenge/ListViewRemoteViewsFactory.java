/*
 * Supplies the rows of a home-screen widget list by fetching a JSON leaderboard over HTTP and
 * turning each entry into a name and score pair. onCreate and onDataSetChanged both call
 * getScoreBoard, which runs the download on a separate thread through getURLSource and
 * readInputStream. The calling thread is blocked for up to five seconds while it waits for that
 * result. The rows are stored as Item objects in the shared items list, which getCount and
 * getViewAt read to build one list_item view per row. A network or parse failure, or a timeout,
 * leaves a single "No internet" row instead.
 */
package com.jalbetor.aichallenge;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

class ListViewRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context mContext;

    private ArrayList<Item> items;

    private int type = 0;

    ListViewRemoteViewsFactory(Context context, Intent intent) {
        type = intent.getIntExtra("type", 0);
        mContext = context;
    }

    @Override
    public void onCreate() {
        // Blocks for up to about five seconds while getScoreBoard waits on the download.
        items = new ArrayList<Item>();
        System.out.println("getting scoreboard");
        String[][] info = getScoreBoard();
        items.clear();
        for (int i = 0; i < info.length; i++) {
            items.add(new Item(info[i][0], info[i][1]));
        }
    }

    @Override
    public void onDataSetChanged() {
        // Runs each time the widget list is told its data changed, so the rows are fetched again
        // rather than reused.
        String[][] info = getScoreBoard();
        items.clear();
        for (int i = 0; i < info.length; i++) {
            items.add(new Item(info[i][0], info[i][1]));
        }
    }

    @Override
    public void onDestroy() {
        items.clear();
    }

    @Override
    public int getCount() {
        Log.e("size=", items.size() + "");
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {

        RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                R.layout.list_item);
        // position runs from zero to getCount() minus one and indexes the items list filled by the
        // most recent fetch.
        Item data = items.get(position);
        rv.setTextViewText(R.id.name, data.getName());
        rv.setTextViewText(R.id.score, data.getScore());
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view while rows are produced.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    // Fetches the leaderboard on a background thread and waits up to five seconds for the result
    private String[][] getScoreBoard() {
        // A single-element array lets the anonymous Runnable hand back results, because captured
        // locals must be effectively final. Clearing the atomic flag after storing the result makes
        // that result visible to the polling thread.
        String[][][] boardHolder = new String[1][][];
        AtomicBoolean waiting = new AtomicBoolean(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sourceCode;
                JSONArray jsonArray;
                try {
                    // The endpoint can be overridden through the leaderboard.url system property.
                    // Any failure in connecting, reading, or parsing the body as a JSON array ends
                    // the thread with the placeholder row.
                    sourceCode = readInputStream(getURLSource(System.getProperty("leaderboard.url", "https://leaderboard-host.example/api/leaderboard")));
                    jsonArray = new JSONArray(sourceCode);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    boardHolder[0] = new String[][] {{"  No internet", " "}};
                    waiting.set(false);
                    return;
                }
                System.out.println("Here");
                // The board gets one row per array element, so an empty array yields an empty
                // board.
                String[][] info = new String[jsonArray.length()][];
                System.out.println(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject player;
                    try {
                        player = (JSONObject) jsonArray.get(i);
                        // Rows are numbered from one in array order and indented by two spaces, so
                        // a first element with username "ann" and elo 1500 becomes {"  1. ann",
                        // "1500"}. String.valueOf accepts elo whether it is stored as a number or
                        // a string.
                        info[i] = new String[]{"  " + (i + 1) + ". " + player.getString("username"), String.valueOf(player.get("elo"))};
                    } catch (Exception e) {
                        // A malformed entry replaces only its own row and keeps the rest of the
                        // board.
                        info[i] = new String[]{"Unknown", "-"};
                    }
                }
                boardHolder[0] = info;
                waiting.set(false);
                System.out.println("Got info");
            }
         }).start();
        long t = System.currentTimeMillis();
        // Checks the flag every millisecond until the worker clears it or 5000 ms have passed.
        while (waiting.get() && System.currentTimeMillis() - t < 5000){
            try {
                Thread.sleep(1);
            } catch (Exception e) {}
        }
        if (waiting.get()) {
            System.out.println("No internet");
            // On timeout the board becomes a single row, the same placeholder used for download
            // failures.
            boardHolder[0] = new String[1][2];
            boardHolder[0][0] = new String[]{"  No internet", " "};
        }
        System.out.println(boardHolder[0].length);
        System.out.println("returning1");
        return boardHolder[0];
    }

    /**
     * Opens the connection with separate five-second connect and read timeouts and a browser-like
     * User-Agent header; the caller must close the returned stream.
     */
    public static InputStream getURLSource(String url) throws IOException {
        URL urlObject = new URL(url);
        URLConnection urlConnection = urlObject.openConnection();
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(5000);
        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11");
        return urlConnection.getInputStream();
    }

    private static String readInputStream(InputStream inputStream) throws IOException {
        // Closing the reader in try-with-resources also closes the underlying stream.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
            StringBuilder stringBuilder = new StringBuilder();
            String inputLine;
            while ((inputLine = bufferedReader.readLine()) != null) {
                stringBuilder.append(inputLine + "\n");
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Holds the two display strings of one row: the name column and the score column.
     */
    class Item {
        private String name;
        private String score;

        public Item(String name, String score) {
            this.name = name;
            this.score = score;
        }

        public String getName() {
            return name;
        }

        public String getScore() {
            return score;
        }
    }
}
