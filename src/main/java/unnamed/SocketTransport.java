/*
 * Sends and receives framed data over one socket, with reads on a background thread. send keeps a
 * copy of each frame in a queue, and flush writes the queue whenever the output stream is open,
 * putting this connection's session into header bytes 1–4. run opens the socket if there is none,
 * flushes, then reads frames until stopped. receive checks the marker and the session and passes
 * accepted payloads to the listener. Errors go through fail, and stop, close and cancel all end in
 * closeConnection, which releases the streams and marks the transport closed.
 */
package unnamed;

import app.AppConfig;
import app.ConnectionManager;
import app.PacketBuffer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Socket数据通信连接：收发的每帧为13字节帧头 [0xFD][会话:4][长度:4][0:4] 加数据。
 */
public final class SocketTransport extends TimedTask {
   /**
    * Whole frames, 13-byte header included, waiting for flush; send copies them, so callers may
    * reuse their buffer.
    */
   private Vector queue;
   private PacketBuffer initialPacket;
   private StreamConnection connection;
   private DataInputStream inputStream;
   private OutputStream outputStream;
   /**
    * Volatile because run's read loop tests it while stop may set it from another thread.
    */
   private volatile boolean stopped;
   /**
    * Cleared by open and set by closeConnection; fail reports no state once it is set.
    */
   private boolean closed;

   public SocketTransport() {
      this.queue = new Vector();
      this.stopped = true;
   }

   public SocketTransport(ConnectionContext listener, PacketBuffer initialPacket) {
      super(listener);
      this.queue = new Vector();
      this.stopped = true;
      this.initialPacket = initialPacket;
   }

   /**
    * If a stream is already open, this writes at once and returns flush's result. Otherwise it
    * returns true after queueing and, when stopped, starts the thread whose run opens the socket
    * and then flushes.
    */
   public final boolean send(byte[] data, int length) {
      byte[] frame = new byte[length];
      System.arraycopy(data, 0, frame, 0, length);
      this.queue.addElement(frame);
      if(this.outputStream != null) {
         return this.flush();
      }
      if(this.stopped) {
         this.startThread();
      }
      return true;
   }

   // 写出排队的帧，帧头的会话标识换成本连接的
   private synchronized boolean flush() {
      try {
         while(this.outputStream != null && !this.queue.isEmpty()) {
            byte[] frame = (byte[])this.queue.elementAt(0);
            this.queue.removeElementAt(0);
            if(AppConfig.feedbackEnabled) {
               // The feedback counter takes the first 13 bytes as header and the rest as payload.
               AppConfig.getFeedbackStats().onRequestSent(frame, 13, frame.length - 13);
            }
            // Byte 0 is copied as is, four session bytes replace bytes 1–4, and the rest follows
            // from offset 5, so the length is kept; a 20-byte frame is written as 1 + 4 + 15
            // bytes.
            this.outputStream.write(frame, 0, 1);
            PacketBuffer.writeIntTo(this.outputStream, this.isSpeedTest() ? 128 : this.session, 4);
            this.outputStream.write(frame, 5, frame.length - 5);
            this.outputStream.flush();
         }
         return true;
      } catch (Exception e) {
         this.fail(e);
         return false;
      }
   }

   private void open() throws IOException {
      this.closed = false;
      // Speed tests run without the timed task. Otherwise it runs from here until the first
      // accepted frame in receive or closeConnection stops it.
      if(!this.isSpeedTest()) {
         this.startTask();
      }
      ItemInfo server = this.getServer();
      // The host comes from getSource and the port from getDescription; the third argument asks
      // for timeout exceptions.
      StreamConnection socket = (StreamConnection)Connector.open("socket://" + server.getSource() + ":" + server.getDescription(), Connector.READ_WRITE, true);
      this.inputStream = socket.openDataInputStream();
      this.outputStream = socket.openOutputStream();
      this.connection = socket;
      this.setState(1);
      // The initial packet goes out through send, which now finds outputStream set and flushes at
      // once.
      if(this.initialPacket != null) {
         this.initialPacket.send(this);
      }
   }

   // 读一帧，交给监听者
   private void receive(DataInputStream in) throws IOException {
      if(in.readUnsignedByte() != 0xFD) {
         throw new IOException("bad frame");
      }
      // The other 12 header bytes: the session at 0, the length at 4, and the last 4 unread.
      byte[] head = new byte[12];
      in.readFully(head);
      int session = PacketBuffer.readUnsigned(head, 0, 4);
      int length = PacketBuffer.readUnsigned(head, 4, 4);
      byte[] payload = new byte[length];
      in.readFully(payload);
      this.setState(3);
      boolean valid = true;
      // A session without bit 128 is never accepted, and the first one with it is adopted while
      // none is held. With 0 held, 0x12345680 is adopted; a later 0x12345681 differs, so the
      // session and the state go back to 0.
      if((session & 128) == 0) {
         valid = false;
      } else if(this.session == 0) {
         this.session = session;
      }
      if(session == -1 || session == 0 || session != this.session) {
         this.session = 0;
         this.setState(0);
         valid = false;
      }
      // Speed tests get every frame, valid or not.
      if(valid || this.isSpeedTest()) {
         this.stopTask();
         this.listener.onReceive(this, payload, length);
      }
   }

   public final void run() {
      DataInputStream in = null;
      try {
         if(this.connection == null) {
            this.open();
         }
         in = this.inputStream;
         this.flush();
         // Only a freshly opened connection (state 1) becomes 2.
         if(this.getState() == 1) {
            this.setState(2);
         }
         while(!this.stopped) {
            this.receive(in);
         }
      } catch (Exception e) {
         // 连接已被关闭或换成新连接时不再报告
         if(in == null || in == this.inputStream) {
            // in is still null when open threw, so failures to open are reported too.
            this.fail(e);
         }
      }
   }

   private void fail(Exception e) {
      // Worked out before stop, because closeConnection sets closed. There is no report in speed
      // tests, after a frame has arrived (state 3), or after a deliberate close.
      boolean report = !this.isSpeedTest() && this.getState() != 3 && !this.closed;
      if(this.isSpeedTest()) {
         this.onError(e);
      }
      this.stop();
      if(report) {
         this.setState(e instanceof SecurityException ? -4 : -3);
      }
   }

   private void closeConnection() {
      // Errors on close are ignored. The fields are cleared and closed is set anyway, so the next
      // run opens a new socket.
      try {
         if(this.connection != null) {
            this.connection.close();
         }
         if(this.inputStream != null) {
            this.inputStream.close();
         }
         if(this.outputStream != null) {
            this.outputStream.close();
         }
      } catch (Exception e) {
      } finally {
         this.stopTask();
      }
      this.connection = null;
      this.inputStream = null;
      this.outputStream = null;
      this.closed = true;
   }

   public final void stop() {
      this.stopped = true;
      this.closeConnection();
   }

   public final void startThread() {
      // Cleared before the thread starts, so run's loop does not end at once.
      this.stopped = false;
      new Thread(this).start();
   }

   public final void connect() {
      // A failed (negative) or paused state is reset to 0 before reconnecting.
      if(this.getState() < 0 || this.isPaused()) {
         this.setState(0);
      }
      this.startThread();
   }

   public final void restart() {
      this.setState(0);
      this.startThread();
   }

   /**
    * Opens on the caller's thread and starts no read loop. It returns false when the manager is
    * closing, which cancels this transport, or when opening fails.
    */
   public final boolean tryConnect() {
      try {
         this.setState(0);
         this.open();
         if(ConnectionManager.closing) {
            this.cancel();
            return false;
         }
         this.setState(2);
         return true;
      } catch (Exception e) {
         // A state of -1 is kept rather than overwritten with an error state.
         if(this.getState() != -1) {
            this.stop();
            this.setState(e instanceof SecurityException ? -4 : -3);
         }
         return false;
      }
   }

   public final void cancel() {
      // State -5 marks a cancel already done, so repeated calls do nothing.
      if(this.getState() == -5) {
         return;
      }
      this.close();
      this.setState(-5);
   }

   public final void close() {
      // Unlike stop, this also drops any frames still queued.
      this.stop();
      this.queue.removeAllElements();
   }

   public final int getQueueSize() {
      return this.queue.size();
   }
}
