/*
 * Builds a status report from the base page's report. It adds the count of stored RADIUS clients
 * and the address, port and status of seven RADIUS services. Each part sits in its own try block,
 * so a failure in the client count does not stop the service entries. The builder is returned even
 * when both parts fail.
 */
package com.lanlenix.mid.status.report;

import com.lanlenix.core.controller.report.Report;
import com.lanlenix.core.controller.report.ReportPage;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mid.controller.radius.RADIUSClient;
import com.lanlenix.mid.controller.lookup.ReportBuilder;
import com.lanlenix.mid.radius.sockets.ChannelConfig;
import com.lanlenix.mid.radius.sockets.RadiusServerSockets;

/**
 * <b>StatusReportPage</b>
 * 
 * <p>
 * Reports the number of RADIUS clients and the state of each service.
 * </p>
 * 
 */
@SuppressWarnings("unused")
public class StatusReportPage extends ReportPage {
	
	public static int counter = 0;
	
	@Override
	public Report createReport(int r) {
		
		ReportBuilder builder = new ReportBuilder(super.createReport(r));
		
		// NOTE: since this is a status report, thrown Exceptions
		// will not stop us.
		
		try {
			
			// If the lookup throws, the client count is simply left unset.
			builder.setRadiusClientCount(SuperStorageEntity.findAll(RADIUSClient.class).size());
			
		} catch (Exception e) {
		}
		
		// All services share one try block, so an exception on any service skips it and every
		// service after it in this call order.
		try {	
		
			ChannelConfig config = RadiusServerSockets.getInstance().getChallengeService();
			// Services are added in this call order, not in the order of the numeric identifiers
			// passed as the first argument.
			builder.addService(1,
					config.getAddress(), config.getPort(), config.getStatus()); 
			
			config = RadiusServerSockets.getInstance().getSynchronizedService();
			builder.addService(4,
					config.getAddress(), config.getPort(), config.getStatus()); 
	
			config = RadiusServerSockets.getInstance().getWebService();
			builder.addService(5,
					config.getAddress(), config.getPort(), config.getStatus()); 
			
			config = RadiusServerSockets.getInstance().getPasswordService();
			builder.addService(3,
					config.getAddress(), config.getPort(), config.getStatus()); 
			
			config = RadiusServerSockets.getInstance().getMobileTextService();
			builder.addService(2,
					config.getAddress(), config.getPort(), config.getStatus()); 
	
			config = RadiusServerSockets.getInstance().getRadiusAccountingService();
			builder.addService(6,
					config.getAddress(), config.getPort(), config.getStatus()); 
			
			config = RadiusServerSockets.getInstance().getOathService();
			builder.addService(7,
					config.getAddress(), config.getPort(), config.getStatus()); 
			
		} catch (Exception ex) {} 
		
		// The builder is returned as the Report, holding whichever parts succeeded.
		return builder;
	}
	
}
