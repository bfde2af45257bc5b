/*
 * Collects per-node traffic counts and timings from outgoing requests and incoming replies.
 * onRequestSent reads the packet id and node code from a request header and looks up the node's
 * order through AppConfig.getNode. If idList holds that order, it creates or updates the FrameInfo
 * entry for it. onReplyReceived finds the entry by the reply's packet id and adds to its reply
 * count, received bytes and elapsed time, while updateStats counts a reply for an order directly.
 * Each path stamps lastRequestTime or lastReplyTime.
 */
package app;

import java.io.ByteArrayInputStream;
import java.util.Vector;

public final class StatsCollector {
    boolean active;
    int count;
    /**
     * AppConfig.feedbackTime in seconds, converted to milliseconds; 0 gives 600000 ms, ten
     * minutes.
     */
    long timeoutMs;
    int maxEntries;
    /**
     * Orders to track; requests and replies for any other order are ignored.
     */
    IntStack idList;
    Vector entries;
    long lastRequestTime = 0L;
    /**
     * -1 until the first reply is recorded.
     */
    long lastReplyTime = -1L;

    public StatsCollector() {
        this.maxEntries = 10;
        if (AppConfig.feedbackTime == 0) {
            this.timeoutMs = 600000L;
        } else {
            this.timeoutMs = (long)(AppConfig.feedbackTime * 1000);
        }

        this.active = false;
        this.count = 0;
        this.idList = new IntStack();
        this.entries = new Vector();
    }

    /**
     * For a tracked order that has an entry, counts one more reply in flags, sets startTime to the
     * time since the entry's last request, and clears height. lastReplyTime is updated even for
     * untracked orders.
     */
    public final void updateStats(int order, int unused) {
        long now = System.currentTimeMillis();
        this.lastReplyTime = now;
        if (!this.containsId(order)) {
            return ;
        }

        FrameInfo entry;
        if ((entry = this.findById(order)) == null) {
            return ;
        }

        ++entry.flags;
        entry.startTime = now - entry.endTime;
        entry.height = 0;
    }

    public final void onRequestSent(byte[] buffer, int offset, int length) {
        this.lastRequestTime = System.currentTimeMillis();
        // When the buffer is too short, the send time is still recorded.
        if (buffer == null || buffer.length < length + offset) {
            return;
        }

        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(buffer, offset, length);
            // The 16-byte header holds 2 bytes, a 4-byte packet id, 4 bytes, a 2-byte node code
            // and 4 more bytes; only the id and node code are kept.
            PacketBuffer.readIntFrom(stream, 2);
            int packetId = PacketBuffer.readIntFrom(stream, 4);
            PacketBuffer.readIntFrom(stream, 4);
            char nodeCode = (char) PacketBuffer.readIntFrom(stream, 2);
            PacketBuffer.readIntFrom(stream, 4);
            CatalogItem group = AppConfig.getNode(nodeCode);
            // Unknown nodes and packet id Integer.MAX_VALUE are not tracked.
            if (group == null || packetId == Integer.MAX_VALUE) {
                return;
            }

            int order = group.order;
            if (!this.containsId(order)) {
                return;
            }

            FrameInfo entry = this.findById(order);
            long now = System.currentTimeMillis();
            if (entry == null) {
                // A new entry stores the order in count, the packet id in index, the bytes sent in
                // width and the send time in endTime. Later requests replace the id and the time
                // and add to width.
                entry = new FrameInfo(this);
                entry.count = order;
                entry.index = packetId;
                entry.width = length;
                entry.endTime = now;
                this.entries.addElement(entry);
                return ;
            }

            entry.index = packetId;
            entry.width += length;
            entry.endTime = now;
        } catch (Exception e) {
        }
    }

    public final void onReplyReceived(byte[] buffer, int offset, int length) {
        long now = System.currentTimeMillis();
        if (buffer == null || buffer.length < length + 0) {
            return ;
        }

        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(buffer, 0, length);
            PacketBuffer.readIntFrom(stream, 2);
            int packetId = PacketBuffer.readIntFrom(stream, 4);
            PacketBuffer.readIntFrom(stream, 4);
            PacketBuffer.readIntFrom(stream, 2);
            PacketBuffer.readIntFrom(stream, 4);
            FrameInfo entry = this.findByCode(packetId);
            // Packet ids 0, -1 and -4 are skipped before lastReplyTime is set.
            if (packetId == 0 || packetId == -1 || packetId == -4) {
                return ;
            }
            lastReplyTime = now;
            if (entry != null) {
                entry.flags++;
                entry.height += length;
                // Adds the time since the entry's last request to startTime.
                long elapsed = now - entry.endTime;
                entry.startTime += elapsed;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Linear search on the order held in count; the first match wins, and null means none.
     */
    private FrameInfo findById(int id) {
        int i;
        int size = this.entries.size();

        for(i = 0; i < size; ++i) {
            FrameInfo entry;
            if ((entry = (FrameInfo)this.entries.elementAt(i)) != null && entry.count == id) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Same search, matching the packet id held in index.
     */
    private FrameInfo findByCode(int code) {
        int i;
        int size = this.entries.size();

        for(i = 0; i < size; ++i) {
            FrameInfo entry;
            if ((entry = (FrameInfo)this.entries.elementAt(i)) != null && entry.index == code) {
                return entry;
            }
        }

        return null;
    }

    private boolean containsId(int id) {
        int i;
        int size = this.idList.size();

        for(i = 0; i < size; ++i) {
            if (id == this.idList.get(i)) {
                return true;
            }
        }

        return false;
    }



}
