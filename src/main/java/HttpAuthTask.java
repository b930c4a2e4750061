/*
 * Fetches a channel id and a game id over HTTP on a thread started by the constructor, and stores
 * them in GameConfig. Each pass sends a GET, through a proxy that names the host in X-Online-Host
 * when GameConfig.loginState is 0, and directly otherwise. The ids come from response headers or,
 * when no hRet header arrives, are parsed from the body. Both ids start as "1"; once both differ
 * from "1" the shared GameSession is marked locked, and otherwise a second pass runs.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class HttpAuthTask
  implements Runnable
{
  private GameSession game;
  private String path = "";
  private String host = "";
  private Thread thread;
  /**
   * Loop bound for run: failures raise it to 2 so a second pass runs, and -1 ends the loop after
   * the current pass.
   */
  private byte maxAttempts = 1;

  public HttpAuthTask(GameSession game, String host, String path)
  {
    this.game = game;
    this.host = host;
    this.path = path;
    this.maxAttempts = 1;
    if (this.thread == null)
      this.thread = new Thread(this);
    // These "1" values are what run treats as not yet obtained.
    GameConfig.channelId = "1";
    GameConfig.gameId = "1";
    this.thread.start();
  }

  public final void run()
  {
    // With the bound at 1, a success ends after one pass. A failure sets it to 2, giving one more
    // pass, and later failures keep it at 2, so at most two passes run.
    for (byte b = 0; b < this.maxAttempts; b = (byte)(b + 1))
    {
      HttpConnection connection = null;
      try
      {
        if (GameConfig.loginState == 0)
        {
          // go through the gateway proxy and name the real host in a header
          connection = (HttpConnection)Connector.open(GameConfig.protocolPrefix + "10.0.0.172:80" + this.path, 3);
          connection.setRequestProperty("X-Online-Host", this.host);
          connection.setRequestProperty("Accept", "*/*");
        }
        else
        {
          connection = (HttpConnection)Connector.open(GameConfig.protocolPrefix + this.host + this.path, 3);
        }
        connection.setRequestMethod("GET");
        int i;
        if ((i = connection.getResponseCode()) != 200)
        {
          this.maxAttempts = 2;
          throw new IOException("HTTP response code: " + i);
        }
        System.out.println("Сеть возвращает статус права");

        String hRet = connection.getHeaderField("hRet");
        connection.getHeaderField("status");
        // A missing header yields null here; the body parse below may still replace these values.
        GameConfig.channelId = connection.getHeaderField("userId");
        GameConfig.gameId = connection.getHeaderField("key");
        if (hRet != null)
        {
          this.maxAttempts = -1;
        }
        else
        {
          DataInputStream stream = ((InputConnection)connection).openDataInputStream();
          System.out.println("Не возвращать в течение первых");
          int j;
          byte[] buffer = new byte[1024];
          ByteArrayOutputStream received = new ByteArrayOutputStream();
          String body = null;
          // A non-positive (unknown) length reads until end of stream. A known length reads
          // exactly that many bytes, and an early end throws EOFException, which is caught below
          // as a failure.
          if ((j = (int)((ContentConnection)connection).getLength()) <= 0)
          {
            while (true)
            {
              int m;
              if ((m = stream.read(buffer, 0, buffer.length)) == -1)
              {
                break;
              }
              received.write(buffer, 0, m);
            }
          }
          else
          {
            System.out.println("Длина" + j);
            int remaining = j;
            while (remaining > 0)
            {
              int m = stream.read(buffer, 0, Math.min(buffer.length, remaining));
              if (m == -1)
                throw new EOFException();
              received.write(buffer, 0, m);
              remaining -= m;
            }
          }
          if (received.size() > 0)
          {
            body = new String(received.toByteArray(), "UTF-8");
          }
          if (body != null)
          {
            String text = GameUiUtils.removeSubstring(body, "&");
            // Expects hRet=, status=, userId= and key= in that order. userId's value ends where
            // key= begins and key's value runs to the end, so hRet=0status=1userId=42key=ab gives
            // 42 and ab. A missing or out-of-order marker makes substring throw, which counts as a
            // failure.
            int[] offsets = new int[8];
            offsets[0] = (text.indexOf("hRet=") + 5);
            offsets[1] = text.indexOf("status=");
            offsets[2] = (offsets[1] + 7);
            offsets[3] = text.indexOf("userId=");
            offsets[4] = (offsets[3] + 7);
            offsets[5] = text.indexOf("key=");
            offsets[6] = (offsets[5] + 4);
            offsets[7] = text.length();
            text.substring(offsets[0], offsets[1]);
            text.substring(offsets[2], offsets[3]);
            GameConfig.channelId = text.substring(offsets[4], offsets[5]);
            GameConfig.gameId = text.substring(offsets[6], offsets[7]);
          }
          stream.close();
        }
        if (GameConfig.channelId != null && !GameConfig.channelId.equals("1") && GameConfig.gameId != null && !GameConfig.gameId.equals("1"))
          this.game.locked = true;
        else
          this.maxAttempts = 2;
      }
      catch (Exception e)
      {
        this.maxAttempts = 2;
      }
      finally
      {
        // Runs after each pass so its connection is released; a close error is ignored.
        try
        {
          if (connection != null)
            connection.close();
        }
        catch (IOException e)
        {
        }
      }
    }
  }
}
