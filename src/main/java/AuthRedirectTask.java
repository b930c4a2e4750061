/*
 * Sends a GET on a background thread started by the constructor, then reads the user id and key
 * from a redirect's Location header into GameConfig.channelId and GameConfig.gameId. A redirect
 * that yields ids other than "1" sets owner.locked. A redirect without them, or any exception,
 * raises the attempt limit to 2, which gives one more try. The connection is closed after every
 * attempt.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class AuthRedirectTask implements Runnable {

    private GameSession owner;
    private String path = "";
    private String host = "";
    private Thread worker = null;
    private byte maxAttempts = 1;

    public AuthRedirectTask(GameSession owner, String host, String path) {
        this.owner = owner;
        this.host = host;
        this.path = path;
        maxAttempts = 1;
        if (worker == null) {
            worker = new Thread(this);
        }
        // Both ids are reset to "1" before start(), and run() treats "1" as not yet received, so
        // earlier values cannot count as success.
        GameConfig.channelId = "1";
        GameConfig.gameId = "1";
        worker.start();
    }

    @Override
    public final void run() {
        for (byte attempt = 0; attempt < maxAttempts; ++attempt) {
            HttpConnection connection = null;
            try {
                // Mode 3 in Connector.open is READ_WRITE. A loginState of 0 selects the proxied
                // request; any other value connects to host directly.
                if (GameConfig.loginState == 0) {
                    // Request goes through the gateway proxy, the real host travels in a header
                    connection = (HttpConnection) Connector.open(new StringBuffer(String.valueOf(GameConfig.protocolPrefix)).append("10.0.0.172:80").append(path).toString(), 3);
                    connection.setRequestProperty("X-Online-Host", host);
                    connection.setRequestProperty("Accept", "*/*");
                } else {
                    connection = (HttpConnection) Connector.open(new StringBuffer(String.valueOf(GameConfig.protocolPrefix)).append(host).append(path).toString(), 3);
                }

                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();

                // Only 300, 301 and 302 are examined. Any other status, including 200, leaves the
                // ids at "1" and ends without a retry.
                if (responseCode == 302 || responseCode == 301 || responseCode == 300) {
                    String location = connection.getHeaderField("location");
                    if (location == null) {
                        location = connection.getHeaderField("Location");
                    }

                    if (location != null && location.indexOf("userId=") != -1) {
                        int userIdStart = location.indexOf("userId=");
                        int keyStart = location.indexOf("&key=");
                        int cpIdStart = location.indexOf("&cpId=");
                        // Example: Location ...?userId=77&key=ab&cpId=5 gives channelId "77"
                        // (adding 7 skips "userId=") and gameId "ab" (adding 5 skips "&key="). If
                        // any marker is missing, both ids stay unchanged.
                        if (userIdStart != -1 && keyStart != -1 && cpIdStart != -1) {
                            GameConfig.channelId = location.substring(userIdStart + 7, keyStart);
                            GameConfig.gameId = location.substring(keyStart + 5, cpIdStart);
                        }
                    }

                    if (GameConfig.channelId != null && !GameConfig.channelId.equals("1") && GameConfig.gameId != null && !GameConfig.gameId.equals("1")) {
                        owner.locked = true;
                    } else {
                        maxAttempts = 2;
                    }
                }
            } catch (Exception ex) {
                maxAttempts = 2;
            } finally {
                try {
                    if (connection != null) {
                        connection.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
    }
}
