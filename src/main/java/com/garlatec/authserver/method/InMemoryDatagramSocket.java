/*
 * Single-slot in-memory datagram socket: send stores the packet and wakes waiting receivers, and
 * receive copies data, address and port from the last stored packet.
 */
package com.garlatec.authserver.method;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public final class InMemoryDatagramSocket extends DatagramSocket
{
  private final Object lock = new Object();
  private DatagramPacket lastPacket;

  public InMemoryDatagramSocket()
    throws SocketException
  {
  }

  public final void send(DatagramPacket packet)
  {
    synchronized (this.lock) {
      this.lastPacket = packet;

      this.lock.notifyAll();
    }
  }

  /**
   * Waits up to getSoTimeout milliseconds only while nothing is stored; a timeout of 0 waits until
   * send. Still empty afterwards, it returns with packet unchanged. The stored packet is not
   * cleared, so later calls return it again at once.
   */
  public final synchronized void receive(DatagramPacket packet) throws IOException {
    synchronized (this.lock) {
      if (this.lastPacket == null) {
        try {
          this.lock.wait(getSoTimeout());
        }
        catch (InterruptedException ie)
        {
        }
      }

      if (this.lastPacket == null) return;
      packet.setData(this.lastPacket.getData());
      packet.setAddress(this.lastPacket.getAddress());
      packet.setPort(this.lastPacket.getPort());
    }
  }
}
