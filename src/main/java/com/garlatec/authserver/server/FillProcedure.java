/*
 * For each int key it visits, stores zero under that key in the supplied map, overwriting any
 * existing entry, and returns true so the iteration covers every key.
 */
package com.garlatec.authserver.server;

import com.garlatec.util.Numbers;

import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntProcedure;

 class FillProcedure
   implements TIntProcedure
 {
   final TIntObjectHashMap map;
   final TrafficLogSender owner;
 
   FillProcedure(TrafficLogSender owner, TIntObjectHashMap map)
   {
     this.owner = owner;
     this.map = map;
   }
 
   public boolean execute(int value) {
     this.map.put(value, Numbers.valueOf(0));
     return true;
   }
 }
