/*
 * Sends queued binary packets as HTTP POST requests on a worker thread and passes each response
 * payload to the listener. send drops a 13-byte header from the caller's packet, puts a 4-byte
 * session value in front, queues the result under writeLock and wakes the worker. run takes one
 * packet at a time, opens a connection either directly or through proxyHost with X-Online-Host,
 * posts, reads the body, checks the session prefix and hands the rest to listener.onReceive. stage
 * tracks how far a connection got, and the inherited state (getState/setState) records the
 * connection phase and the error kinds -3, -4 and -5. tryConnect can post the first packet on the
 * caller's thread and leave the response for run to read.
 */
package unnamed;

import app.AppConfig;
import app.ConnectionManager;
import app.HexinMidlet;
import app.PacketBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP数据通信连接。
 */
public final class HttpTransport extends TimedTask {
   /**
    * 0 means nothing has been opened by run, 1 the connection, 2 the output stream, 3 the input
    * stream; closeConnection closes only what this number says exists.
    */
   private volatile int stage;
   /**
    * Guards the queue and is the monitor the worker waits on for new packets.
    */
   private Object writeLock;
   /**
    * Held by the worker for a whole request, from dequeue to close.
    */
   private Object readLock;
   private Vector queue;
   private HttpConnection connection;
   private OutputStream outputStream;
   private InputStream inputStream;
   private boolean useProxy;
   private String proxyHost;
   /**
    * True from construction until startThread, so the worker loop is not running until then.
    */
   private boolean stopped;
   /**
    * Set by closeConnection and cleared when run opens a new connection; an interrupted read that
    * follows a close is then treated as already handled.
    */
   private boolean closed;
   /**
    * Only the thread stored here keeps looping, so assigning a new worker makes the old one exit
    * at its next check.
    */
   private volatile Thread worker;

   public HttpTransport() {
      this.writeLock = new Object();
      this.readLock = new Object();
      this.queue = new Vector();
      this.connection = null;
      this.outputStream = null;
      this.inputStream = null;
      this.useProxy = false;
      this.proxyHost = null;
      this.stopped = true;
   }

   public HttpTransport(ConnectionContext listener) {
      super(listener);
      this.writeLock = new Object();
      this.readLock = new Object();
      this.queue = new Vector();
      this.connection = null;
      this.outputStream = null;
      this.inputStream = null;
      this.useProxy = false;
      this.proxyHost = null;
      this.stopped = true;
   }

   public final boolean usesProxy() {
      return this.useProxy;
   }

   public final void setProxy(boolean useProxy) {
      this.useProxy = useProxy;
   }

   /**
    * A null or empty host is ignored and keeps the previous host and proxy flag; a non-empty host
    * also turns proxy use on.
    */
   public final void setProxyHost(String host) {
      if(host != null && host.length() != 0) {
         this.proxyHost = host;
         this.useProxy = true;
      }

   }

   /**
    * length counts the caller's 13-byte header: a length of 40 gives 27 body bytes and a 31-byte
    * queued packet. Returns false if building or queuing the packet throws.
    */
   public final boolean send(byte[] data, int length) {
      try {
         synchronized(this.writeLock) {
            Logger.debug("HTTP", "send");
            // 去掉 13 字节的头部，换成 4 字节的会话标识
            int bodyLength = length - 13;
            PacketBuffer packet = new PacketBuffer(bodyLength + 4);
            // Speed tests send the fixed value 128 in place of the current session.
            if(this.isSpeedTest()) {
               PacketBuffer.writeIntTo(packet, 128, 4);
            } else {
               PacketBuffer.writeIntTo(packet, this.session, 4);
            }

            packet.write(data, 13, bodyLength);
            this.queue.addElement(packet);
            this.writeLock.notify();
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Any earlier worker is replaced, and notifyAll wakes it so it sees it is no longer the worker
    * and exits.
    */
   public final void startThread() {
      Logger.debug("HTTP", "start....................");
      this.stopped = false;
      (this.worker = new Thread(this)).start();
      synchronized(this.writeLock) {
         this.writeLock.notifyAll();
      }
   }

   /**
    * Each object is closed only if stage shows it was opened. stopTask sits in finally so the
    * timer task ends even when a close throws.
    */
   public final void closeConnection() {
      try {
         if(this.connection != null && this.stage > 0) {
            this.connection.close();
         }

         this.connection = null;
         if(this.inputStream != null && this.stage >= 3) {
            this.inputStream.close();
         }

         this.inputStream = null;
         if(this.outputStream != null && this.stage >= 2) {
            this.outputStream.close();
         }

         this.outputStream = null;
      } catch (Exception e) {
      } finally {
         this.stopTask();
      }

      this.closed = true;
   }

   /**
    * Only ends the loop: a request already under way finishes first, and the connection is not
    * closed here.
    */
   public final void stop() {
      Logger.debug("HTTP", "stop....................");
      this.stopped = true;
      synchronized(this.writeLock) {
         this.writeLock.notifyAll();
      }
   }

   public final void run() {
      Thread self = Thread.currentThread();
      while(!this.stopped && this.worker == self) {
         synchronized(this.writeLock) {
            // The wait also ends when the transport is stopped or this thread is replaced, not
            // only when a packet arrives.
            while((this.queue == null || this.queue.isEmpty()) && !this.stopped && this.worker == self) {
               try {
                  this.writeLock.wait();
                  System.out.println("http");
               } catch (InterruptedException e) {
               }
            }
         }

         // Checked again after the wait because stop or a new startThread may have caused the
         // wake-up.
         if(!this.stopped && this.worker == self) {
            try {
               synchronized(this.readLock) {
                  // Packets are sent oldest first, one request per packet.
                  PacketBuffer packet = (PacketBuffer)this.queue.elementAt(0);
                  this.queue.removeElementAt(0);
                  byte[] data = packet.getBuffer();
                  // 已处理过连接状态时不再关闭连接
                  boolean handled = false;
                  Logger.debug("HTTP POST", "post start.............");

                  try {
                     // A new connection is opened only in state 0 or 3. In state 2, which
                     // tryConnect sets after posting the head packet itself, run skips posting and
                     // reads that response, while still removing the packet above.
                     if(this.getState() == 0 || this.getState() == 3) {
                        this.closed = false;
                        // The timer starts only from state 0 and never for speed tests.
                        if(this.getState() == 0 && !this.isSpeedTest()) {
                           this.startTask();
                        }

                        ItemInfo server = this.getServer();
                        Logger.debug("HTTP POST", "HTTP-post-open connector IP=" + server.getUrl() + "|port=" + server.getAuthor());
                        if(this.useProxy && this.proxyHost != null) {
                           // Through a proxy the request goes to the proxy host, and the
                           // X-Online-Host header names the real server and port. Mode 3 is
                           // Connector.READ_WRITE, and true asks for timeout exceptions.
                           this.connection = (HttpConnection)Connector.open("http://" + this.proxyHost + "/" + getDefaultName(), 3, true);
                           this.connection.setRequestProperty("X-Online-Host", new StringBuffer().append(server.getUrl()).append(":").append(server.getAuthor()).toString());
                        } else {
                           this.connection = (HttpConnection)Connector.open("http://" + server.getUrl() + ":" + server.getAuthor() + getDefaultName(), 3, true);
                        }

                        // Set right after opening so that a failure from here on lets
                        // closeConnection close the connection.
                        this.stage = 1;
                        // State 3 is never lowered here; it means response data has been read.
                        if(this.getState() != 3) {
                           this.setState(1);
                        }

                        Logger.debug("HTTP POST", "HTTP-post-open connector success");
                        this.connection.setRequestProperty("Content-Type", "application/octet-stream");
                        this.connection.setRequestProperty("Accept", "application/octet-stream, */*");
                        this.connection.setRequestMethod("POST");
                        int length = data.length;
                        // The stats skip the 4-byte session prefix and see only the body.
                        if(AppConfig.feedbackEnabled) {
                           AppConfig.getFeedbackStats().onRequestSent(data, 4, length - 4);
                        }

                        Logger.debug("HTTP POST", "HTTP-post-open output");
                        this.outputStream = this.connection.openOutputStream();
                        this.stage = 2;
                        this.outputStream.write(data);
                        Logger.debug("HTTP POST", "HTTP-post-get response");
                        // Fetching the response code completes the request; anything but 200
                        // throws an IOException that the general catch below handles.
                        int responseCode = this.connection.getResponseCode();
                        Logger.debug("HTTP POST", "HTTP-post-get response=" + responseCode);
                        if(responseCode != 200) {
                           throw new IOException("HTTP response code: " + responseCode);
                        }

                        if(this.getState() != 3) {
                           this.setState(2);
                        }
                     }

                     // Any other state skips reading, and continue also skips the closeConnection
                     // at the end of this block.
                     if(this.getState() != 3 && this.getState() != 2) {
                        continue;
                     }

                     Logger.debug("HTTP POST", "HTTP-post-open input");
                     this.inputStream = this.connection.openInputStream();
                     Logger.debug("HTTP POST", "HTTP-post-deal data");
                     this.stage = 3;
                     int contentLength;
                     byte[] response;
                     // With a known length exactly that many bytes are read, and an early end of
                     // stream throws. Without one, bytes are read one at a time until the stream
                     // ends.
                     if((contentLength = (int)this.connection.getLength()) > 0) {
                        int read = 0;
                        int offset = 0;
                        byte[] buffer = new byte[contentLength];

                        while(offset != contentLength) {
                           if((read = this.inputStream.read(buffer, offset, contentLength - offset)) == -1) {
                              throw new IOException("HTTP response ended before its length");
                           }
                           offset += read;
                           // State 3 is set as soon as data arrives, marking the request as
                           // answered for the error handlers below.
                           this.setState(3);
                        }

                        response = buffer;
                     } else {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        int read;

                        while((read = this.inputStream.read()) != -1) {
                           stream.write(read);
                           this.setState(3);
                        }

                        response = stream.toByteArray();
                     }

                     int length = response.length;
                     boolean valid = false;
                     if(response != null && response.length >= 0 + length) {
                        // 前 4 字节为会话标识
                        int header = PacketBuffer.readUnsigned(response, 0, 4);
                        valid = true;
                        if((header & 128) == 0) {
                           valid = false;
                        } else if(this.session == 0) {
                           this.session = header;
                        }

                        // A prefix of 0 or -1, or one that differs from the session, resets the
                        // session and the state to 0 and rejects the response.
                        if(header == -1 || header == 0 || header != this.session || header == -1) {
                           this.session = 0;
                           this.setState(0);
                           valid = false;
                        }
                     }

                     // Speed tests pass the payload on even when the prefix was rejected; the
                     // payload is the response minus its first 4 bytes.
                     if(valid || this.isSpeedTest()) {
                        int payloadLength = response.length - 4;
                        byte[] payload = new byte[payloadLength];
                        System.arraycopy(response, 4, payload, 0, payloadLength);
                        // The timer is stopped before delivery so it cannot fire while the
                        // listener handles the data.
                        this.stopTask();
                        this.listener.onReceive(this, payload, payloadLength);
                     }
                  } catch (ClassCastException e) {
                     if(this.isSpeedTest()) {
                        this.onError(e);
                        continue;
                     }
                     this.closeConnection();
                     this.stop();
                     throw new IllegalArgumentException("Not an HTTP URL");
                  } catch (SecurityException e) {
                     if(this.isSpeedTest()) {
                        this.onError(e);
                        continue;
                     }
                     if(this.getState() != 3) {
                        handled = true;
                        this.closeConnection();
                        this.stop();
                        this.setState(-4);
                     }
                  } catch (ConnectionNotFoundException e) {
                     if(this.isSpeedTest()) {
                        this.onError(e);
                        continue;
                     }
                     if(this.getState() != 3) {
                        handled = true;
                        this.closeConnection();
                        this.stop();
                        this.setState(-3);
                     }
                  } catch (NullPointerException e) {
                     if(this.isSpeedTest()) {
                        this.onError(e);
                        continue;
                     }
                     handled = true;
                  } catch (InterruptedIOException e) {
                     if(this.isSpeedTest()) {
                        this.onError(e);
                        continue;
                     }
                     if(this.closed) {
                        handled = true;
                     }
                  } catch (Exception e) {
                     if(this.isSpeedTest()) {
                        this.onError(e);
                        continue;
                     }
                     e.printStackTrace();
                     if(this.getState() != 3 && !this.closed) {
                        handled = true;
                        this.closeConnection();
                        this.stop();
                        this.setState(-3);
                     } else if(this.closed) {
                        handled = true;
                     }
                  }

                  // Without an error branch having dealt with it, the connection is closed after
                  // every request, so each POST opens its own connection.
                  if(!handled) {
                     this.closeConnection();
                  }
               }
            } catch (Exception e) {
            }
         }
      }

   }

   /**
    * A negative or paused state is reset to 0 so run opens a fresh connection. Which wait text is
    * shown depends on the thread count setting, the connection status and whether a proxy is used.
    */
   public final void connect() {
      if(this.getState() < 0 || this.isPaused()) {
         this.setState(0);
      }

      if(AppConfig.connectThreadCount > 1) {
         HexinMidlet.GetUI().showWaitText("\u8bf7\u6c42\u6570\u636e\u4e2d...");
      } else if(!HexinMidlet.GetMidlet().isConnected()) {
         if(this.useProxy) {
            HexinMidlet.GetUI().showWaitText(AppConfig.wapTip);
         } else {
            HexinMidlet.GetUI().showWaitText(AppConfig.httpTip);
         }
      }

      this.startThread();
   }

   public final int getQueueSize() {
      return this.queue.size();
   }

   /**
    * Resets state to 0 so the next queued packet opens a new connection, then starts a new worker.
    */
   public final void restart() {
      this.setState(0);
      this.startThread();
   }

   /**
    * Posts the head packet on the caller's thread without removing it, and leaves the connection
    * open in state 2 for run to read the response. Returns false when the packet is empty, the
    * response is not 200, the connection manager is closing, or anything throws; an empty queue
    * throws from elementAt and ends in the general catch.
    */
   public final boolean tryConnect() {
      try {
         HexinMidlet.GetUI().showWaitText("\u8bf7\u6c42\u6570\u636e\u4e2d...");
         this.setState(0);
         PacketBuffer packet = (PacketBuffer)this.queue.elementAt(0);
         byte[] data;
         if((data = packet.getBuffer()) != null && data.length != 0) {
            this.startTask();
            this.stage = 0;
            ItemInfo server = this.getServer();
            if(this.useProxy) {
               this.connection = (HttpConnection)Connector.open("http://" + this.proxyHost + "/" + getDefaultName(), 3, true);
               this.connection.setRequestProperty("X-Online-Host", new StringBuffer().append(server.getUrl()).append(":").append(server.getAuthor()).toString());
            } else {
               this.connection = (HttpConnection)Connector.open("http://" + server.getUrl() + ":" + server.getAuthor() + getDefaultName(), 3, true);
            }

             this.stage = 1;
             this.setState(1);
             this.connection.setRequestProperty("Content-Type", "application/octet-stream");
             this.connection.setRequestProperty("Accept", "application/octet-stream, */*");
             this.connection.setRequestMethod("POST");
             this.outputStream = this.connection.openOutputStream();
             this.outputStream.write(data);
             this.stage = 2;
             // On a non-200 response, the stream and connection are closed but the state stays 1.
             if(this.connection.getResponseCode() != 200) {
                this.outputStream.close();
                this.connection.close();
                this.connection = null;
                this.outputStream = null;
                return false;
             } else if(ConnectionManager.closing) {
                this.cancel();
                return false;
             } else {
                this.setState(2);
                return true;
             }
          } else {
             return false;
          }
       } catch (SecurityException e) {
          // In state -1 a failure changes nothing further and only returns false.
          if(this.getState() == -1) {
             return false;
          } else {
             this.stop();
             this.closeConnection();
             this.setState(-4);
             return false;
          }
       } catch (Exception e) {
          if(this.getState() == -1) {
             return false;
          } else {
             this.stop();
             this.closeConnection();
             this.setState(-3);
             return false;
          }
       }
   }

   /**
    * Returns at once when already cancelled, so repeated calls do not repeat the close. Otherwise
    * the transport stops, closes, drops every queued packet and sets state -5.
    */
   public final void cancel() {
      if(this.getState() == -5) {
         return;
      }

	   this.stop();
      this.closeConnection();
      this.queue.removeAllElements();
      this.setState(-5);
   }

   /**
    * Same as cancel but leaves the state unchanged.
    */
   public final void close() {
      this.stop();
      this.closeConnection();
      this.queue.removeAllElements();
   }
}
