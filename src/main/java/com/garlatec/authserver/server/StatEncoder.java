/*
 * Trove map procedure that writes one stat record for each id and count entry through
 * TrafficLogSender.writeRecord, tagged with the primary flag. An encoding failure is logged, and
 * returning false then stops the map's iteration early.
 */
package com.garlatec.authserver.server;

import com.garlatec.authserver.AuthServerLoggers;

import gnu.trove.TIntObjectProcedure;

 class StatEncoder
   implements TIntObjectProcedure<Integer>
 {
   final boolean primary;
   final TrafficLogSender owner;
 
   StatEncoder(TrafficLogSender owner, boolean isPrimary)
   {
     this.owner = owner;
     this.primary = isPrimary;
   }
 
   @Override
   public final boolean execute(int id, Integer counts) {
     try {
       TrafficLogSender.writeRecord(this.owner, id, counts.intValue(), this.primary); return true;
     } catch (Exception e) {
       AuthServerLoggers.monitoringLogger.error("Failed to encode stat record", e);
     } return false;
   }
 }
