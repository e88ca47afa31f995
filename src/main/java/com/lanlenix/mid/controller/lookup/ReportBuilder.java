package com.lanlenix.mid.controller.lookup;

import com.lanlenix.core.controller.report.Report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The authentication service status report: how many RADIUS clients are stored and, per RADIUS
 * service, the address and port it listens on and its status. Service types: 1 Challenge,
 * 2 Mobile Text, 3 Password, 4 Synchronized, 5 Web, 6 RADIUS Accounting, 7 OATH.
 */
public class ReportBuilder extends Report
{
	/**
	 * Indexed by service type, with slot 0 unused; getName turns type 0, a negative type or one
	 * above 7 into "Service n".
	 */
	private static final String[] SERVICE_NAMES = { null, "Challenge", "Mobile Text", "Password",
		"Synchronized", "Web", "RADIUS Accounting", "OATH" };

	/** One line of the report. */
	public static class ServiceEntry
	{
		private final int type;
		private final String address;
		private final int port;
		private final String status;

		ServiceEntry(int type, String address, int port, String status)
		{
			this.type = type;
			this.address = address;
			this.port = port;
			this.status = status;
		}

		public int getType() { return type; }

		public String getName() { return type > 0 && type < SERVICE_NAMES.length ? SERVICE_NAMES[type] : "Service " + type; }

		public String getAddress() { return address; }

		public int getPort() { return port; }

		public String getStatus() { return status; }
	}

	/**
	 * -1 until setRadiusClientCount is called; toString prints any negative count as "unknown".
	 */
	private int radiusClientCount = -1;
	private final List<ServiceEntry> services = new ArrayList<ServiceEntry>();

	public ReportBuilder(Report report)
	{
		super(report);
	}

	public void setRadiusClientCount(int count)
	{
		radiusClientCount = count;
	}

	/** The number of stored RADIUS clients; -1 when it could not be read. */
	public int getRadiusClientCount()
	{
		return radiusClientCount;
	}

	public void addService(int type, String address, int port, String status)
	{
		services.add(new ServiceEntry(type, address, port, status));
	}

	public List<ServiceEntry> getServices()
	{
		// Callers get a read-only view that still shows services added later.
		return Collections.unmodifiableList(services);
	}

	/**
	 * The report as text, one service a line.
	 */
	@Override
	public String toString()
	{
		StringBuilder out = new StringBuilder();
		out.append("RADIUS clients: ").append(radiusClientCount < 0 ? "unknown" : String.valueOf(radiusClientCount)).append('\n');
		for (ServiceEntry entry : services)
		{
			// A null address prints as "-"; e.g. type 3 with no address on port 1812 prints
			// "Password: -:1812 " followed by the status.
			out.append(entry.getName()).append(": ")
				.append(entry.getAddress() == null ? "-" : entry.getAddress()).append(':').append(entry.getPort())
				.append(' ').append(entry.getStatus()).append('\n');
		}
		return out.toString();
	}
}
