/*
 * Keeps idle Worker objects in one shared Vector that also serves as the lock and wait monitor.
 * dispatch and authenticate each take the first idle worker out of the vector, waiting on it while
 * it is empty, then run the work outside the lock. Nothing in this class puts a worker back; that
 * is left to the workers, which receive the vector when created.
 */
package com.lanlenix.mid.authentication.mechanism;

import com.lanlenix.core.auth.Packet;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Vector;

/**
 * A pool of workers that service incoming requests.
 * The class creates poolSize worker objects and hands out 
 * the first free one when asked, waiting while none is free.
 */
public class WorkerPool
{
	private static WorkerPool instance = null;
	private Vector workers;
	private static final int poolSize = 40;

	private WorkerPool(int size)
	{
		workers = new Vector();
		synchronized(workers)
		{
			for(int i = 0; i < size; i++)
            {
				new Worker(workers);
                if(PasswordMechanism.debug)
					break;
            }

			workers.notify();
		}
	}

	/**
	 * Builds the pool of 40 workers on the first call, after constructing a Packet that is not
	 * kept.
	 */
	public static WorkerPool getInstance()
	{
		if(instance == null)
		{
			new Packet(3);
			instance = new WorkerPool(poolSize);
		}
		return instance;
	}

	public void dispatch(DatagramSocket socket, DatagramPacket packet, PasswordMechanism requestHandler)
	{
		dispatch(socket, packet, null, requestHandler);
	}

	public void dispatch(DatagramSocket socket, DatagramPacket packet, Packet instructions, PasswordMechanism requestHandler)
	{
		Worker worker;
		synchronized(workers)
		{
			while(workers.size() == 0)
			{
				try
				{
					workers.wait();
				}
				catch(InterruptedException e)
				{
					if(PasswordMechanism.debug)
						break;
				}
			}
			// The worker is removed while the lock is held, so two callers cannot take the same
			// entry.
			worker = (Worker)workers.remove(0);
		}
		worker.handle(socket, packet, instructions, requestHandler);
	}

	public Packet authenticate(Packet instructions, PasswordMechanism requestHandler)
			throws Exception
	{
		Worker worker;
		synchronized(workers)
		{
			while(workers.size() == 0)
			{
				try
				{
					workers.wait();
				}
				catch(InterruptedException _ex)
				{
					if(PasswordMechanism.debug)
						break;
				}
			}
			worker = (Worker)workers.remove(0);
		}
		return worker.authenticate(instructions, requestHandler);
	}	
}
