/*
 * incrementCount counts events per user in two maps, one for primary and one for secondary events,
 * each guarded by its own lock. Every period, run hands each map's entries to StatEncoder and then
 * its keys to FillProcedure, holding the map's lock throughout. StatEncoder reaches buildRecord
 * through writeRecord. buildRecord nests the user, kind and count into TLV blocks inside an outer
 * record and sendPacket delivers it as a LogPacket over a pooled sender.
 */
package com.garlatec.authserver.server;

import com.garlatec.alerter.trafficbroker.message.LogPacket;
import com.garlatec.alerter.trafficbroker.message.PacketSender;
import com.garlatec.util.Numbers;
import com.garlatec.util.codec.EncodingException;
import com.garlatec.util.codec.TlvBuffer;
import com.garlatec.util.error.ServiceException;
import com.garlatec.util.pool.ConnectionPool;
import com.garlatec.util.settings.LogSettings;
import com.garlatec.util.task.PeriodicTask;

import gnu.trove.TIntObjectHashMap;

public final class TrafficLogSender extends PeriodicTask {

    private final int sourceId;
    private final int destinationId;
    private final LogSettings logSettings;

    private final TIntObjectHashMap<Integer> primaryCounts;
    private final TIntObjectHashMap<Integer> secondaryCounts;

    private final TlvBuffer sendBuffer;
    private final TlvBuffer headerBuffer;
    private final TlvBuffer scratchBuffer;

    public TrafficLogSender(final int server, final int dest, final LogSettings settings) {
        // The task is constructed with 30000 as its period.
        super(30000L, true);
        primaryCounts = new TIntObjectHashMap<>();
        secondaryCounts = new TIntObjectHashMap<>();
        sourceId = server;
        destinationId = dest;
        logSettings = settings;
        // buildRecord clears and reuses these three buffers for every record, so records are built
        // one at a time.
        sendBuffer = TlvBuffer.allocate(8196);
        headerBuffer = TlvBuffer.allocate(8196);
        scratchBuffer = TlvBuffer.allocate(8196);
    }

    public void run() {
        // Each map is flushed under its own lock, so counting into one map is not blocked while
        // the other is flushed.
        flushCounters(primaryCounts, true);
        flushCounters(secondaryCounts, false);
    }

    private void flushCounters(final TIntObjectHashMap<Integer> counters, final boolean isPrimary) {
        // The lock is held while records are encoded and sent, so incrementCount on this map waits
        // for the network, reply waits included.
        synchronized (counters) {
            counters.forEachEntry(new StatEncoder(this, isPrimary));
            counters.forEachKey(new FillProcedure(this, counters));
        }
    }

    /**
     * Example: user 7, primary, count 3 puts tags 133=7 and 405=1 in the scratch buffer and copies
     * them as tag 1; it then puts 48=3 and copies that as tag 2. The header is then wrapped as tag
     * 850 of the outer record.
     */
    private void buildRecord(final int user, final int count, final boolean isPrimary) throws EncodingException {
        headerBuffer.clear();
        scratchBuffer.clear();
        scratchBuffer.putInt(133, user);
        scratchBuffer.putInt(405, isPrimary ? 1 : 2);

        int len = scratchBuffer.length();
        headerBuffer.putBytes(1, scratchBuffer.array(), 0, len);
        scratchBuffer.clear();
        scratchBuffer.putCounter(48, count);
        len = scratchBuffer.length();
        headerBuffer.putBytes(2, scratchBuffer.array(), 0, len);
        final int headerLength = headerBuffer.length();

        sendBuffer.clear();
        // Time since the task started, measured with the task's own clock.
        sendBuffer.putLong(1, now() - getStartTime());
        sendBuffer.putInt(3, sourceId);
        sendBuffer.putSettings(4, logSettings);
        sendBuffer.putInt(34, 8);
        sendBuffer.putBlock(850, headerBuffer.array(), 0, headerLength);

        len = sendBuffer.length();
        // Only the length() bytes written are copied, so the packet does not carry the rest of the
        // backing array.
        final byte[] vals = new byte[len];
        System.arraycopy(sendBuffer.array(), 0, vals, 0, len);
        sendPacket(vals);
    }

    /**
     * A user seen for the first time starts at 1. At Integer.MAX_VALUE the next increment wraps to
     * a negative count.
     */
    public void incrementCount(final int user, final boolean isPrimary) {
        final TIntObjectHashMap<Integer> counters = isPrimary ? primaryCounts : secondaryCounts;
        synchronized (counters) {
            Integer count = counters.get(user);
            if (count == null) {
                count = Numbers.valueOf(1);
            } else {
                count = Numbers.valueOf(count + 1);
            }
            counters.put(user, count);
        }
    }

    private void sendPacket(final byte[] log) {
        final LogPacket message = new LogPacket(log, destinationId, sourceId,
            logSettings.getChannel(), 8);
        PacketSender sender = null;
        try {
            // Every failure, including acquiring from the pool, is rethrown as ServiceException,
            // which ends the current flush.
            sender = (PacketSender) ConnectionPool.getInstance().acquire(5, 1000, false, 4);
            sender.send(message);
            sender.waitForReply(-1L);
        } catch (final Exception e) {
            throw new ServiceException("Log sending failed", e);
        } finally {
            // Released only when a sender was actually acquired.
            if (sender != null) {
                sender.release();
            }
        }
    }

    // Lets StatEncoder send the record for one counter
    static void writeRecord(final TrafficLogSender sender, final int user, final int count, final boolean isPrimary)
            throws EncodingException {
        sender.buildRecord(user, count, isPrimary);
    }
}
