package com.lanlenix.core.controller.authentication;

import com.lanlenix.core.logging.CoreLogger;

import java.util.Vector;

public class MechanismConfigurationFixer
{
  private static CoreLogger logger = new CoreLogger();
  // Adds "allow user principal name" = false to LDAP mechanisms that lack the setting.
  public static void fixLdapConfiguration(AuthenticationMechanism mech) { if ((mech.getImplementationClass() == null) || 
      (!mech.getImplementationClass().equalsIgnoreCase("com.lanlenix.mvpnms.authentication.ldap.LDAP"))) {
      return;
    }

    boolean mulufound = false;
    Vector confs = mech.getConfigurations();
    for (int i = 0; i < confs.size(); i++) {
      MechanismConfiguration conf = (MechanismConfiguration)confs.get(i);

      String key = conf.getKey();
      // Lower-cases the key when present; a null key is handled by the check
      // below.
      key = (key == null) ? null : key.toLowerCase();
      String value = conf.getValue();
      if ((key != null) && (value != null) && 
        (key.length() != 0) && 
        (key.equalsIgnoreCase("allow user principal name"))) {
        mulufound = true;
        break;
      }
    }

    if (!mulufound) {
      // Adds to the mechanism's own list, so setting it back only matters if getConfigurations
      // returns a copy.
      Vector confsToSet = mech.getConfigurations();
      confsToSet.add(
        new MechanismConfiguration("allow user principal name", "false"));
      mech.setConfigurations(confsToSet);
    } }

}
